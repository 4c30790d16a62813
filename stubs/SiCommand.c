/*
 * SiCommand.c - stand-in for the controller's native driver interface library "SiCommand".
 *
 * The real library talks to the RAID controller driver, a device that cannot be had here. This is
 * a plain stand-in: it simulates ONE controller in memory for the life of the process, so that the
 * Java side (norvatec.cp.FirmwareHandler) can run. Nothing is sent to any hardware.
 *
 * Simulated controller: DriverType 4 (RAID), ChipType 0x3112, 4 channels, 1 target per channel,
 * four present disks (DeviceIndex i = PathId i, TargetId 0). At start one mirrored set (type 2) on
 * disks 0 and 1; disks 2 and 3 free; no spare. At most two sets, kept dense from slot 0.
 *
 * Control codes are not compiled in: they are read from macro.properties in the current working
 * directory (the same file FirmwareHandler reads), and calls are dispatched on the control_code
 * argument, never on IOHeader.ControlCode.
 *
 * Values chosen (see the contract in the project notes):
 *   memState 1 = OK, 2 = ERROR (set only by an injected RAID_MEMBER_DROPPED), 3 = REBUILDING.
 *     3 because the Java side treats every value but 1 as "not OK" (warning status), while 2 is
 *     its ERROR state (offline display, GPIO LED bit cleared) and so must not mean rebuilding.
 *   arrayState 1 = all members OK, 2 = degraded/rebuilding, 4 = data lost (Java's error state).
 *   Rebuild progress: +20 percent on each RIO_GET_ARRAY_INFO call, then memState becomes 1.
 *   RAID_REBUILD event cData[2]: 1 = rebuild started (LOG_FORMAT7), 5 = rebuild finished
 *     (LOG_FORMAT5). Other codes fall to LOG_FORMAT6, which prints the code.
 *   Stripe size: RIO_CREATE_ARRAY byte [4] is KB (unsigned, 0 means 64); RIO_GET_ARRAY_INFO
 *     reports it in 512-byte sectors (KB*2). Mirrors report 0.
 *
 * Failure injection: if the environment variable SICOMMAND_EVENTS names a file, every
 * MINIPORT_GET_EVENT_DATA call reads that file, queues the events written there, and truncates
 * it. One entry per line; blank lines and text after '#' are ignored:
 *     NAME [b0 b1 ... b43]     cData bytes, decimal or 0x hex (negative decimals wrap), rest 0
 *     POLLING_FAIL             the next RIO_POLLING_STATUS call returns 0 (once per line)
 * NAME is one of RAID_MEMBER_DROPPED RAID_MEMBER_ERROR RAID_MEMBER_REMOVED RAID_MEMBER_ADDED
 * RAID_REBUILD RAID_HOT_SPARE NEW_DEVICE DELETED_DEVICE DEVICE_CHANGED ULTRAMODE ARRAYBUS_RESETED
 * ARRAY_CREATED ARRAY_DELETED, or UNKNOWN (a GUID of all 0x11 bytes). Example:
 *     RAID_MEMBER_DROPPED 0 0 1 5 1     # set 0, error type 1, status 5, device 1
 * Besides queueing the event, RAID_MEMBER_DROPPED marks that member (set cData[0], device
 * cData[4]) as ERROR in the simulation, so the set shows degraded (or lost) afterwards; the
 * member can then be removed and another disk added, which rebuilds. All other injected events
 * are passed through without changing the simulated state. The bytes are not checked: out-of-range
 * values are how the Java side's handling of bad driver data can be tried.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/libSiCommand.so stubs/SiCommand.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/utsname.h>

/* ---- control codes from macro.properties ------------------------------------------------ */

enum { K_NUM_CNTRLS, K_VERSION, K_CTRL_INFO, K_FILEINFO, K_DEV_INFO, K_EVENT_DATA, K_CHECK_PRESENT,
       K_CACHE, K_RIO_VERSION, K_CREATE, K_DELETE, K_ADD, K_REMOVE, K_INIT_ARRAY, K_REBUILD_MEMBER,
       K_ARRAY_INFO, K_RESET_BUS, K_SPARE_INFO, K_ENABLE_SPARE, K_POLLING, K_REBUILD_RATE,
       K_IDENTIFY, K_VSD_NUM_CNTRLS, K_CREATE_SPARE, K_DELETE_SPARE, K_RETURN_STATUS, K_SET_MODE,
       K_CHANNEL_INFO, K_GPIO_CONTROL, K_GPIO_RW, K_COUNT };

static const char *key_names[K_COUNT] = {
    "IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS", "IOCTL_CMD_MINIPORT_GET_VERSION",
    "IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO", "IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO",
    "IOCTL_CMD_MINIPORT_GET_DEVICE_INFO", "IOCTL_CMD_MINIPORT_GET_EVENT_DATA",
    "IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT", "IOCTL_CMD_MINIPORT_CACHE_CONTROL",
    "IOCTL_CMD_RIO_GET_VERSION", "IOCTL_CMD_RIO_CREATE_ARRAY", "IOCTL_CMD_RIO_DELETE_ARRAY",
    "IOCTL_CMD_RIO_ADD_MEMBER", "IOCTL_CMD_RIO_REMOVE_MEMBER", "IOCTL_CMD_RIO_INITIALIZE_ARRAY",
    "IOCTL_CMD_RIO_REBUILD_MEMBER", "IOCTL_CMD_RIO_GET_ARRAY_INFO", "IOCTL_CMD_RIO_RESET_BUS",
    "IOCTL_CMD_RIO_GET_SPARE_INFO", "IOCTL_CMD_MINIPORT_ENABLE_SPARE",
    "IOCTL_CMD_RIO_POLLING_STATUS", "IOCTL_CMD_RIO_REBUILD_RATE", "IOCTL_CMD_RIO_GET_IDENTIFY",
    "IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS", "IOCTL_CMD_RIO_CREATE_SPARE", "IOCTL_CMD_RIO_DELETE_SPARE",
    "IOCTL_SCSI_MINIPORT_RETURN_STATUS", "IOCTL_CMD_MINIPORT_SET_DEVICE_MODE",
    "IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO", "IOCTL_CMD_MINIPORT_GPIO_CONTROL",
    "IOCTL_CMD_MINIPORT_GPIO_RW" };

static int codes[K_COUNT];
static int codes_loaded; /* 0 = not tried, 1 = ok, -1 = macro.properties missing or incomplete */

static void load_codes(void)
{
    char line[512];
    unsigned found = 0;
    int k;
    FILE *f = fopen("macro.properties", "r");
    codes_loaded = -1;
    if (!f) {
        fprintf(stderr, "SiCommand stand-in: cannot open macro.properties in the working directory\n");
        return;
    }
    while (fgets(line, sizeof line, f)) {
        char *eq = strchr(line, '='), *key = line, *end;
        if (line[0] == '#' || line[0] == '!' || !eq) continue;
        *eq = 0;
        while (*key == ' ' || *key == '\t') key++;
        for (end = eq; end > key && (end[-1] == ' ' || end[-1] == '\t'); ) *--end = 0;
        for (k = 0; k < K_COUNT; k++)
            if (strcmp(key, key_names[k]) == 0 && !(found & (1u << k))) {
                codes[k] = (int)strtol(eq + 1, NULL, 10);
                found |= 1u << k;
            }
    }
    fclose(f);
    if (found != (1u << K_COUNT) - 1) {
        for (k = 0; k < K_COUNT; k++)
            if (!(found & (1u << k))) fprintf(stderr, "SiCommand stand-in: %s missing from macro.properties\n", key_names[k]);
        return;
    }
    codes_loaded = 1;
}

/* ---- simulated controller state (guarded by lock) ---------------------------------------- */

#define NDISK     4      /* 4 channels x 1 target */
#define MAXSET    2      /* the Java side reads at most two array blocks */
#define MAXSPARE  4
#define ST_OK     1
#define ST_ERROR  2
#define ST_REBUILD 3     /* not 1 (OK) and not 2 (ERROR): see the header comment */

typedef struct { const char *model, *serial, *fw; unsigned sectors; int wcache, next_mode; } Disk;
typedef struct { int dev, idx, state, pct; } Mem;
typedef struct { int type, n, kb, flags, loc, rate; unsigned cap; Mem m[4]; } Set;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Disk disks[NDISK] = {
    { "NorvaTec SimDisk 80G",  "NTSIM-0000A1", "1.02", 156301488u, 1, -1 },
    { "NorvaTec SimDisk 80G",  "NTSIM-0000A2", "1.02", 156301488u, 1, -1 },
    { "NorvaTec SimDisk 120G", "NTSIM-0000B7", "2.10", 234441648u, 1, -1 },
    { "NorvaTec SimDisk 160G", "NTSIM-0000C3", "3.00", 312581808u, 0, -1 },
};
static Set sets[MAXSET] = {
    { 2, 2, 0, 0, 0, 100, 156301488u, { { 0, 0, ST_OK, 100 }, { 1, 1, ST_OK, 100 } } },
};
static int nsets = 1;
static int spares[MAXSPARE], nspares;
static int poll_fail;                   /* pending POLLING_FAIL lines */
static unsigned char gpio_enable, gpio_mask, gpio_data, gpio_transition;

/* Enabled state per (controller, PathId, TargetId). Stored as state^1 so that the zeroed array
 * means "1 = enabled" for every drive. Read without the lock: a single int, kept cheap. */
static volatile int drive_off[8][16][16];

/* ---- event queue -------------------------------------------------------------------------- */

enum { EV_DROPPED, EV_ERROR, EV_REMOVED, EV_ADDED, EV_REBUILD, EV_SPARE, EV_NEW_DEV, EV_DEL_DEV,
       EV_DEV_CHANGED, EV_ULTRAMODE, EV_BUS_RESET, EV_CREATED, EV_DELETED, EV_UNKNOWN, EV_COUNT };

static const struct { const char *name; unsigned char guid[16]; } ev_types[EV_COUNT] = {
    { "RAID_MEMBER_DROPPED", { 0xF7,0x5B,0x70,0x4B,0x71,0x2A,0xCE,0x47,0xB0,0x26,0x76,0x26,0x3A,0xDA,0x87,0x17 } },
    { "RAID_MEMBER_ERROR",   { 0x3D,0xDB,0x1B,0xF9,0xA6,0x42,0xE2,0x4C,0x91,0x6B,0xFA,0xD3,0x66,0x2D,0xAC,0x0E } },
    { "RAID_MEMBER_REMOVED", { 0x23,0x39,0xD9,0x38,0x17,0xFA,0x7E,0x41,0x9B,0xEE,0xDC,0x6C,0xCF,0x4A,0x40,0x44 } },
    { "RAID_MEMBER_ADDED",   { 0x98,0xA7,0x6D,0xD8,0x7C,0x3D,0x07,0x45,0x85,0x9B,0x96,0xB4,0xF1,0x13,0x7B,0x79 } },
    { "RAID_REBUILD",        { 0x5F,0x57,0x60,0x60,0x12,0x48,0x6E,0x47,0xAE,0x55,0xD5,0x5F,0x42,0x36,0xA6,0xDC } },
    { "RAID_HOT_SPARE",      { 0x51,0x06,0xF8,0xB3,0x10,0xDD,0x5A,0x4E,0x9C,0xCD,0x32,0x89,0x80,0x43,0x5E,0x0F } },
    { "NEW_DEVICE",          { 0xEB,0x45,0x25,0x39,0x08,0xC1,0xC5,0x46,0xA4,0x5F,0xAB,0xBB,0xEC,0xDC,0xA7,0x62 } },
    { "DELETED_DEVICE",      { 0x68,0x9A,0xE4,0x90,0xC8,0x52,0xA9,0x47,0xB5,0x0B,0x4D,0x2C,0x6F,0xA9,0x4B,0x4B } },
    { "DEVICE_CHANGED",      { 0xC0,0x96,0x90,0x62,0xB7,0xFF,0x98,0x49,0x8D,0xFA,0x4C,0x39,0x23,0xDB,0xBE,0xDC } },
    { "ULTRAMODE",           { 0x20,0xC1,0x0C,0x65,0xB0,0x94,0xEF,0x46,0x9C,0x61,0x05,0x20,0x19,0x9E,0x32,0x32 } },
    { "ARRAYBUS_RESETED",    { 0x53,0xDC,0x2E,0x41,0xFD,0x66,0x6A,0x4A,0x92,0x8A,0x22,0xDA,0xC8,0x8B,0x1B,0x23 } },
    { "ARRAY_CREATED",       { 0x09,0x81,0x65,0x4B,0x68,0x91,0x90,0x43,0x83,0x8C,0x9F,0x86,0xE8,0x62,0x51,0xE3 } },
    { "ARRAY_DELETED",       { 0xFA,0xE6,0xB0,0x86,0x1F,0xE6,0xDB,0x40,0xAE,0x42,0x21,0x82,0x23,0x45,0x1D,0x2B } },
    { "UNKNOWN",             { 0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11,0x11 } },
};

#define QCAP 64
#define EVREC 88
#define EVMAX 20         /* records per GET_EVENT_DATA reply (1764 = 4 + 20*88) */
typedef struct { int type; unsigned seq; unsigned char c[44]; } Event;
static Event queue[QCAP];
static int qhead, qlen;
static unsigned seqno;

static void queue_event(int type, const unsigned char *c, int nc)
{
    Event *e;
    if (qlen == QCAP) { qhead = (qhead + 1) % QCAP; qlen--; }   /* drop the oldest */
    e = &queue[(qhead + qlen++) % QCAP];
    memset(e, 0, sizeof *e);
    e->type = type;
    e->seq = ++seqno;
    memcpy(e->c, c, nc > 44 ? 44 : nc);
}

static void ev(int type, int b0, int b1, int b2, int b3)
{
    unsigned char c[4] = { (unsigned char)b0, (unsigned char)b1, (unsigned char)b2, (unsigned char)b3 };
    queue_event(type, c, 4);
}

/* ---- byte buffer helpers (every write is bounds-checked against the Java array) ----------- */

typedef struct { unsigned char *b; int n; } Buf;

static void p8(Buf *x, int o, unsigned v)  { if (o >= 0 && o < x->n) x->b[o] = (unsigned char)v; }
static void p16(Buf *x, int o, unsigned v) { p8(x, o, v); p8(x, o + 1, v >> 8); }
static void p32(Buf *x, int o, unsigned v) { p16(x, o, v); p16(x, o + 2, v >> 16); }
static int  g8(Buf *x, int o)  { return o >= 0 && o < x->n ? x->b[o] : 0; }
static int  g16(Buf *x, int o) { return g8(x, o) | g8(x, o + 1) << 8; }
static void clear(Buf *x)      { if (x->n > 0) memset(x->b, 0, (size_t)x->n); }

/* ATA string into IDENTIFY words: swap=0 puts chars in plain buffer order (disks, as the Java side
 * reads them with LinuxOS false), swap=1 puts the first char in the high byte (RAID set names). */
static void ata_str(unsigned short *w, int first, int nwords, const char *s, int swap)
{
    int i, len = (int)strlen(s);
    for (i = 0; i < nwords; i++) {
        unsigned a = 2 * i < len ? (unsigned char)s[2 * i] : ' ';
        unsigned b = 2 * i + 1 < len ? (unsigned char)s[2 * i + 1] : ' ';
        w[first + i] = (unsigned short)(swap ? (a << 8 | b) : (b << 8 | a));
    }
}

static void put_words(Buf *x, int off, const unsigned short *w)
{
    int i;
    for (i = 0; i < 256; i++) p16(x, off + 2 * i, w[i]);
}

static void common_identify(unsigned short *w, unsigned sectors)
{
    w[0] = 0x0040; w[49] = 0x0300; w[51] = 0x0002; w[53] = 0x0006;
    w[60] = (unsigned short)(sectors > 0x0FFFFFFF ? 0xFFFF : sectors);
    w[61] = (unsigned short)((sectors > 0x0FFFFFFF ? 0x0FFFFFFF : sectors) >> 16);
    w[63] = 0x0007; w[64] = 0x0003; w[80] = 0x007E; w[83] = 0x4400; w[84] = 0x4000; w[87] = 0x4000;
    w[100] = (unsigned short)sectors; w[101] = (unsigned short)(sectors >> 16);
}

static void disk_identify(int d, unsigned short *w)
{
    memset(w, 0, 512);
    common_identify(w, disks[d].sectors);
    ata_str(w, 10, 10, disks[d].serial, 0);
    ata_str(w, 23, 4, disks[d].fw, 0);
    ata_str(w, 27, 20, disks[d].model, 0);
    w[82] = 0x7461;                                  /* SMART, write cache, look-ahead supported */
    w[85] = (unsigned short)(0x7441 | (disks[d].wcache ? 0x20 : 0));
    w[86] = 0x3400;
    w[88] = 0x203F;                                  /* UDMA 0-5 supported, UDMA5 active */
}

/* ---- set helpers -------------------------------------------------------------------------- */

static int set_full(int type, int n) { return type == 2 ? 2 : type == 3 ? 4 : n; }

static int member_of(int d)   /* index of the set holding disk d, or -1 */
{
    int k, j;
    for (k = 0; k < nsets; k++)
        for (j = 0; j < sets[k].n; j++)
            if (sets[k].m[j].dev == d) return k;
    return -1;
}

static int spare_pos(int d)
{
    int i;
    for (i = 0; i < nspares; i++) if (spares[i] == d) return i;
    return -1;
}

static void drop_spare(int d)  /* a spare taken into a set stops being a spare */
{
    int i = spare_pos(d);
    if (i < 0) return;
    memmove(&spares[i], &spares[i + 1], (size_t)(nspares - i - 1) * sizeof spares[0]);
    nspares--;
    ev(EV_SPARE, 2, d, 0, 0);
}

/* Data lost: a stripe with any member not OK, a mirror with no OK member, or a mirrored stripe
 * with no OK member left for one of its two stripe positions (memIdx & 1). */
static int set_lost(const Set *s)
{
    int j, okpos[2] = { 0, 0 }, ok = 0, bad = 0;
    for (j = 0; j < s->n; j++) {
        if (s->m[j].state == ST_OK) { ok++; okpos[s->m[j].idx & 1] = 1; }
        else bad++;
    }
    if (s->type == 1) return bad > 0;
    if (s->type == 2) return ok == 0;
    return !okpos[0] || !okpos[1];
}

static int set_state(const Set *s)
{
    int j;
    /* 4 is Java's error state; for type 3 it is only safe with all 4 members present (RM:79) */
    if (set_lost(s) && (s->type != 3 || s->n == 4)) return 4;
    if (s->n < set_full(s->type, s->n)) return 2;
    for (j = 0; j < s->n; j++) if (s->m[j].state != ST_OK) return 2;
    return 1;
}

static void insert_member(Set *s, int dev, int idx, int state)  /* kept sorted by memIdx */
{
    int j = s->n;
    while (j > 0 && s->m[j - 1].idx > idx) { s->m[j] = s->m[j - 1]; j--; }
    s->m[j].dev = dev; s->m[j].idx = idx; s->m[j].state = state;
    s->m[j].pct = state == ST_OK ? 100 : 0;
    s->n++;
}

static void advance_rebuilds(void)
{
    int k, j;
    for (k = 0; k < nsets; k++) {
        if (set_lost(&sets[k])) continue;            /* nothing left to copy from */
        for (j = 0; j < sets[k].n; j++) {
            Mem *m = &sets[k].m[j];
            if (m->state != ST_REBUILD) continue;
            m->pct += 20;
            if (m->pct >= 100) {
                m->pct = 100; m->state = ST_OK;
                ev(EV_REBUILD, k, 0, 5, m->dev);     /* 5 = rebuild finished */
            }
        }
    }
}

/* ---- failure injection file --------------------------------------------------------------- */

static void read_injection_file(void)
{
    const char *path = getenv("SICOMMAND_EVENTS");
    char line[1024];
    FILE *f;
    if (!path || !*path || !(f = fopen(path, "r+"))) return;
    while (fgets(line, sizeof line, f)) {
        char *tok, *save, *hash = strchr(line, '#');
        unsigned char c[44];
        int t, n = 0;
        if (hash) *hash = 0;
        if (!(tok = strtok_r(line, " \t\r\n", &save))) continue;
        if (strcmp(tok, "POLLING_FAIL") == 0) { poll_fail++; continue; }
        for (t = 0; t < EV_COUNT && strcmp(tok, ev_types[t].name) != 0; t++) ;
        if (t == EV_COUNT) { fprintf(stderr, "SiCommand stand-in: unknown event '%s' in %s\n", tok, path); continue; }
        memset(c, 0, sizeof c);
        while (n < 44 && (tok = strtok_r(NULL, " \t\r\n", &save))) {
            int hex = tok[0] == '0' && (tok[1] == 'x' || tok[1] == 'X');
            c[n++] = (unsigned char)strtol(tok, NULL, hex ? 16 : 10);
        }
        if (t == EV_DROPPED && c[0] < nsets) {       /* mark that member ERROR */
            Set *s = &sets[c[0]];
            int j;
            for (j = 0; j < s->n; j++) if (s->m[j].dev == c[4]) s->m[j].state = ST_ERROR;
        }
        queue_event(t, c, 44);
    }
    fflush(f);
    if (ftruncate(fileno(f), 0) != 0) perror("SiCommand stand-in: truncate");
    fclose(f);
}

/* ---- commands ----------------------------------------------------------------------------- */

static int cmd_event_data(Buf *x)
{
    int i, count;
    read_injection_file();
    clear(x);
    count = qlen < EVMAX ? qlen : EVMAX;
    if (count > (x->n - 4) / EVREC) count = x->n < 4 ? 0 : (x->n - 4) / EVREC;
    p32(x, 0, (unsigned)count);
    for (i = 0; i < count; i++) {
        Event *e = &queue[qhead];
        int r = 4 + EVREC * i, j;
        for (j = 0; j < 16; j++) p8(x, r + j, ev_types[e->type].guid[j]);
        p32(x, r + 16, 0);                           /* InstanceIdx */
        p32(x, r + 20, EVREC);                       /* Size */
        p32(x, r + 24, (unsigned)time(NULL));        /* time, not read by Java */
        p32(x, r + 36, e->seq);
        p32(x, r + 40, 1);                           /* Severity, Java sets its own */
        for (j = 0; j < 44; j++) p8(x, r + 44 + j, e->c[j]);
        qhead = (qhead + 1) % QCAP; qlen--;
    }
    return 1;
}

static int cmd_array_info(Buf *x)
{
    int k, j;
    advance_rebuilds();
    clear(x);
    p16(x, 0, 0); p16(x, 2, (unsigned)nsets);
    for (k = 0; k < nsets; k++) {
        Set *s = &sets[k];
        int b = 4 + 44 * k;
        p32(x, b, s->type == 2 ? 0 : (unsigned)s->kb * 2);
        p16(x, b + 4, (unsigned)set_state(s));
        p16(x, b + 6, (unsigned)s->flags);
        p8(x, b + 8, (unsigned)s->type);
        p8(x, b + 9, (unsigned)s->n);
        p8(x, b + 10, (unsigned)s->loc);
        for (j = 0; j < s->n; j++) {
            int m = b + 12 + 8 * j;
            p16(x, m, (unsigned)s->m[j].state);
            p8(x, m + 2, (unsigned)s->m[j].idx);
            p8(x, m + 3, (unsigned)s->m[j].dev);
            p8(x, m + 4, (unsigned)s->m[j].pct);
            p8(x, m + 5, (unsigned)s->rate);
        }
    }
    return 1;
}

static int cmd_identify(Buf *x)
{
    static const char *names[] = { "", "RAID 0 Set", "RAID 1 Set", "RAID 10 Set" };
    unsigned short w[256];
    char serial[24];
    int k = g8(x, 0);
    Set *s;
    if (k >= nsets) return 0;
    s = &sets[k];
    memset(w, 0, sizeof w);
    common_identify(w, s->cap);
    snprintf(serial, sizeof serial, "NTSET-%d", s->loc);
    ata_str(w, 10, 10, serial, 1);
    ata_str(w, 23, 4, "1.0", 1);                     /* meta version */
    ata_str(w, 27, 20, names[s->type], 1);
    w[82] = 0x0001; w[85] = 0x0001;                  /* SMART supported and enabled */
    clear(x);
    p8(x, 0, (unsigned)k);
    put_words(x, 4, w);
    return 1;
}

static int cmd_create(Buf *x)
{
    int type = g8(x, 0), n = g8(x, 2), cp = g8(x, 3), kb = g8(x, 4), i, j, k = nsets, loc;
    unsigned minsec = 0xFFFFFFFFu;
    Set *s;
    if (nsets >= MAXSET || type < 1 || type > 3 || n < 1 || n > 4) return 0;
    if ((type == 2 && n != 2) || (type == 3 && n != 4)) return 0;
    for (i = 0; i < n; i++) {
        int d = g8(x, 5 + i);
        if (d >= NDISK || member_of(d) >= 0) return 0;
        for (j = 0; j < i; j++) if (g8(x, 5 + j) == d) return 0;
        if (disks[d].sectors < minsec) minsec = disks[d].sectors;
    }
    for (loc = 0; loc < 4; loc++) {                  /* lowest location no other set uses */
        for (j = 0; j < nsets && sets[j].loc != loc; j++) ;
        if (j == nsets) break;
    }
    s = &sets[k];
    memset(s, 0, sizeof *s);
    s->type = type; s->loc = loc; s->rate = 100;
    s->kb = type == 2 ? 0 : (kb ? kb : 64);
    s->cap = minsec * (unsigned)(type == 1 ? n : type == 2 ? 1 : 2);
    nsets++;
    ev(EV_CREATED, k, type, 0, 0);
    for (i = 0; i < n; i++) {                        /* member 0 = first requested device */
        int d = g8(x, 5 + i), rebuild = type != 1 && cp == 3 && i >= n / 2;
        drop_spare(d);
        insert_member(s, d, i, rebuild ? ST_REBUILD : ST_OK);
        if (rebuild) ev(EV_REBUILD, k, 0, 1, d);     /* 1 = rebuild started */
    }
    p8(x, 0, (unsigned)type);
    p8(x, 1, (unsigned)k);
    return 1;
}

static int cmd_delete(Buf *x)
{
    int k = g8(x, 0), type;
    if (k >= nsets) return 0;
    type = sets[k].type;
    memmove(&sets[k], &sets[k + 1], (size_t)(nsets - k - 1) * sizeof sets[0]);
    nsets--;
    memset(&sets[nsets], 0, sizeof sets[0]);
    ev(EV_DELETED, k, type, 0, 0);
    return 1;
}

static int cmd_add_member(Buf *x)
{
    int k = g8(x, 0), d = g8(x, 1), idx, j;
    Set *s;
    if (k >= nsets || d >= NDISK || member_of(d) >= 0) return 0;
    s = &sets[k];
    if (s->type == 1 || s->n >= set_full(s->type, s->n)) return 0;
    for (idx = 0; ; idx++) {                         /* first free member position */
        for (j = 0; j < s->n && s->m[j].idx != idx; j++) ;
        if (j == s->n) break;
    }
    drop_spare(d);
    insert_member(s, d, idx, ST_REBUILD);
    ev(EV_ADDED, k, d, 0, 0);
    ev(EV_REBUILD, k, 0, 1, d);
    return 1;
}

static int cmd_remove_member(Buf *x)
{
    int k = g8(x, 0), mi = g8(x, 1), j;
    Set *s, trial;
    if (k >= nsets) return 0;
    s = &sets[k];
    for (j = 0; j < s->n && s->m[j].idx != mi; j++) ;
    if (j == s->n || s->type == 1 || s->n == 1) return 0;
    trial = *s;                                      /* refuse a removal that loses the data */
    memmove(&trial.m[j], &trial.m[j + 1], (size_t)(trial.n - j - 1) * sizeof trial.m[0]);
    trial.n--;
    if (set_lost(&trial) && !set_lost(s)) return 0;
    ev(EV_REMOVED, k, 0, s->m[j].dev, 0);
    *s = trial;
    return 1;
}

static int cmd_rebuild_member(Buf *x)   /* no caller in the Java tree; restarts a rebuild */
{
    int k = g8(x, 0), d = g8(x, 1), j;
    if (k >= nsets || sets[k].type == 1) return 0;
    for (j = 0; j < sets[k].n; j++)
        if (sets[k].m[j].dev == d) {
            sets[k].m[j].state = ST_REBUILD; sets[k].m[j].pct = 0;
            ev(EV_REBUILD, k, 0, 1, d);
            return 1;
        }
    return 0;
}

static int cmd_set_mode(Buf *x)
{
    char want[64];
    int d, n = x->n - 2;
    if (n <= 0) return 0;
    for (d = 0; d < NDISK; d++) {
        snprintf(want, sizeof want, "%s?%s", disks[d].model, disks[d].fw);
        if ((int)strlen(want) == n && memcmp(want, x->b, (size_t)n) == 0) {
            disks[d].next_mode = (signed char)x->b[n];
            printf("SiCommand stand-in: disk %d transfer mode %d (max %d) after next reboot\n",
                   d, disks[d].next_mode, (signed char)x->b[n + 1]);
            fflush(stdout);
            return 1;
        }
    }
    return 0;
}

static int dispatch(int k, Buf *x)
{
    int i, d;
    unsigned short w[256];
    switch (k) {
    case K_NUM_CNTRLS: case K_VSD_NUM_CNTRLS:
        clear(x); p32(x, 0, 1); return 1;
    case K_VERSION:
        clear(x); p16(x, 0, 1); p16(x, 2, 0); return 1;
    case K_RIO_VERSION:
        clear(x); p16(x, 0, 1); p16(x, 2, 0); p32(x, 4, 0); return 1;
    case K_CTRL_INFO: {
        const char *path = "/dev/sicommand0";
        clear(x);
        p32(x, 0, 0x3112); p32(x, 4, 2); p32(x, 8, 4); p32(x, 12, 0);
        p32(x, 16, 11); p32(x, 20, 0); p32(x, 24, 9);
        p16(x, 32, NDISK); p16(x, 34, 1);
        for (i = 0; path[i]; i++) p8(x, 36 + i, (unsigned char)path[i]);
        return 1;
    }
    case K_FILEINFO: {
        char s[64];
        snprintf(s, sizeof s, "1.0.0.1?%s", __DATE__);
        clear(x);                                    /* the zero byte after the text matters */
        for (i = 0; s[i] && i < x->n - 1; i++) p8(x, i, (unsigned char)s[i]);
        return 1;
    }
    case K_CHANNEL_INFO:
        if ((i = g16(x, 0)) >= NDISK) return 0;
        clear(x);
        p16(x, 0, (unsigned)i); p16(x, 2, 1);
        p32(x, 8, 1); p16(x, 12, (unsigned)i); p16(x, 14, 1);   /* ChannelIndex == i, Gen 1 */
        return 1;
    case K_DEV_INFO:
        if ((d = g16(x, 0)) >= NDISK) return 0;
        disk_identify(d, w);
        clear(x);
        p16(x, 0, (unsigned)d); p16(x, 2, 1);
        p32(x, 4, 0x21); p32(x, 12, 0x20000); p16(x, 16, 13); p16(x, 18, 1);
        p8(x, 20, (unsigned)d); p8(x, 21, 0); p8(x, 22, 5); p8(x, 23, 1);
        put_words(x, 24, w);
        return 1;
    case K_EVENT_DATA:     return cmd_event_data(x);
    case K_ARRAY_INFO:     return cmd_array_info(x);
    case K_IDENTIFY:       return cmd_identify(x);
    case K_CREATE:         return cmd_create(x);
    case K_DELETE:         return cmd_delete(x);
    case K_ADD:            return cmd_add_member(x);
    case K_REMOVE:         return cmd_remove_member(x);
    case K_REBUILD_MEMBER: return cmd_rebuild_member(x);
    case K_SET_MODE:       return cmd_set_mode(x);
    case K_SPARE_INFO:
        clear(x);
        p16(x, 0, (unsigned)nspares);
        for (i = 0; i < nspares; i++) p8(x, 2 + i, (unsigned)spares[i]);
        return 1;
    case K_CREATE_SPARE:
        d = g8(x, 0);
        if (d >= NDISK || nspares >= MAXSPARE || spare_pos(d) >= 0 || member_of(d) >= 0) return 0;
        spares[nspares++] = d;
        ev(EV_SPARE, 1, d, 0, 0);
        return 1;
    case K_DELETE_SPARE:
        d = g8(x, 0);
        if (spare_pos(d) < 0) return 0;
        drop_spare(d);
        return 1;
    case K_ENABLE_SPARE:
        if ((i = g8(x, 0)) >= nsets) return 0;
        sets[i].flags = g8(x, 1) ? (sets[i].flags | 1) : (sets[i].flags & ~1);
        return 1;
    case K_REBUILD_RATE:
        if ((i = g8(x, 0)) >= nsets) return 0;
        sets[i].rate = g8(x, 1) > 100 ? 100 : g8(x, 1);
        return 1;
    case K_POLLING:
        if (poll_fail > 0) { poll_fail--; return 0; }
        return 1;
    case K_RETURN_STATUS:                            /* disk index or set index: both are fine */
        if (g8(x, 0) >= NDISK) return 0;
        clear(x); p8(x, 0, 'O'); p8(x, 1, 'K');
        return 1;
    case K_CACHE:                                    /* [0] PathId [1] TargetId [2] flag */
        if ((d = g8(x, 0)) >= NDISK || g8(x, 1) != 0) return 0;
        disks[d].wcache = g8(x, 2) != 0;
        return 1;
    case K_GPIO_CONTROL:
        gpio_enable = (unsigned char)g8(x, 0); gpio_mask = (unsigned char)g8(x, 1);
        return 1;
    case K_GPIO_RW:
        if (g8(x, 0)) { gpio_data = (unsigned char)g8(x, 1); gpio_transition = (unsigned char)g8(x, 2); }
        else { p8(x, 1, gpio_data); p8(x, 2, gpio_transition); }
        return 1;
    default:                                         /* CHECK_DEVICE_PRESENT, INITIALIZE_ARRAY, RESET_BUS */
        return 0;
    }
}

/* ---- JNI entry points --------------------------------------------------------------------- */

JNIEXPORT jint JNICALL Java_norvatec_cp_FirmwareHandler_SiCommand(JNIEnv *env, jclass cls,
        jint control_code, jobject ioHdr, jbyteArray ioData)
{
    unsigned char local[4096];
    Buf x;
    jclass hc;
    jfieldID fid;
    int k, ctrl, rc;
    (void)cls;
    if (!ioHdr || !ioData) return 0;
    if (!(hc = (*env)->GetObjectClass(env, ioHdr)) ||
        !(fid = (*env)->GetFieldID(env, hc, "ControllerID", "I"))) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    ctrl = (*env)->GetIntField(env, ioHdr, fid);
    x.n = (*env)->GetArrayLength(env, ioData);
    if (x.n > (int)sizeof local) x.n = (int)sizeof local;  /* never touch more than we read */
    x.b = local;
    (*env)->GetByteArrayRegion(env, ioData, 0, x.n, (jbyte *)local);

    pthread_mutex_lock(&lock);
    if (!codes_loaded) load_codes();
    rc = 0;
    if (codes_loaded > 0) {
        for (k = 0; k < K_COUNT && codes[k] != control_code; k++) ;
        /* one controller, 1-based; only the controller count is asked with ControllerID 0 */
        if (k < K_COUNT && (ctrl == 1 || k == K_NUM_CNTRLS || k == K_VSD_NUM_CNTRLS))
            rc = dispatch(k, &x);
    }
    pthread_mutex_unlock(&lock);

    (*env)->SetByteArrayRegion(env, ioData, 0, x.n, (const jbyte *)local);
    return rc;
}

JNIEXPORT void JNICALL Java_norvatec_cp_FirmwareHandler_ShowHelp(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    printf("SiCommand stand-in: ShowHelp called, no help viewer here\n");
    fflush(stdout);
}

JNIEXPORT jstring JNICALL Java_norvatec_cp_FirmwareHandler_GetOSName(JNIEnv *env, jclass cls)
{
    struct utsname u;
    (void)cls;
    return (*env)->NewStringUTF(env, uname(&u) == 0 ? u.sysname : "Linux");
}

JNIEXPORT jint JNICALL Java_norvatec_cp_FirmwareHandler_GetDriveState(JNIEnv *env, jclass cls,
        jint ctrl, jint path, jint target)
{
    (void)env; (void)cls;
    if (ctrl < 0 || ctrl >= 8 || path < 0 || path >= 16 || target < 0 || target >= 16) return 1;
    return drive_off[ctrl][path][target] ^ 1;
}

JNIEXPORT void JNICALL Java_norvatec_cp_FirmwareHandler_SetDriveState(JNIEnv *env, jclass cls,
        jint ctrl, jint path, jint target, jint state)
{
    (void)env; (void)cls;
    if (ctrl < 0 || ctrl >= 8 || path < 0 || path >= 16 || target < 0 || target >= 16) return;
    drive_off[ctrl][path][target] = state ^ 1;
}
