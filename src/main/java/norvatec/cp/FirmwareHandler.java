/*
 * Bridges the management program to a storage controller driver through the native SiCommand
 * library. Each static wrapper fills an IOHeader with a control code, a controller index, a
 * payload length and an eight-byte signature, packs a byte buffer, calls SiCommand, and decodes
 * little-endian fields from that same buffer into entity objects. The control codes and
 * transfer-mode values are read from macro.properties when the class loads, and the process exits
 * if that file cannot be opened or read. Execute runs one FWCommand with event polling stopped and
 * dispatches on its code to one wrapper. On a driver result of 1 it calls updateArraySet,
 * updateDevice or updateCard to refresh the cached card model, the array-to-disk associations and
 * the UI.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.RioArrayBlockClass;
import norvatec.entity.RioArrayMemberClass;
import norvatec.entity.RioIdentifyClass;
import norvatec.entity.VersionDriverClass;
import norvatec.entity.VersionRioClass;
import norvatec.mp.Command;
import norvatec.mp.EventCommand;
import norvatec.mp.FWCommand;
import norvatec.mp.Messenger;
import norvatec.mp.UICommand;

public class FirmwareHandler extends Handler{
	/**
	 * Table loaded from macro.properties by the static initializer; each constant below is parsed
	 * from the entry with the same name.
	 */
	private static Properties MacroProp;
	/**
	 * Created lazily by getInstance and then returned on every later call.
	 */
	private static FirmwareHandler theHandler = null;
	
    /**
     * Control codes passed to SiCommand and sometimes also stored in IOHeader.ControlCode. None
     * has a value in source: each is assigned once in the static block, so a missing key makes
     * Integer.parseInt throw and the class fails to initialize.
     */
    public static final int IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS;
    public static final int IOCTL_CMD_MINIPORT_GET_VERSION;
    public static final int IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO;
    public static final int IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO;		
    public static final int IOCTL_CMD_MINIPORT_GET_DEVICE_INFO;
    public static final int IOCTL_CMD_MINIPORT_GET_EVENT_DATA;
    public static final int IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT;
    public static final int IOCTL_CMD_MINIPORT_CACHE_CONTROL;
    public static final int IOCTL_CMD_RIO_GET_VERSION;
    public static final int IOCTL_CMD_RIO_CREATE_ARRAY;
    public static final int IOCTL_CMD_RIO_DELETE_ARRAY;
    public static final int IOCTL_CMD_RIO_ADD_MEMBER;
    public static final int IOCTL_CMD_RIO_REMOVE_MEMBER;
    public static final int IOCTL_CMD_RIO_INITIALIZE_ARRAY;
    public static final int IOCTL_CMD_RIO_REBUILD_MEMBER;
    public static final int IOCTL_CMD_RIO_GET_ARRAY_INFO;
    public static final int IOCTL_CMD_RIO_RESET_BUS;
    public static final int IOCTL_CMD_RIO_GET_SPARE_INFO;
    public static final int IOCTL_CMD_MINIPORT_ENABLE_SPARE;
    public static final int IOCTL_CMD_RIO_POLLING_STATUS;
    public static final int IOCTL_CMD_RIO_REBUILD_RATE;
    public static final int IOCTL_CMD_RIO_GET_IDENTIFY;
    public static final int IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS;
    public static final int IOCTL_CMD_RIO_CREATE_SPARE;
    public static final int IOCTL_CMD_RIO_DELETE_SPARE;
    public static final int IOCTL_SCSI_MINIPORT_RETURN_STATUS;
    public static final int IOCTL_CMD_MINIPORT_SET_DEVICE_MODE;
    public static final int IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO;
    public static final int IOCTL_CMD_MINIPORT_GPIO_CONTROL;
    public static final int IOCTL_CMD_MINIPORT_GPIO_RW;
    /**
     * Transfer-mode values, read from the same file with the same parse-or-fail rule as the
     * control codes.
     */
    public static final int WINRAID_K_UDMA_MODE0;
    public static final int WINRAID_K_UDMA_MODE1;
    public static final int WINRAID_K_UDMA_MODE2;
    public static final int WINRAID_K_UDMA_MODE3;
    public static final int WINRAID_K_UDMA_MODE4;
    public static final int WINRAID_K_UDMA_MODE5;
    public static final int WINRAID_K_UDMA_MODE6;
    public static final int WINRAID_K_MULTI_MODE0;
    public static final int WINRAID_K_MULTI_MODE1;
    public static final int WINRAID_K_MULTI_MODE2;
	
    static {
		InputStream in = null;
		Properties prop = System.getProperties();
		String userpath = prop.getProperty("user.dir");
		String MacroFile ="macro.properties";
		
		// Appends the working directory to the java.library.path system property, using ';' as the
		// separator, and prints the result before the SiCommand library is loaded.
		prop.setProperty("java.library.path", prop.getProperty("java.library.path")+";"+userpath);
		System.out.println(prop.getProperty("java.library.path"));
		// Loads the library that implements the native methods declared below; because it runs in
		// the static block, it happens before any of them can be called.
		System.loadLibrary("SiCommand");
		
		// macro.properties is opened relative to the working directory; if it is absent the
		// process exits with status -1 instead of leaving the final constants unassigned.
		try 
		{
			in = new FileInputStream(MacroFile);
		}
		catch (FileNotFoundException fe)
		{
			(System.err).println("Unable to open file: " + MacroFile);
			System.exit(-1);
		}
		MacroProp = new Properties();
		try 
		{
			// A read error also exits the process with status -1, just as a missing file does.
			MacroProp.load(in);
			in.close();
		}
		catch (IOException ioe)
		{
			(System.err).println("Error occured for reading mail setting properties from file "
									   + MacroFile);
			System.exit(-1);
		}

		// Each value is parsed as a decimal int; a missing or non-numeric entry throws here and
		// class initialization fails.
		IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS"));
		IOCTL_CMD_MINIPORT_GET_VERSION = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_VERSION"));
		IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO"));
		IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO"));
		IOCTL_CMD_MINIPORT_GET_DEVICE_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_DEVICE_INFO"));
		IOCTL_CMD_MINIPORT_GET_EVENT_DATA = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_EVENT_DATA"));
		IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT"));
		IOCTL_CMD_MINIPORT_CACHE_CONTROL = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_CACHE_CONTROL"));
		IOCTL_CMD_RIO_GET_VERSION = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_VERSION"));
		IOCTL_CMD_RIO_CREATE_ARRAY = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_CREATE_ARRAY"));
		IOCTL_CMD_RIO_DELETE_ARRAY = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_DELETE_ARRAY"));
		IOCTL_CMD_RIO_ADD_MEMBER = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_ADD_MEMBER"));
		IOCTL_CMD_RIO_REMOVE_MEMBER = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REMOVE_MEMBER"));
		IOCTL_CMD_RIO_INITIALIZE_ARRAY = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_INITIALIZE_ARRAY"));
		IOCTL_CMD_RIO_REBUILD_MEMBER = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REBUILD_MEMBER"));
		IOCTL_CMD_RIO_GET_ARRAY_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_ARRAY_INFO"));
		IOCTL_CMD_RIO_RESET_BUS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_RESET_BUS"));
		IOCTL_CMD_RIO_GET_SPARE_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_SPARE_INFO"));
		IOCTL_CMD_MINIPORT_ENABLE_SPARE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_ENABLE_SPARE"));
		IOCTL_CMD_RIO_POLLING_STATUS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_POLLING_STATUS"));
		IOCTL_CMD_RIO_REBUILD_RATE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REBUILD_RATE"));
		IOCTL_CMD_RIO_GET_IDENTIFY = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_IDENTIFY"));
		IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS"));
		IOCTL_CMD_RIO_CREATE_SPARE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_CREATE_SPARE"));
		IOCTL_CMD_RIO_DELETE_SPARE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_DELETE_SPARE"));
		IOCTL_SCSI_MINIPORT_RETURN_STATUS = Integer.parseInt(MacroProp.getProperty("IOCTL_SCSI_MINIPORT_RETURN_STATUS"));
		IOCTL_CMD_MINIPORT_SET_DEVICE_MODE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_SET_DEVICE_MODE"));
		IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO"));
		IOCTL_CMD_MINIPORT_GPIO_CONTROL = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GPIO_CONTROL"));
		IOCTL_CMD_MINIPORT_GPIO_RW = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GPIO_RW"));
		WINRAID_K_UDMA_MODE0 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE0"));
		WINRAID_K_UDMA_MODE1 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE1"));
		WINRAID_K_UDMA_MODE2 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE2"));
		WINRAID_K_UDMA_MODE3 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE3"));
		WINRAID_K_UDMA_MODE4 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE4"));
		WINRAID_K_UDMA_MODE5 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE5"));
		WINRAID_K_UDMA_MODE6 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE6"));
		WINRAID_K_MULTI_MODE0 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE0"));
		WINRAID_K_MULTI_MODE1 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE1"));
		WINRAID_K_MULTI_MODE2 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE2"));
	}
	
	/**
	 * Private so that the only instance comes from getInstance; Execute is the only instance
	 * method, and everything else is static.
	 */
	private FirmwareHandler(){
	}
	
	public static FirmwareHandler getInstance(){
		if (theHandler == null){
			theHandler = new FirmwareHandler();
		}
		return theHandler;
	}
	
	/**
	 * Sends one request to the driver. ioHdr carries the controller, the payload length and the
	 * signature; ioData is both the input payload and the buffer the reply is decoded from. Every
	 * caller here treats a return of 0 as failure.
	 */
	public static native int SiCommand(int control_code, IOHeader ioHdr, byte[] ioData);
	public static native void ShowHelp();
	public static native String GetOSName( );
	/**
	 * Native accessors for one member drive's state, addressed by controller index, array index
	 * and member index.
	 */
	public static native int GetDriveState(int ctrllerIdx, int arrayIdx, int memIdx);
	public static native void SetDriveState(int ctrllerIdx, int arrayIdx, int memIdx, int state);

	/**
	 * Returns the controller count as a little-endian int from the first four reply bytes, always
	 * addressing controller 0, or 0 when SiCommand reports failure.
	 */
	public static int getCntrlsCount() {
		// allocate memory 
		byte[] ioData = new byte[4];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 4;
		ioHdr.ControllerID = 0;
		// Every IDE-family request in this file uses these eight signature bytes. RIO requests
		// differ from them only in bytes 4 to 6, and status queries on non-raid drivers use a
		// third set.
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method
		if (0 == SiCommand(IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS, ioHdr, ioData))
			return 0;
		// parse return data
		return convByteArrToInt(ioData, 0);
	}

	/**
	 * Fills Major and Minor from little-endian shorts at reply offsets 0 and 2. On failure
	 * versionInfo is left exactly as the caller passed it.
	 */
	public static void getDriverVersion(int ctrlrId, VersionDriverClass versionInfo) {
		// allocate memory 
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 8;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method
		if (0 == SiCommand(IOCTL_CMD_MINIPORT_GET_VERSION, ioHdr, ioData))
			return;
		// parse returned data
		versionInfo.Major = convByteArrToShort(ioData, 0);
		versionInfo.Minor = convByteArrToShort(ioData, 2);
	}
	
	/**
	 * Queries one channel per element of channels, using the array position as the channel number.
	 * A failed query skips that element and keeps its earlier fields. Every element must already
	 * be constructed, because this method only assigns fields.
	 */
	public static void getChannelInfo(int ctrlrId, ChannelClass[] channels) {
		int CHANCOUNT = channels.length;
		// allocate memory
		byte[] ioData = new byte[30];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 24;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7

		// construct returned data
		for (int i=0; i<CHANCOUNT ; i++){
			// The channel number at offset 0 and the count of 1 at offset 2 are written again on
			// every pass, since the same buffer also receives each reply.
			convShortToByteArr((short)i, ioData, 0);
			convShortToByteArr((short)1, ioData, 2);
			if (0 == SiCommand(IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO, ioHdr, ioData)){
				continue;
			}
			channels[i].ControllerId = ctrlrId;
			channels[i].Flags = convByteArrToInt(ioData, 8);
			channels[i].ChannelIndex = convByteArrToShort(ioData, 12);
			// Only the low four bits of the reported index are kept, so a raw value of 0x12
			// becomes 2.
			channels[i].ChannelIndex &= 0xf;
			channels[i].ChannelSpeed = convByteArrToShort(ioData, 14);
			channels[i].PM_VendorId = convByteArrToShort(ioData, 16);
			channels[i].PM_DeviceId = convByteArrToShort(ioData, 18);
			channels[i].PM_PortCount = convByteArrToShort(ioData, 20);
			// These are raw signed bytes, so a reported value above 127 arrives negative.
			channels[i].PM_SpecVersion = ioData[22];
			channels[i].PM_DeviceRevision = ioData[23];
		}
	}
	/**
	 * Makes two independent requests. The first decodes controller info at fixed offsets; the
	 * second reads a file-info string and splits it at '?' into FileVersion and ModifiedDate.
	 * Either part is skipped if its request fails, so cardInfo can end up only partly filled.
	 */
	public static void getCtrlrInfo(int ctrlrId, CardClass cardInfo) {
		// allocate memory
		byte[] ioData = new byte[200];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 164;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7

		// construct data
		if (0 != SiCommand(IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO, ioHdr, ioData)){
			cardInfo.ChipType = convByteArrToInt(ioData, 0);
			cardInfo.ChipRevision = convByteArrToInt(ioData, 4);
			cardInfo.DriverType = convByteArrToInt(ioData, 8);
			cardInfo.Status = convByteArrToInt(ioData, 12);
			cardInfo.IrqNumber = convByteArrToInt(ioData, 16);
			cardInfo.PciBusNum = convByteArrToInt(ioData, 20);
			cardInfo.PciDevNum = convByteArrToInt(ioData, 24);
			// AdapterId is taken from the caller's index, not from the reply; reply bytes 28 to 31
			// are not decoded.
			cardInfo.AdapterId = ctrlrId;
			cardInfo.ChannelCount = convByteArrToShort(ioData, 32);
			cardInfo.TargetsPerChannel = convByteArrToShort(ioData, 34);
			// Copies 128 raw bytes starting at offset 36, so ManagementPath must hold at least 128
			// entries.
			for (int i=0; i<128; i++)
				cardInfo.ManagementPath[i] = ioData[36+i];
		}

		// file info
		int j=0;
		// After the scan below, divider is the position of the last '?' before the terminating
		// zero, and j is the position of that zero, or 256 when there is none.
		int divider = 0;
		byte[] fData = new byte[256];
		// The header is reused with only the length changed, so the IDE signature set above still
		// applies.
		ioHdr.Length = 256;
		ioHdr.ControllerID = ctrlrId;
		if (0 != SiCommand(IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO, ioHdr, fData)){
			//file version
			for (j=0; j<256; j++) {
				if (fData[j] == '?')	// ?, separator
				{
					divider = j;
				}
				if (0 == fData[j]) break; // 0, end of datas 
			}
			// Example: for the bytes 1.2?AB followed by 0, divider is 3 and j is 6. fVer gets the
			// three version bytes plus a zero, and fDate gets A, B and the zero. A '?' at position
			// 0, or none at all, leaves both fields unset.
			if (divider>0){
				byte[] fVer = new byte[divider+1];
				byte[] fDate = new byte[j-divider];
				System.arraycopy(fData, 0, fVer, 0, divider);
				fVer[divider] = 0;
				// convByteArrToStr stops at the first non-printable byte, so the trailing zero is
				// not part of either string.
				cardInfo.FileVersion = convByteArrToStr(fVer);
				System.arraycopy(fData, divider+1, fDate, 0, j-divider);
				cardInfo.ModifiedDate = convByteArrToStr(fDate);
			}
		}
	}
	
	/**
	 * Refreshes each given device in place. The request names the device by its DeviceIndex, and
	 * the reply supplies flags, transfer limits, path and target, and 256 identify words. A null
	 * array returns at once, and a failed query leaves that element unchanged.
	 */
	public static void getDeviceInfo(int ctrlrId, DeviceClass[] devices) {
		if (devices == null) return;
		int DISKCOUNT = devices.length;
		// allocate memory
		byte[] ioData = new byte[3000];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 536;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method
		for (int i =0; i<DISKCOUNT; i++){
			convShortToByteArr((short)(devices[i].DeviceIndex), ioData, 0);
			convShortToByteArr((short)1, ioData, 2);
			if (0 == SiCommand(IOCTL_CMD_MINIPORT_GET_DEVICE_INFO, ioHdr, ioData)){
				continue;
			}
			devices[i].Flags = convByteArrToInt(ioData, 4);
			devices[i].ControllerId = ctrlrId;
			devices[i].MaxIntXferSize = convByteArrToInt(ioData, 12);
			devices[i].XferModeLimit = convByteArrToShort(ioData, 16);
			devices[i].ChannelSpeed = convByteArrToShort(ioData, 18);
			devices[i].PathId = ioData[20];
			devices[i].TargetId = ioData[21];
			devices[i].XferMode = ioData[22];
			devices[i].LunCount = ioData[23];
			for(int j=0; j<256; j++)
				devices[i].IdentifyData[j] = (convByteArrToShort(ioData, (j*2+24)))&0xFFFF;
			// ATA/ATAPI version
			devices[i].verATA = 2;
			for (int k=14; k>2; k--)
			{
				if ((devices[i].IdentifyData[80] & (1<<k)) != 0) {
					devices[i].verATA = k;
					break;
				}
			}
		}
	}
	
	/**
	 * Appends one EventStructure per reported event to eventsInfo. The loop runs on the count at
	 * offset 0, so a buffer the driver leaves untouched reads as 0 and nothing is added.
	 */
	public static void getDriverEvents(int ctrlrId, Vector eventsInfo) {
		if (eventsInfo == null) return;
		// allocate memory
       	byte[] ioData = new byte[2000];
       	IOHeader ioHdr = new IOHeader();
       	// construct ioHdr
       	ioHdr.Length = 1764;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method
		SiCommand(IOCTL_CMD_MINIPORT_GET_EVENT_DATA, ioHdr, ioData);
		// parse return data
		int EventCount = convByteArrToInt(ioData, 0);
		// Records are 88 bytes each, starting at offset 4, so event i begins at 4 + 88*i. The
		// requested length of 1764 equals 4 + 20*88, which is room for 20 records.
		for (int i=0; i<EventCount; i++){
			EventStructure event = new EventStructure();
			event.EventGuid.Data1 = convByteArrToInt(ioData, 4+i*88);
			event.EventGuid.Data2 = convByteArrToShort(ioData, 8+i*88);
			event.EventGuid.Data3 = convByteArrToShort(ioData, 10+i*88);
			for (int j=0; j<8; j++){
				event.EventGuid.Data4[j] = ioData[12+j+i*88];
			}
			event.InstanceIdx = convByteArrToInt(ioData, 20+i*88);
			event.Size = convByteArrToInt(ioData, 24+i*88);
			// Time is when this side collected the event, not a driver timestamp; bytes 28 to 39
			// of the buffer for event 0 (and the same span in each later record) are not decoded.
			event.Time = System.currentTimeMillis();
			event.ControllerId = ctrlrId;
			event.SeqNumber = convByteArrToInt(ioData, 40+i*88);
			event.Severity = convByteArrToInt(ioData, 44+i*88);
			// The last 44 bytes of each record, offsets 48 to 91 for event 0, are copied raw into
			// cData.
			for (int j=0; j<44; j++){
				event.cData[j] = ioData[48+j+i*88];
			}
			eventsInfo.add(event);
		}
	}

    // RIO APIs
	public static void getRioDriverVersion(int ctrlrId, VersionRioClass versionInfo) {
    	// allocate memory
       	byte[] ioData = new byte[20];
       	// Like getDriverVersion, but it uses the RIO signature, also sets ControlCode in the
       	// header, and decodes Flags at offset 4 as an unsigned 32-bit value.
       	IOHeader ioHdr = new IOHeader();
       	// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_VERSION;
       	ioHdr.Length = 8;
		ioHdr.ControllerID = ctrlrId;
		// Every RIO request uses these signature bytes; status queries also use them when the
		// card's driver type is raid.
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// call native method
		if (0 == SiCommand(IOCTL_CMD_RIO_GET_VERSION, ioHdr, ioData))
			return;
		// parse returned data
		versionInfo.Major = convByteArrToShort(ioData, 0);
		versionInfo.Minor = convByteArrToShort(ioData, 2);
		versionInfo.Flags = convByteArrToLong(ioData, 4);
	}

	/**
	 * Packs a create-array request and, on success, copies the RAID type and array index from the
	 * reply back into rio. The payload is five fixed bytes, then numMembers device indexes, then
	 * one path and target byte pair per member.
	 */
	public static int rioCreateArraySet(RioCreateRaidArrayClass rio){

	       // Local variables
        int result = 0;
        // allocate memory
        byte[] ioData = new byte[40];
        IOHeader ioHdr = new IOHeader();
 		// construct ioHdr
 		ioHdr.ControlCode = IOCTL_CMD_RIO_CREATE_ARRAY;
 		ioHdr.ControllerID = rio.cardIdx;
 		ioHdr.Length = 20;
 		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
 		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
 		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
 		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
 		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
 		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
 		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
 		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7

        ioData[0] = rio.raidType;
        ioData[1] = rio.arrayIdx;
        ioData[2] = rio.numMembers;
        ioData[3] = rio.controlParam;
        ioData[4] = rio.stripeSize;
        // With numMembers 2, the device indexes sit at 5 and 6 and the path/target pairs at 7-8
        // and 9-10. The last byte written is 4 + 3*numMembers, so at most 11 members fit in the
        // 40-byte buffer. memberList, pathid and targetid each need numMembers entries.
        for (int i = 0; i < rio.numMembers; i++) {
            ioData[5+i] = rio.memberList[i];
            ioData[5+rio.numMembers+i*2] = rio.pathid[i];
            ioData[5+rio.numMembers+i*2+1] = rio.targetid[i];
        }
        
        result = SiCommand(IOCTL_CMD_RIO_CREATE_ARRAY, ioHdr, ioData);

        // If we successfully created an array, fixup the following members based on output
        if (result != 0) {
            // The values read back from the reply are the ones used to address the rebuild-rate
            // call below.
            rio.raidType    = ioData[0];
            rio.arrayIdx    = ioData[1];
            // For RAID types 2 and 3, set the rebuild rate to 100
            if (rio.raidType == 2 || rio.raidType == 3 ) {
                // Its result is ignored, so a failed rate change does not turn a successful create
                // into a failure.
                rioRebuildRate(rio.cardIdx, rio.arrayIdx, (byte)100);
            }
        }
		
		return result;
	}
	
	/**
	 * Sends the array index and the device index as one byte each, so only the low byte of each
	 * goes out (256 becomes 0). Returns the driver result unchanged.
	 */
	public static int rioAddMember(int ctrlrId, int arrayIdx, int devIdx){
		
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_ADD_MEMBER;
		ioHdr.Length = 2;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		ioData[0] = (byte)arrayIdx;
		ioData[1] = (byte)devIdx;
		// call native method
		return SiCommand(IOCTL_CMD_RIO_ADD_MEMBER, ioHdr, ioData);
	}
	
	/**
	 * Same layout as rioAddMember, except that the second byte is the member slot within the array
	 * rather than a device index.
	 */
	public static int rioRemoveMember(int ctrlrId, int arrayIdx, int memIdx){
		
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_REMOVE_MEMBER;
		ioHdr.Length = 2;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		ioData[0] = (byte)arrayIdx;
		ioData[1] = (byte)memIdx;
		// call native method
		return SiCommand(IOCTL_CMD_RIO_REMOVE_MEMBER, ioHdr, ioData);
		
	}
	
	/**
	 * Reads up to two array descriptors in one request and builds a fresh RAIDArraySet for each.
	 * It also recomputes SystemSetting.arrayStateOk, which ends false if any member of a returned
	 * array has a state other than 1.
	 */
	public static ArrayList rioArrayInfo(int ctrlrId){
		int index = 0;
		// allocate memory
		byte[] ioData = new byte[100];
		IOHeader ioHdr = new IOHeader();
		ArrayList sets = new ArrayList();	
		//init temporary state before check real state
		SystemSetting.arrayStateOk = true;
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_ARRAY_INFO;
		ioHdr.Length = 88;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		convShortToByteArr((short)index, ioData, 0);
		convShortToByteArr((short)1, ioData, 2);
		// call native method
		if (0 == SiCommand(IOCTL_CMD_RIO_GET_ARRAY_INFO, ioHdr, ioData))
			return sets;
		// parse returned data
		while (index<2 && ioData[13+index*44]>0) {
			RAIDArraySet set = new RAIDArraySet(ctrlrId);
			RioArrayBlockClass arrayBlock = set.getArrayBlock();
			// The driver reports stripe size in 512-byte sectors; a raw 128, for example, becomes
			// 65536 bytes.
			arrayBlock.stripeSize = convByteArrToLong(ioData, 4+index*44) * 512;
			arrayBlock.arrayState = convByteArrToShort(ioData, 8+index*44);
			arrayBlock.flags = convByteArrToShort(ioData, 10+index*44);
			arrayBlock.arrayType = ioData[12+index*44];
			arrayBlock.numMembers = ioData[13+index*44];
			arrayBlock.arrayLoc = ioData[14+index*44];
			arrayBlock.pad = ioData[15+index*44];
			// array members
			arrayBlock.members = new RioArrayMemberClass[arrayBlock.numMembers];
			// Member records are 8 bytes each, starting 16 bytes into the descriptor. For
			// descriptor 1 and member 2, the state is read at 16 + 16 + 44 = 76.
			for (int j=0; j<arrayBlock.numMembers; j++) {
				arrayBlock.members[j] = new RioArrayMemberClass(arrayBlock);
				arrayBlock.members[j].memState = convByteArrToShort(ioData, 16+j*8+index*44);
				arrayBlock.members[j].memIdx = ioData[18+j*8+index*44];
				arrayBlock.members[j].DevIdx = ioData[19+j*8+index*44];
				arrayBlock.members[j].Percent = ioData[20+j*8+index*44];
				arrayBlock.members[j].RebuildRate = ioData[21+j*8+index*44];
				if (arrayBlock.members[j].memState != 1) {
					SystemSetting.arrayStateOk = false;
				}
			}
			sets.add(set);
			index++;
		}
		return sets;
	}
	
	/**
	 * Fills the identify block of set with the array's flag bytes and 256 identify words for
	 * arrayIdx. Returns 1 on success, or 0 when the driver fails, in which case the block is not
	 * touched.
	 */
	public static int rioArrayIdentify(int ctrlrId, int arrayIdx, RAIDArraySet set){
		// allocate memory
		byte[] ioData = new byte[520];
		IOHeader ioHdr = new IOHeader();
		RioIdentifyClass rio = set.getIdentify();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_IDENTIFY;
		ioHdr.Length = 516;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		ioData[0] = (byte)arrayIdx;
		// call native method
		if (0 == SiCommand(IOCTL_CMD_RIO_GET_IDENTIFY, ioHdr, ioData))
			return 0;
		// parse returned data
		rio.arrayIdx = (byte)arrayIdx;
		rio.arrayFlags = ioData[1];
		rio.pad0 = ioData[2];
		rio.pad1 = ioData[3];
		for (int j=0; j<256; j++) {
			// Words are masked to 0..65535 the same way as in getDeviceInfo.
			rio.IdentifyData[j] = (convByteArrToShort(ioData, 4+j*2))&0xFFFF;
		}
		return 1;
	}
	
	/**
	 * Asks for the card's spare drives and stores their count and device indexes through
	 * setSpareDev. Returns 1 on success, or 0 with the card unchanged.
	 */
	public static int rioSpareInfo(CardClass card){
		int ctrlrId = card.getCardIndex();
		int Count = 0;
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_SPARE_INFO;
		ioHdr.Length = 6;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// call native method
		if (0 == SiCommand(IOCTL_CMD_RIO_GET_SPARE_INFO, ioHdr, ioData))
			return 0;
		// parse returned data
		Count = convByteArrToShort(ioData, 0);
		int[] DevIdx = new int[Count];
		for (int i=0; i<Count; i++)
		{
			DevIdx[i] = ioData[2+i];
		}
		card.setSpareDev(Count, DevIdx);
		return 1;

	}
	
	/**
	 * Sends the array index and an enable byte under the RIO signature, even though its control
	 * code is a miniport one, and returns the driver result unchanged.
	 */
	public static int rioSpareEnable(int ctrlrId, int arrayIdx, byte Enable){	
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_MINIPORT_ENABLE_SPARE;
		ioHdr.Length = 2;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		ioData[0] = (byte)arrayIdx;
		ioData[1] = Enable;
		// call native method
		return SiCommand(IOCTL_CMD_MINIPORT_ENABLE_SPARE, ioHdr, ioData);

	}
	
	/**
	 * Sends only the array index and returns the raw SiCommand result; nothing the driver writes
	 * back into the buffer is read.
	 */
	public static int rioPollingStatus(int ctrlrId, int arrayIdx){
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_RIO_POLLING_STATUS;
		ioHdr.Length = 1;
		ioHdr.ControllerID = ctrlrId;
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		// construct data
		ioData[0] = (byte)arrayIdx;
		// call native method
		return SiCommand(IOCTL_CMD_RIO_POLLING_STATUS, ioHdr, ioData);

	}
	
	/**
	 * Returns the printable prefix of the driver's status reply for devIdx, or an empty string on
	 * failure. A driver type of raid, compared without regard to case, selects the RIO signature;
	 * any other type selects the SICS one.
	 */
	public static String smtGetDeviceStatus(CardClass card, int devIdx){
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		int ControllerID = card.getCardIndex();
		String val = "";
		
		// The driver type must not be null, because equalsIgnoreCase is called on it below.
		String DriverType = card.GetDriverType();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_SCSI_MINIPORT_RETURN_STATUS;
		ioHdr.ControllerID = ControllerID;
		ioHdr.Length = 1;
		// Only the low byte of devIdx is sent, so 257 addresses device 1.
		ioData[0] = (byte) (devIdx & 0xFF);
		if (DriverType.equalsIgnoreCase("raid")) {
			ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
			ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
			ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
			ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
			ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
			ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
			ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
			ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		}
		else {
			ioHdr.Signature_0 = 0x53;	// SICS_0	
			ioHdr.Signature_1 = 0x43;	// SICS_1	
			ioHdr.Signature_2 = 0x53;	// SICS_2	
			ioHdr.Signature_3 = 0x49;	// SICS_3	
			ioHdr.Signature_4 = 0x44;	// SICS_4	
			ioHdr.Signature_5 = 0x49;	// SICS_5	
			ioHdr.Signature_6 = 0x53;	// SICS_6	
			ioHdr.Signature_7 = 0x4B;	// SICS_7	
		}
		// call native method 
		if (0 != SiCommand(IOCTL_SCSI_MINIPORT_RETURN_STATUS, ioHdr, ioData))
		{
			int i;
			// Appends bytes from 0x20 to 0x7E and stops at the first other byte or at the end of
			// the 20-byte buffer; a reply of OK followed by 0 gives OK.
			for (i=0; i<20; i++)
			{
				if (ioData[i] < ' ' || ioData[i] >'~')
					break;
				val += new String(new byte[]{ioData[i]});
			}
		}
		else
			return "";
		return val;
	}
	
	/**
	 * Sends the same request as smtGetDeviceStatus, but first finds the card by index in the
	 * computer's card list. An unknown cardIdx returns an empty string without calling the driver.
	 */
	public static String smtGetRioStatus(int cardIdx, int devIdx){
		// allocate memory
		byte[] ioData = new byte[20];
		IOHeader ioHdr = new IOHeader();
		String val = "";		
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_SCSI_MINIPORT_RETURN_STATUS;
		ioHdr.ControllerID = cardIdx;
		ioHdr.Length = 1;
		ioData[0] = (byte) (devIdx & 0xFF);
		Computer cp = ObjectFactory.QueryComputer();
		ArrayList cards = cp.GetCards();
		CardClass card = null;
		for (int i=0; i<cards.size(); i++)
		{
			if (((CardClass)cards.get(i)).getCardIndex() == cardIdx)
			{
				card = (CardClass)cards.get(i);
				break;
			}
		}
		if (card == null) return val;
		// construct data
		if (card.GetDriverType().equalsIgnoreCase("raid")) {
			ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
			ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
			ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
			ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
			ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
			ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
			ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
			ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		}
		else {
			ioHdr.Signature_0 = 0x53;	// SICS_0	
			ioHdr.Signature_1 = 0x43;	// SICS_1	
			ioHdr.Signature_2 = 0x53;	// SICS_2	
			ioHdr.Signature_3 = 0x49;	// SICS_3	
			ioHdr.Signature_4 = 0x44;	// SICS_4	
			ioHdr.Signature_5 = 0x49;	// SICS_5	
			ioHdr.Signature_6 = 0x53;	// SICS_6	
			ioHdr.Signature_7 = 0x4B;	// SICS_7	
		}
		// call native method 
		if (0 != SiCommand(IOCTL_SCSI_MINIPORT_RETURN_STATUS, ioHdr, ioData))
		{
			int i;
			for (i=0; i<20; i++)
			{
				if (ioData[i] < ' ' || ioData[i] >'~')
					break;
				val += new String(new byte[]{ioData[i]});
			}
		}
		else
			return "";
		return val;
	}
	
	/**
	 * The payload is path, target, cache flags and read-cache bytes, followed by the device name
	 * as a zero-terminated string from offset 4. The header length stays 3 whatever the name
	 * length is.
	 */
	public static int doCacheControl(CacheControl control)
	{
		// allocate memory
		byte[] ioData = new byte[80];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.ControlCode = IOCTL_CMD_MINIPORT_CACHE_CONTROL;
		ioHdr.ControllerID = control.cardIdx;
		ioHdr.Length = 3;
		// construct data
		ioData[0] = control.PathId;
		ioData[1] = control.TargetId;
		ioData[2] = control.CacheFlags;
		ioData[3] = control.ReadCache;
		// DevName must be non-null and at most 75 characters long, so that the terminator at 4 +
		// length stays inside the 80-byte buffer.
		System.arraycopy(control.DevName.getBytes(), 0, ioData, 4, control.DevName.length());
		ioData[4+control.DevName.length()] = 0;
		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7

		return SiCommand(IOCTL_CMD_MINIPORT_CACHE_CONTROL, ioHdr, ioData);
	}
	
	/**
	 * Sends the array index and the device index as two bytes. Unlike the query wrappers, it does
	 * not set ioHdr.ControlCode; the code is passed only as the SiCommand argument.
	 */
	public static int rioRebuildMember(int cardIdx, int aryIdx, int devIdx) {
		// allocate memory
		byte[] ioData = new byte[2];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 2;
		// construct data
		ioData[0] = (byte)aryIdx;
		ioData[1] = (byte)devIdx;
		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		ioHdr.ControllerID = cardIdx;

		return SiCommand(IOCTL_CMD_RIO_REBUILD_MEMBER, ioHdr, ioData);
	}
	
	/**
	 * The payload is the device index followed by that device's path and target bytes; the driver
	 * result is returned unchanged.
	 */
	public static int rioCreateSpare(int cardIdx, int devIdx, byte pathId, byte targetId) {
		// allocate memory
		byte[] ioData = new byte[3];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 1;
		// construct data
		ioData[0] = (byte)devIdx;
		ioData[1] = pathId;
		ioData[2] = targetId;

		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		ioHdr.ControllerID = cardIdx;

		return SiCommand(IOCTL_CMD_RIO_CREATE_SPARE, ioHdr, ioData);
	}
	
	/**
	 * Sends only the device index byte and returns the raw driver result.
	 */
	public static int rioDeleteSpare(int cardIdx, int devIdx) {
		// allocate memory
		byte[] ioData = new byte[1];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 1;
		// construct data
		ioData[0] = (byte)devIdx;
		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		ioHdr.ControllerID = cardIdx;

		return SiCommand(IOCTL_CMD_RIO_DELETE_SPARE, ioHdr, ioData);
	}
	
	/**
	 * The array index comes first and the card index second; the location byte is sent as the
	 * second payload byte.
	 */
	public static int rioDeleteArray(int aryIdx, int cardIdx, byte locIdx) {
		// allocate memory
		byte[] ioData = new byte[2];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 1;
		// construct data
		ioData[0] = (byte)aryIdx;
		ioData[1] = locIdx;
		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		ioHdr.ControllerID = cardIdx;

		return SiCommand(IOCTL_CMD_RIO_DELETE_ARRAY, ioHdr, ioData);
	}
	
	/**
	 * Sets the rebuild rate of one array; rioCreateArraySet calls this with 100 for RAID types 2
	 * and 3.
	 */
	public static int rioRebuildRate(int cardIdx, int aryIdx, byte rate) {
		// allocate memory
		byte[] ioData = new byte[2];
		IOHeader ioHdr = new IOHeader();
		// construct ioHdr
		ioHdr.Length = 2;
		// construct data
		ioData[0] = (byte)aryIdx;
		ioData[1] = rate;
		// construct ioHdr
		ioHdr.Signature_0 = 0x43;	// CMD_VSD_0
		ioHdr.Signature_1 = 0x4D;	// CMD_VSD_1
		ioHdr.Signature_2 = 0x44;	// CMD_VSD_2
		ioHdr.Signature_3 = 0x5F;	// CMD_VSD_3
		ioHdr.Signature_4 = 0x52;	// CMD_VSD_4
		ioHdr.Signature_5 = 0x49;	// CMD_VSD_5 
		ioHdr.Signature_6 = 0x4F;	// CMD_VSD_6
		ioHdr.Signature_7 = 0x20;	// CMD_VSD_7
		ioHdr.ControllerID = cardIdx;

		return SiCommand(IOCTL_CMD_RIO_REBUILD_RATE, ioHdr, ioData);
	}
	/**
	 * The payload is the device name bytes with no terminator, then the mode byte, then the
	 * maximum-mode byte, and Length is the full payload size. For a 4-byte name, the mode goes at
	 * 4, the maximum mode at 5, and Length is 6.
	 */
	public static int SetModeAferReboot(String devName, int cardIdx, int mode, int maxmode) {
		// allocate memory
		byte[] name = devName.getBytes();
		byte[] ioData = new byte[name.length+2];
		IOHeader ioHdr = new IOHeader();
		// construct data
		System.arraycopy(name, 0, ioData, 0, name.length);
		ioData[name.length] = (byte) mode;
		ioData[name.length+1] = (byte) maxmode;
		// construct ioHdr
		ioHdr.Length = ioData.length;
		ioHdr.ControllerID = cardIdx;
		// construct data
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method 
		return SiCommand(IOCTL_CMD_MINIPORT_SET_DEVICE_MODE, ioHdr, ioData);
	}
	
	/**
	 * Sends a two-byte payload of the enable flag and the IO mask; the header length follows the
	 * buffer size.
	 */
	public static int GpioControl(int cardIdx, byte Enable, byte IoMask) {
		// allocate memory
		byte[] ioData = new byte[2];
		IOHeader ioHdr = new IOHeader();
		// construct data
		ioData[0] = Enable;
		ioData[1] = IoMask;
		// construct ioHdr
		ioHdr.Length = ioData.length;
		ioHdr.ControllerID = cardIdx;
		// construct data
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7
		// call native method 
		return SiCommand(IOCTL_CMD_MINIPORT_GPIO_CONTROL, ioHdr, ioData);
	}
	
	/**
	 * Sends the flag, data and transition bytes. When WriteFlag is 0, gpio then takes the driver's
	 * bytes at offsets 1 and 2. Returns 1 on success, or 0 with gpio unchanged.
	 */
	public static int GpioRW(int cardIdx, byte WriteFlag, GpioData gpio) {
		// allocate memory
		byte[] ioData = new byte[3];
		IOHeader ioHdr = new IOHeader();
		// construct data
		ioData[0] = WriteFlag;
		ioData[1] = gpio.Data;
		ioData[2] = gpio.Transition;
		// construct ioHdr
		ioHdr.Length = ioData.length;
		ioHdr.ControllerID = cardIdx;
		// construct data
		ioHdr.Signature_0 = 0x43;	// CMD_IDE_0
		ioHdr.Signature_1 = 0x4D;	// CMD_IDE_1
		ioHdr.Signature_2 = 0x44;	// CMD_IDE_2
		ioHdr.Signature_3 = 0x5F;	// CMD_IDE_3
		ioHdr.Signature_4 = 0x49;	// CMD_IDE_4
		ioHdr.Signature_5 = 0x44;	// CMD_IDE_5 
		ioHdr.Signature_6 = 0x45;	// CMD_IDE_6
		ioHdr.Signature_7 = 0x20;	// CMD_IDE_7

		// call native method 
		if (0 == SiCommand(IOCTL_CMD_MINIPORT_GPIO_RW, ioHdr, ioData))
			return 0;
		// parse
		if (WriteFlag == 0)
		{
			gpio.Data = ioData[1];
			gpio.Transition = ioData[2];
		}
		return 1;
	}
	
	/**
	 * Widens a byte without sign extension, so (byte)0xF0 gives 240 rather than -16.
	 */
	public static int unsignedByteToInt(byte b)
	{ 
		return b&0xff; 
	}
	
	/**
	 * Always takes the first byte, then appends following bytes while they are printable ASCII
	 * from 0x20 to 0x7E. A null array gives an empty string; an empty array throws when element 0
	 * is read.
	 */
	public static String convByteArrToStr(byte[] bArr) {
		if (bArr == null) return "";
		String v = new String(new byte[]{bArr[0]});
		int i;
		for (i=1; i<bArr.length; i++)
		{
			if (bArr[i] < ' ' || bArr[i] >'~')
				break;
			v += new String(new byte[]{bArr[i]});
		}
		return v;
	}
	
	/**
	 * Reads four little-endian bytes as an unsigned 32-bit value. The top byte is widened to long
	 * before its shift, so FF FF FF FF gives 4294967295 rather than a negative number.
	 */
	public static long convByteArrToLong(byte[] bArr, int Offset) {		
		long convInt = 0;
		convInt += unsignedByteToInt(bArr[Offset])<<(0*8);
		convInt += unsignedByteToInt(bArr[Offset+1])<<(1*8);
		convInt += unsignedByteToInt(bArr[Offset+2])<<(2*8);
		convInt += (long)unsignedByteToInt(bArr[Offset+3])<<(3*8);
			
		return convInt;
	}
	
	/**
	 * Same little-endian assembly, but in int arithmetic, so a top byte of 0x80 or more gives a
	 * negative value; FF FF FF FF gives -1.
	 */
	public static int convByteArrToInt(byte[] bArr, int Offset) {		
		int convInt = 0;
		convInt += unsignedByteToInt(bArr[Offset])<<(0*8);
		convInt += unsignedByteToInt(bArr[Offset+1])<<(1*8);
		convInt += unsignedByteToInt(bArr[Offset+2])<<(2*8);
		convInt += unsignedByteToInt(bArr[Offset+3])<<(3*8);
			
		return convInt;
	}
	
	/**
	 * The compound += narrows the result to short, so bytes 34 12 give 0x1234 and FF FF gives -1.
	 */
	public static short convByteArrToShort(byte[] bArr, int Offset) {		
		short convVal = 0;
		convVal += unsignedByteToInt(bArr[Offset])<<(0*8);
		convVal += unsignedByteToInt(bArr[Offset+1])<<(1*8);
		return convVal;
	}

	
	/**
	 * Writes the low byte, then the high byte, the inverse of convByteArrToShort; 0x0102 is stored
	 * as 02 01.
	 */
	public static void convShortToByteArr(short conValue, byte[] bArr, int Offset){
		bArr[Offset] = (byte)(conValue & 0xff);
		bArr[Offset+1] = (byte)(conValue>>8);
	}
	
	/**
	 * Dispatches a firmware command by its code to one wrapper and refreshes the cached model and
	 * UI only when the driver returns exactly 1. Event polling is stopped for the whole call and
	 * restarted on every normal exit, including the early returns.
	 */
	public void Execute(Command cmd){
		//stop events polling
		ObjectFactory.GetEventCollector().stop();
		
		int code = cmd.getCmd();
		// Every command reaching this method must be a FWCommand, and each branch casts its
		// parameter to the class that matches the code.
		FWCommand command = (FWCommand)cmd;
		
		RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();

		if(code == IOCTL_CMD_MINIPORT_ENABLE_SPARE){
			RioEnableSpareClass enableSpare = (RioEnableSpareClass) (command.getParam());
			if(rioSpareEnable(enableSpare.ctrllerIdx, enableSpare.arrayIdx, enableSpare.enableDisable)== 1)
			{
				updateArraySet(enableSpare.ctrllerIdx, enableSpare.arrayIdx, UICommand.UIUPDATE);
			}
		}
		else if (code == IOCTL_CMD_RIO_ADD_MEMBER) {
			RioAddMemberClass addMember = (RioAddMemberClass)(command.getParam());
			Computer computer = ObjectFactory.QueryComputer();

			ArrayList cards = computer.GetCards();
			// The card list is zero-based while cardIdx is one-based, hence the -1; updateDevice,
			// updateArraySet and updateCard use the same convention.
			CardClass card = (CardClass)cards.get(addMember.cardIdx-1);
			// Array data is read again from the driver here. arrayIdx must be below the number of
			// sets returned, or the get below throws.
			ArrayList arys = rioArrayInfo(addMember.cardIdx);
			if (arys.size() == 0) {
				ObjectFactory.GetEventCollector().restart();
				return;
			}
			RAIDArraySet array = (RAIDArraySet)(arys.get(addMember.arrayIdx));
			if (rioArrayIdentify(addMember.cardIdx, addMember.arrayIdx, array) != 1) {
				ObjectFactory.GetEventCollector().restart();
				return;
			}
			
			//add relationship
			ArrayList devs = card.GetDevices();
			boolean foundDev = false;
			DeviceClass d = null;
			ListIterator it = devs.listIterator();
			// Finds the card's cached device with the requested DeviceIndex; if there is none, the
			// driver is never asked to add it.
			while(it.hasNext()){
				d = (DeviceClass)it.next();
				if(d.DeviceIndex == addMember.devIdx){
					foundDev = true;
					break;
				}
			}
			if(foundDev){			
				if(rioAddMember(addMember.cardIdx, addMember.arrayIdx, addMember.devIdx) == 1)
				{
					// The association is recorded only after the driver accepts the member; the
					// array and card views are refreshed after it.
					rad.AddAssociation(array, d);
					updateArraySet(addMember.cardIdx, addMember.arrayIdx, UICommand.UIUPDATE);
					updateCard(addMember.cardIdx);
				}
			}
		}
		else if(code == IOCTL_CMD_RIO_REMOVE_MEMBER) {
			RioRemoveMemberClass removeMember = (RioRemoveMemberClass)(command.getParam());
			
			ArrayList arys = rioArrayInfo(removeMember.cardIdx);
			if (arys.size() == 0) {
				ObjectFactory.GetEventCollector().restart();
				return;
			}
			RAIDArraySet array = (RAIDArraySet)(arys.get(removeMember.arrayIdx));
			if(rioArrayIdentify(removeMember.cardIdx,removeMember.arrayIdx,array) != 1) {
				ObjectFactory.GetEventCollector().restart();
				return;
			}
			
			//remove relationship
			int devIdx = -1;
			// Maps the member slot to its device index using the array just read. If no member has
			// that slot, devIdx stays -1 and no device matches.
			RioArrayMemberClass [] members  =  array.getArrayBlock().members;
			for (int i=0; i<members.length; i++)
			{
				if(members[i].memIdx == removeMember.memIdx){
					devIdx = members[i].DevIdx;
					break;
				}
			}
			
			ArrayList devs = array.GetDevices();
			DeviceClass d = null;
			for(int j=0; j<devs.size(); j++)
			{
				if(devIdx == ((DeviceClass)devs.get(j)).DeviceIndex )
				{
					d = (DeviceClass)devs.get(j);
					break;
				}
			}
			if(rioRemoveMember(removeMember.cardIdx,removeMember.arrayIdx,removeMember.memIdx) == 1)
			{
				// a member whose disk is no longer on the card has no association to remove
				if (d != null)
					rad.RemoveAssociation(d);
				updateArraySet(removeMember.cardIdx, removeMember.arrayIdx, UICommand.UIUPDATE);
				updateCard(removeMember.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_CREATE_SPARE){
			RioAddSpareDriveClass  addSpare = (RioAddSpareDriveClass)(command.getParam());
			// A new spare changes only the card's spare list, so only the card view is refreshed.
			if(rioCreateSpare(addSpare.cardIdx, addSpare.devIdx, addSpare.PathId, addSpare.TargetId) == 1){
				updateCard(addSpare.cardIdx);
			}
			
		}
		else if(code == IOCTL_CMD_RIO_DELETE_SPARE){
			RioDelSpareDriveClass  delSpare = (RioDelSpareDriveClass)(command.getParam());
			if(rioDeleteSpare(delSpare.cardIdx, delSpare.devIdx) == 1){
				// The device is refreshed before updateCard runs, so its fields are current when
				// the spare marks are rewritten.
				updateDevice(delSpare.cardIdx, delSpare.devIdx, UICommand.UIUPDATE);
				updateCard(delSpare.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_CREATE_ARRAY){
			RioCreateRaidArrayClass createArray = (RioCreateRaidArrayClass)(command.getParam());

			// arrayIdx is recomputed as the position of the set whose first member is the first
			// requested device. If device 3 was requested first and its set is the second one
			// returned, arrayIdx becomes 1; with no match, the earlier value is kept.
			if(rioCreateArraySet(createArray) == 1)
			{
				ArrayList raids = rioArrayInfo(createArray.cardIdx);
				for (int i=0; i<raids.size(); i++)
				{
					RAIDArraySet raid = (RAIDArraySet)raids.get(i);
					if (createArray.memberList[0] == raid.getArrayBlock().members[0].DevIdx)
					{
						createArray.arrayIdx = (byte)i;
						break;
					}
				}
				updateArraySet(createArray.cardIdx, createArray.arrayIdx, UICommand.UIADD);
				updateCard(createArray.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_DELETE_ARRAY){
			RioDeleteArrayClass deleteArray = (RioDeleteArrayClass)(command.getParam());
			if(rioDeleteArray(deleteArray.arrayIdx, deleteArray.cardIdx, deleteArray.locIdx) == 1)
			{
				updateArraySet(deleteArray.cardIdx, deleteArray.arrayIdx, UICommand.UIREMOVE);
				// The driver moves the sets after it down one slot; their cached indexes follow, and
				// so do their disks' associations, which are kept under the index.
				ArrayList sets = ((CardClass)ObjectFactory.QueryComputer().GetCards().get(deleteArray.cardIdx-1)).GetRAIDSet();
				// QueryDevice runs before RemoveAssociation so that the same disks can be added
				// back after the refresh; a null result adds nothing back.
				for (int i=deleteArray.arrayIdx; i<sets.size(); i++)
				{
					RAIDArraySet set = (RAIDArraySet)sets.get(i);
					DeviceClass [] devs = rad.QueryDevice(set);
					rad.RemoveAssociation(set);
					updateArraySet(deleteArray.cardIdx, i, UICommand.UIUPDATE);
					for (int k=0; devs != null && k<devs.length; k++)
						rad.AddAssociation(set, devs[k]);
				}
				updateCard(deleteArray.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_REBUILD_RATE){
			RioRebuildRate rebuildRate = (RioRebuildRate)(command.getParam());
			if(rioRebuildRate(rebuildRate.cardIdx, rebuildRate.arrayIdx, rebuildRate.rate) == 1)
			{
				updateArraySet(rebuildRate.cardIdx, rebuildRate.arrayIdx, UICommand.UIUPDATE);
			}
		}
		else if(code == IOCTL_CMD_MINIPORT_SET_DEVICE_MODE){
			SetTransferMode s = (SetTransferMode)(command.getParam());
			// Its result is not checked, and nothing is refreshed afterwards.
			SetModeAferReboot(s.devName, s.cardIdx, s.mode, s.maxmode);
		}
		else if(code == IOCTL_CMD_MINIPORT_CACHE_CONTROL){
			CacheControl cache = (CacheControl)(command.getParam());
			// Only a result of exactly 1 triggers the device refresh.
			if (doCacheControl(cache) == 1) 
				updateDevice(cache.cardIdx, cache.DeviceIndex, UICommand.UIUPDATE);
		}
		//start events polling
		ObjectFactory.GetEventCollector().restart();
			
	}

	/**
	 * Applies one device change to the cached model and UI according to code. UIADD reads all
	 * device slots of the card from the driver and attaches devIdx to its channel; UIUPDATE reads
	 * every cached device again; UIREMOVE detaches the device. For codes other than UIADD, an
	 * unknown devIdx returns without effect.
	 */
	public static void updateDevice(int cardIdx, int devIdx, int code) {
		
		Messenger messenger = ObjectFactory.GetMessenger();
		Computer computer = ObjectFactory.QueryComputer();
		CardClass card = (CardClass)(computer.GetCards()).get(cardIdx-1);
		ArrayList chans = card.GetChannels();
		DeviceClass [] devices;

		if(code == UICommand.UIADD ){			
			// Slots are numbered across all channels, so a card with 2 channels of 2 targets each
			// yields devices 0 to 3; devIdx must fall in that range.
			int DevCount = card.TargetsPerChannel*card.ChannelCount;
			devices  = new DeviceClass[DevCount];
			for (int i=0; i<DevCount; i++)
			{
				devices[i] = new DeviceClass(i);
				devices[i].SetCard(card);
			}
			getDeviceInfo(cardIdx, devices);
			ObjectFactory.AddDevice(devices[devIdx]);
			// The device's PathId selects the channel from the card's channel list, so it must be
			// a valid list position.
			ChannelClass channel = (ChannelClass)(chans.get(devices[devIdx].PathId));
			channel.AddDeviceOnChannel(devices[devIdx]);
			messenger.SetupUI(UICommand.UIADD, new Object[]{new Long(channel.GetTag()), devices[devIdx]});
		}
		else{
			ArrayList devs = card.GetDevices();
			DeviceClass device = null;
			for (int i=0; i<devs.size(); i++)
			{
				if (((DeviceClass)devs.get(i)).DeviceIndex == devIdx)
				{
					device = (DeviceClass)devs.get(i);
					break;
				}
			}
			if (device == null) return;
			
			if (code == UICommand.UIUPDATE)
			{
				// All cached devices are passed to getDeviceInfo, so every one of them is read
				// again, not only devIdx.
				devices  = new DeviceClass[devs.size()];			
				for (int j=0; j<devs.size(); j++)
				{
					devices[j] = (DeviceClass)devs.get(j);
				}
				getDeviceInfo(cardIdx, devices);		
			}
			messenger.SetupUI(code, new Object[]{new Long(device.GetTag())});
			if (code == UICommand.UIREMOVE)
			{
				card.RemoveDeviceOnCard(device);
				ObjectFactory.RemoveEntity(device);
			}
		}
	}
	
	/**
	 * Merges one array set into the card cache. UIREMOVE drops the cached set and its associations
	 * without asking the driver. UIADD registers the freshly read set and associates its member
	 * devices. UIUPDATE copies the fresh data into the cached set only when it differs. Any code
	 * other than UIADD and UIREMOVE then raises a normal or warning event from the flag that
	 * rioArrayInfo just recomputed.
	 */
	public static void updateArraySet(int cardIdx, int aryIdx, int code) {
		
		Computer computer = ObjectFactory.QueryComputer();

		CardClass card = (CardClass)(computer.GetCards()).get(cardIdx-1);
		ArrayList arrays = card.GetRAIDSet();
		RAIDArraySet array = null;
		RAIDArraySet[] sets = null;

		//refresh relationship
		RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
		Messenger messenger = ObjectFactory.GetMessenger();

		if(code == UICommand.UIREMOVE){
			array = card.GetRAIDSet(aryIdx);
			card.RemoveRAIDArraySetOnCard(array);
			associate.RemoveAssociation(array);
			messenger.SetupUI(UICommand.UIREMOVE, new Object[]{new Long(array.GetTag())});
			ObjectFactory.RemoveEntity(array);
			return;
		}
		else {		
			ArrayList arys = rioArrayInfo(cardIdx);
			// An index beyond the sets the driver now reports, or a failed identify, ends the call
			// without touching the cache.
			if (arys.size() <= aryIdx)
				return;
			array = (RAIDArraySet)(arys.get(aryIdx));	
			if(rioArrayIdentify(cardIdx,aryIdx,array) != 1)
				return;
		}
		if (code == UICommand.UIADD)
		{
			ObjectFactory.AddArraySet(array);
			card.AddRAIDSetOnCard(aryIdx, array);
			ArrayList devices  = card.GetDevices();
			RioArrayMemberClass [] members  =  array.getArrayBlock().members;
			for (int k=0; k<members.length; k++)
			{
				// Each member's DevIdx is used directly as a position in the card's device list.
				associate.AddAssociation(array, (DeviceClass)devices.get(members[k].DevIdx));
			}
			messenger.SetupUI(UICommand.UIADD, new Object[]{new Long(card.GetTag()), array});
			return;
		}
		else if (code == UICommand.UIUPDATE)
		{
			RAIDArraySet uray = (RAIDArraySet)(arrays.get(aryIdx));	
			// The UI is notified only when the fresh data differs from the cached set and has been
			// copied into it.
			if (!uray.equals(array)){
				uray.assign(array);
				messenger.SetupUI(UICommand.UIUPDATE, new Object[]{new Long(uray.GetTag())});
			}
		}
		// The flag covers every array returned by the rioArrayInfo call above, not just aryIdx.
		if (SystemSetting.arrayStateOk){
			messenger.HandleEvent(EventCommand.SETNORMAL, null);
		 }else{
			 messenger.HandleEvent(EventCommand.SETWARNING, null);
		 }	

	}
	
	/**
	 * Rewrites the spare marks of every cached device on the card, then sends a UI update for each
	 * device and finally for the card. If the spare query fails, nothing is changed or sent.
	 */
	public static void updateCard(int cardIdx){		
		Computer computer = ObjectFactory.QueryComputer();
		CardClass card = (CardClass)(computer.GetCards()).get(cardIdx - 1);
		card.GetChannels();
		ArrayList devs = card.GetDevices();
		Messenger messenger = ObjectFactory.GetMessenger();

		if(rioSpareInfo(card) != 1){
			return;
		}
		DeviceClass [] devices  = new DeviceClass[devs.size()];			
		for (int j=0; j<devs.size(); j++)
		{
			devices[j] = (DeviceClass)devs.get(j);
			// All marks are cleared before the current spares are set, so a drive that is no
			// longer a spare loses its mark.
			devices[j].IsSpareEnable = false;
		}
	
		int [] spares  = card.SpareDevIdx;
		if (spares != null)
		{
			for (int s=0; s<spares.length; s++)
			{
				// Spare device indexes are used as positions in the device list; with spares {2},
				// only devices[2] is marked.
				devices[spares[s]].IsSpareEnable = true;
			}
		}	

		// Every device update is sent before the card's own update.
		for(int k=0; k<devs.size(); k++)
		{
			devices[k] = (DeviceClass)devs.get(k);
			messenger.SetupUI(UICommand.UIUPDATE, new Object[]{new Long(devices[k].GetTag())});
		}
		messenger.SetupUI(UICommand.UIUPDATE, new Object[]{new Long(card.GetTag())});
		
	}
}
