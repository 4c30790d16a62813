package norvatec;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import norvatec.cp.SystemSetting;
import norvatec.entity.ObjectFactory;

/**
 * Starts the program once per test JVM as a user does (NorvaTecMain.main), on a copy of
 * norvatec.properties, with a tray peer of the test's own listening on port 8190 in place of
 * SiITray; the controller is the SiCommand stand-in.
 */
public final class AppTestSupport {

  /** Everything the program sent to the tray peer. */
  public static final StringBuffer trayReceived = new StringBuffer();
  public static volatile Socket traySocket;
  public static Path dir;
  public static Path settings;
  /** False starts the program with nothing listening on the tray helper's port. */
  public static boolean trayPeer = true;

  private AppTestSupport() {
  }

  /**
   * Starts the program with the given arguments; each "key=value" in settings replaces that
   * key in the settings copy first.
   */
  public static synchronized void start(String[] args, String... overrides) throws Exception {
    // Only the first call starts anything. Later calls return at once, and their arguments and
    // overrides are ignored.
    if (dir != null)
      return;
    dir = Files.createTempDirectory("norvatec");
    settings = dir.resolve("norvatec.properties");
    Properties p = properties(Paths.get("norvatec.properties"));
    // The event log goes to the temporary directory.
    p.setProperty("event_logfile", dir.resolve("norvatec.log").toString());
    for (String o : overrides)
      p.setProperty(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
    try (java.io.OutputStream out = Files.newOutputStream(settings)) {
      p.store(out, null);
    }
    // This is set before main, so the program reads the copy.
    SystemSetting.ConfigFile = settings.toString();
    // MouseEvent's first use takes the AWT lock; done here, before the toolkit thread runs, it
    // cannot deadlock with that thread when a test's first MouseEvent is made on the EDT
    Class.forName("java.awt.event.MouseEvent");
    if (!trayPeer) {
      NorvaTecMain.main(args);
      return;
    }

    // The port is bound before main runs, so the program finds a listener as it starts.
    final ServerSocket tray = new ServerSocket();
    // Reuse lets a quickly restarted test JVM bind while an earlier connection on the port
    // lingers.
    tray.setReuseAddress(true);
    // Loopback only, with a backlog of 1; the peer accepts a single connection.
    tray.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), 8190), 1);
    // The peer keeps appending everything received until end of stream, decoded as ASCII.
    Thread peer = new Thread(() -> {
      try {
        traySocket = tray.accept();
        InputStream in = traySocket.getInputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0;)
          trayReceived.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
      } catch (Exception e) {
        // the peer ends with the test JVM
      }
    });
    // A daemon thread, so the blocked accept or read never keeps the JVM alive.
    peer.setDaemon(true);
    peer.start();
    NorvaTecMain.main(args);
  }

  /** The settings in the given properties file. */
  public static Properties properties(Path file) throws Exception {
    Properties p = new Properties();
    try (InputStream in = Files.newInputStream(file)) {
      p.load(in);
    }
    return p;
  }

  public static void start() throws Exception {
    start(new String[0]);
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  public static <T> T onEdt(Callable<T> c) throws Exception {
    // The lists carry the result out of the lambda. invokeAndWait returns only after it ran, so
    // reading them here is ordered.
    List<T> result = new ArrayList<>();
    List<Exception> error = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.add(c.call());
      } catch (Exception e) {
        error.add(e);
      }
    });
    // A checked exception from the callable is rethrown here as is. An unchecked one comes out of
    // invokeAndWait wrapped.
    if (!error.isEmpty())
      throw error.get(0);
    return result.get(0);
  }

  /** Waits up to ten seconds for the condition, checked on the EDT. */
  public static boolean waitFor(BooleanSupplier condition) throws Exception {
    // 100 tries 100 ms apart, plus the time the EDT takes.
    for (int i = 0; i < 100; i++) {
      if (onEdt(() -> condition.getAsBoolean()))
        return true;
      Thread.sleep(100);
    }
    return false;
  }

  /** The components of the given type below the container, in layout order. */
  public static <T> List<T> find(java.awt.Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (java.awt.Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(type.cast(child));
      // Depth first, and a matching container is searched as well.
      if (child instanceof java.awt.Container)
        found.addAll(find((java.awt.Container) child, type));
    }
    return found;
  }

  /** The texts of a table's column, top to bottom. */
  public static List<String> column(javax.swing.JTable table, int col) {
    List<String> texts = new ArrayList<>();
    for (int r = 0; r < table.getRowCount(); r++)
      texts.add(String.valueOf(table.getValueAt(r, col)));
    return texts;
  }

  /**
   * Hands the stand-in controller events (lines of the SICOMMAND_EVENTS file) and runs one
   * poll of the event collector, as its timer does.
   */
  public static void controllerEvents(String lines) throws Exception {
    // Each call replaces the whole file. SICOMMAND_EVENTS must be set in the environment.
    Files.write(Paths.get(System.getenv("SICOMMAND_EVENTS")), lines.getBytes(StandardCharsets.US_ASCII));
    onEdt(() -> ObjectFactory.GetEventCollector().run());
  }

  /**
   * Runs open later on the EDT, as a modal dialog it shows blocks there until closed, and
   * returns the first component of the type in (or being) a showing window, waited for.
   */
  public static <T> T opened(Runnable open, Class<T> type) throws Exception {
    // invokeAndWait would not return until a modal dialog closed.
    SwingUtilities.invokeLater(open);
    List<T> found = new ArrayList<>();
    boolean shown = waitFor(() -> {
      for (java.awt.Window w : java.awt.Window.getWindows())
        if (w.isShowing())
          found.addAll(type.isInstance(w) ? List.of(type.cast(w)) : find(w, type));
      return !found.isEmpty();
    });
    if (!shown)
      throw new AssertionError("no window shows a " + type.getSimpleName());
    return found.get(0);
  }

  /** The configuration text without the time it was taken. */
  public static String undated(String configuration) {
    // Only the first stamp of the form four digits, two, two, " at " and hh:mm:ss is removed.
    return configuration.replaceFirst("\\d{4}\\.\\d\\d\\.\\d\\d at \\d\\d:\\d\\d:\\d\\d", "");
  }
}
