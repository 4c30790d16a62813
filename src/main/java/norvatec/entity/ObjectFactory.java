/*
 * Acts as the single entry point to the entity layer. Its static initializer builds the Computer
 * tree from firmware queries and fills a Hashtable that maps each entity's Long tag to the entity.
 * It also fetches the mail, event, handler and messenger singletons. Initialize, called from
 * StartEvent, attaches the firmware listener to every tagged entity, email and event listeners to
 * the mail and event entities, and a tray listener when not on Linux. checkDeviceAdded rebuilds
 * the tree when the controller count changes. The other methods look up entities by tag, attach or
 * detach listeners and read the properties file.
 */
package norvatec.entity;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import norvatec.cp.EmailHandler;
import norvatec.cp.EventHandler;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.GpioData;
import norvatec.cp.SystemSetting;
import norvatec.cp.TrayIconHandler;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;
import norvatec.ui.HardwareTree;
import norvatec.ui.SIIContentAreaPanel;
import norvatec.ui.SIISprintf;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	Class: ObjectFactory
//
///////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	It acts as a doorway to the entity part, it's only entrance.  It does have a "theComputer".
//
///////////////////////////////////////////////////////////////////////////////////////////////////////////
public class ObjectFactory
{
	/**
	 * Loaded during class initialization, so a missing bundle makes the class fail to load.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("norvatec.resources.norvatec_lang");

	/**
	 * Key is an entity's tag boxed as Long, value the SiIEntity; each entity's AddToTable writes
	 * into it.
	 */
	private static Hashtable 		Objects;
	private static Computer			theComputer;
	private static MailEntity		mail;
	private static EventEntity		event;
	private static FirmwareHandler	FWHandler;
	private static EmailHandler		EMLHandler;
	private static EventHandler		EVTHandler;
	private static Messenger		theMessenger;
	private static EventCollector	collector;
	private static TrayIconHandler	TrayHandler;

/////////////////////////////////////////////////////////////////
// System Settings
/////////////////////////////////////////////////////////////////
	private static Properties SystemSettings = null;
	// The config file location
	private static String SystemConfigFile = null;

	static{  
			// Must exist before CreateComputer runs, because CreateCard, CreateChannel and
			// CreateDevice all add entries here. SystemConfigFile's null initializer is declared
			// above this block and runs first, so the path that CreateComputer sets is kept.
			Objects		= new Hashtable();
			
			theComputer	= CreateComputer();

			mail 		= MailEntity.getInstance();
			event 		= EventEntity.getInstance();
			FWHandler 	= FirmwareHandler.getInstance();
			EMLHandler 	= EmailHandler.getInstance();
			EVTHandler	= EventHandler.getInstance();
			theMessenger = Messenger.getInstance();
			collector = new EventCollector();
	}

	public static void Initialize() 
	{
		//	1.	Register the FirmwareHandler listener with every entity.
		//	2.	Add EmailHandler listener
		//	3.	Add EventHandler listener
		//	4.	Add TrayIconHandler listener
		//
		Register(0, "FW", FWHandler.GetListener());

		mail.AddMailListener(EMLHandler.GetListener());
		event.AddMailListener(EMLHandler.GetListener());
		event.AddEventListener(EVTHandler.GetListener());

		//bypassed tray icon for Linux
		if (!SystemSetting.LinuxOS)
		{
			TrayHandler = TrayIconHandler.getInstance();
			event.AddTrayIconListener(TrayHandler.GetListener());
		}
		else
		{
			System.out.println("bypassing tray creation");
		}

	}

/////////////////////////////////////////////
// System Settings
/////////////////////////////////////////////

	// Loads all config settings
	private static void ResetSystemSettings()
	{
		// Only reached from GetSystemSettings, which creates SystemSettings first. If the file
		// cannot be opened, the settings stay empty, so the next GetSystemSettings call tries
		// again.
		FileInputStream Instream = null;
		if (SystemConfigFile == null) {
			SystemConfigFile = SystemSetting.ConfigFile;
		}

		SystemSettings.clear();

		try {
			Instream = new FileInputStream(SystemConfigFile);
		} catch (FileNotFoundException fe) {
			System.err.println("Unable to open file: " + SystemConfigFile);
			return;
		}

		try {
			SystemSettings.load(Instream);
			Instream.close();
		} catch (IOException ioe) {			
			System.err.println("Error occured for reading norvatec setting properties from file " + SystemConfigFile);
			return;
		}
	}

	// Queries all the config settings
	public static Properties GetSystemSettings()
	{
		// Returns the shared Properties object itself, so changes made by one caller are seen by
		// all. An empty result reloads the file on every call.
		if (SystemSettings == null) {
			SystemSettings = new Properties();
		}

		// Initialize settings file information if not already done so
		if (SystemSettings.isEmpty()) {
			ResetSystemSettings();
		}

		return SystemSettings;
	}

	public static Messenger GetMessenger()
    {
		return theMessenger;
	}

	public static MailEntity GetMailEntity() 
	{
	    return mail;
	}

	public static EventEntity GetEventEntity() 
	{
	    return event;
	}

	/**
	 * Falls back to the no-argument Computer when the host name cannot be resolved. It reads the
	 * GUI version from the Major_Version and Minor_Version keys straight from the file, without
	 * going through SystemSettings.
	 */
	public static Computer CreateComputer()
	{
		Computer computer;

		if (SystemConfigFile == null) {
			SystemConfigFile = SystemSetting.ConfigFile;
		}

		try {
			computer = new Computer(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException uhe){
			computer = new Computer();
			System.err.println("UnknowHost Exception.");
		} catch (SecurityException se) {
			computer = new Computer();
			System.err.println("Security Exception.");
		}
		
		computer.SetOSName(FirmwareHandler.GetOSName());
		computer.SetOSVerion(System.getProperty("os.version"));
				
		//Load system properties file
		File settingsFile;
		settingsFile = new File(SystemConfigFile);
		FileInputStream fis;
		try {
			fis = new FileInputStream(settingsFile);
			Properties prop = new Properties();
			prop.load(fis);
			fis.close();
			computer.SetGUIVersion(prop.getProperty("Major_Version"), prop.getProperty("Minor_Version"));
		} catch (FileNotFoundException fe) {
			System.err.println("Configuration file norvatec.properties was not found.");
		} catch (IOException ioe) {
			System.err.println("IOException occurred during loading system properties.");
		}
		
		int count = FirmwareHandler.getCntrlsCount();
		if (count >= 1)
		{
			// Controllers are numbered from 1; a count of 0 adds no cards.
			for (int i = 1; i <= count; i ++)
			{
				CardClass card = CreateCard(i);
				if (card != null)
					computer.AddCardOnBoard(card);
			}
		}

		computer.AddToTable(Objects);
		return computer;
	}

    	//Check whether the number of controllers changed -- if it did not,
		//nothing is done
	public static void checkDeviceAdded(){ 
    
        // Only the count is compared: 2 controllers before and 2 after leaves the tree untouched.
        int count = FirmwareHandler.getCntrlsCount();
		
		//controller count changed: rebuild everything
		if(count != theComputer.GetCards().size()){  
			
 			// The cards, the table and the associations are all cleared first, because CreateCard
 			// adds fresh entries to each of them.
 			theComputer.clearCards();
 			Objects.clear();
            RioArrayAssociateDevice.getInstance().clearAssociations();
            
			for (int i = 1; i <= count; i ++)
    		{
    			CardClass card = CreateCard(i);
    			if (card != null)
    				theComputer.AddCardOnBoard(card);
    		}
			
            theComputer.AddToTable(Objects);
			// Rebuilt entities start with no listeners, so the firmware listener is attached again
			// before the GUI refresh.
			Register(0, "FW", FWHandler.GetListener());
            
            // Refresh the GUI
            HardwareTree.getInstance().refresh();
            SIIContentAreaPanel.getInstance().refresh();
		}		
	}

	/**
	 * The order matters. getCtrlrInfo fills ChannelCount and TargetsPerChannel, which size the
	 * channel and device arrays. Empty, tagged objects are then handed to the firmware to fill.
	 * Each device's PathId must index a channel, and each array member's DevIdx and each spare
	 * index must index the device array.
	 */
	private static CardClass CreateCard(int idxCard)
	{
		CardClass card = new CardClass(idxCard);
		ChannelClass channels[] = null;
		DeviceClass devices[] = null;
		RAIDArraySet sets[] = null;
    // GPIO byte built up while scanning. For example, device slots on channels 0 and 1 give 0xf0 |
    // 0x01 | 0x02 = 0xf3. A member with memState 2 on channel 1 then clears bit 5: 0xf3 & ~0x20 =
    // 0xd3.
    int gpioData = 0xf0;
    
		FirmwareHandler.getDriverVersion(idxCard, card.DriverVersion);
		FirmwareHandler.getCtrlrInfo(idxCard, card);
    FirmwareHandler.GpioControl(idxCard, (byte)1, (byte)-1);

		channels = new ChannelClass[card.ChannelCount];
		int jj, ii;
		for (jj = 0; jj < card.ChannelCount; jj ++)
			channels[jj] = CreateChannel(jj);
		FirmwareHandler.getChannelInfo(idxCard, channels);

		// For example, 4 channels with 2 targets each give 8 device slots, indexed 0 to 7.
		int DevCount = card.TargetsPerChannel * card.ChannelCount;
		devices = new DeviceClass[DevCount];
		for (ii = 0; ii < DevCount; ii ++)
		{
			devices[ii] = CreateDevice(ii);
		}
		FirmwareHandler.getDeviceInfo(idxCard, devices);

    int chan;
		for (jj = 0; jj < DevCount; jj ++)
		{
			devices[jj].ControllerId = card.getCardIndex();
			devices[jj].card = card;
			chan = devices[jj].PathId;
			channels[chan].AddDeviceOnChannel(devices[jj]);
      // Update the GPIO
      gpioData |= (1 << chan);
		}
		for (jj = 0; jj < card.ChannelCount; jj ++)
			card.AddChannelOnCard(channels[jj]);

		FirmwareHandler.getRioDriverVersion(idxCard, card.getVersion());

		// An array's position jj in the firmware list is the index passed to rioArrayIdentify.
		ArrayList arys = FirmwareHandler.rioArrayInfo(idxCard);
		if (arys.size() > 0) {
			sets = new RAIDArraySet[arys.size()];
			for (ii = 0; ii < sets.length; ii ++) {
				sets[ii] = (RAIDArraySet)arys.get(ii);
			}
			
			RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
			for (jj = 0; jj < sets.length; jj ++) {
				sets[jj].AddToTable(Objects);
				FirmwareHandler.rioArrayIdentify(idxCard, jj, sets[jj]);
				card.AddRAIDSetOnCard(sets[jj]);
				RioArrayMemberClass members[] = sets[jj].getArrayBlock().members;
				for (ii = 0; ii < members.length; ii ++) {
					// Links each member to the device slot its DevIdx names, so RAIDArraySet and
					// device lookups in RioArrayAssociateDevice can find each other.
					associate.AddAssociation(sets[jj], devices[members[ii].DevIdx]);
          if (members[ii].memState == 2) {
              // Update the GPIO
              chan = devices[members[ii].DevIdx].PathId;
              gpioData &= ~(1 << (chan + 4));
          }
				}
			}
		} 

		// Fills card.SpareDevIdx; each index it holds marks that device slot as a spare.
		FirmwareHandler.rioSpareInfo(card);
		int[] spares = card.SpareDevIdx;
		if (spares != null) {
			for (ii = 0; ii < spares.length; ii ++) {
				devices[spares[ii]].IsSpareEnable = true;
			}
		}

		card.AddToTable(Objects);
    // Update the GPIO
    GpioData gpioStruct = new GpioData();
    // The cast keeps the low 8 bits, which hold every bit set above for channels 0 to 3.
    gpioStruct.Data = (byte)gpioData;
    FirmwareHandler.GpioRW(idxCard, (byte)1, gpioStruct);
		
		return card;
	}
	
	private static ChannelClass CreateChannel(int idxChan)
	{
		ChannelClass channel = new ChannelClass(idxChan);

		channel.AddToTable(Objects);
		return channel;
	}

	private static DeviceClass CreateDevice(int idxDev)
	{
		DeviceClass device = new DeviceClass(idxDev);
		
		device.AddToTable(Objects);
		return device;
	}

	private static RAIDArraySet CreateArraySet(int ctrllerId)
	{
		RAIDArraySet set = new RAIDArraySet(ctrllerId);
		
		set.AddToTable(Objects);
		return set;
	}

    // Add a device
    public static void AddDevice(DeviceClass dev)
    {
		dev.AddToTable(Objects);
        dev.AddFWListener(FirmwareHandler.getInstance().GetListener());
    }

    // Add an array
    public static void AddArraySet(RAIDArraySet array)
    {
		array.AddToTable(Objects);
        array.AddFWListener(FirmwareHandler.getInstance().GetListener());
    }

    // Remove a device or array
    public static void RemoveEntity(SiIEntity entity)
    {
        Objects.remove(new Long(entity.GetTag()));
        entity.RemoveFWListener(FirmwareHandler.getInstance().GetListener());
    }

	private static boolean isMasterPresent(int Flags)
	{
		return ((Flags & 0x01) != 0);
	}

	private static boolean isSlavePresent(int Flags)
	{
		return ((Flags & 0x02) != 0);
	}

	public static Computer QueryComputer() 
	{
	    return theComputer;
	}

	public static SiIEntity QueryEntity(long tag)
	{
	    // Hashtable.get returns null for an unknown tag.
	    return (SiIEntity)Objects.get(new Long(tag));
	}

	public static FirmwareHandler GetFWHandler()
	{
		return FWHandler;
	}

	public static EmailHandler GetMailHandler()
	{
		return EMLHandler;
	}

	public static EventHandler GetEventHandler()
	{
		return EVTHandler;
	}

	public static EventCollector GetEventCollector()
	{
		return collector;
	}

//
// This function register from "ObjectFactory" level. It registers to only
//	the corresponding SiI objects according to the specified listener type, "ObjType". 
// There are three types of listener so far: 
// 	1) "FW"	registers the corresponding object to one of the "FWHandler".
//  2) "UI" registers the corresponding object to norvatec "GUI" level.
// 	3) "EVENT" registers the corresponding object to event table.
//
	public static void Register(long ObjTag, String ObjType, PropertyChangeListener MyListener)
	{
		if (ObjType == null) return;
		if (MyListener == null) return;
		if (Objects.size() == 0) return;

		if (ObjType.equals("FW"))
		{
			// Works on a snapshot of the values, so the loop iterates over an array instead of the
			// live table.
			Object[] entities = Objects.values().toArray();
			
			for (int i = 0; i < entities.length; i ++)
				((SiIEntity)entities[i]).AddFWListener(MyListener);
			
			return;
		}
		if (ObjType.equals("UI"))
		{
			SiIEntity entity = (SiIEntity)Objects.get(new Long(ObjTag));
			entity.AddUIListener(MyListener);
		}
		else if(ObjType.equals("EVENT"))
		{
			event.AddEventTableListener(MyListener);
		}
	}

//
// This function reverses the work of Register()
//
	public static void UnRegister(long ObjTag, PropertyChangeListener MyListener)
	{
		if (MyListener == null) return;
		if (Objects.size() == 0) return;
		if (ObjTag < 0) return;

		SiIEntity entity = (SiIEntity)Objects.get(new Long(ObjTag));
		entity.RemoveUIListener(MyListener);
	}

	public static void StartEvent()
	{
		EventStructure event = new EventStructure();
		
		event.Severity = EventCommand.INFORMATIONLEVEL;
		event.Time = System.currentTimeMillis();
		event.Description = getString("NORVATEC_START_MESSAGE");

		// Initialize
		ObjectFactory.Initialize(); 
		theMessenger.HandleEvent(EventCommand.SENDNOTIFICATION, event);
	}

	public static String GetConfiguration()
	{
		// The date prints as year.month.day, then "at", then hour:minute:second on a 24-hour
		// clock.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd 'at' HH:mm:ss");
		
		return SIISprintf.sprintf("SATARaid Configuration Information.            %s\n\n\n%s", new Object[]{formatter.format(new Date(System.currentTimeMillis())), theComputer.GetConfiguration()});
	}	

	public static String getString(String key) {		
		// Returned when the key is missing, after a message is logged.
		String value = "*****";
		try {
			value = bundle.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("java.util.MissingResourceException: Couldn't find value for: " + key);
		}
		return value;
	}
}
