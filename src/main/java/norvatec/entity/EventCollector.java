/*
 * Periodically gathers driver events from every adapter in the computer, turns each one into a
 * localized, readable notification and hands it to the messenger. A Swing timer built in the
 * constructor calls run(). run() first collects the events of all adapters into one vector and
 * polls the status of some RAID sets. It then matches each event's GUID against a fixed set of
 * identifiers. Each matched branch asks FirmwareHandler to refresh the affected array set or
 * device, picks a format string and parameter list, and sets the severity; the description is then
 * formatted and sent. start(), stop(), setDelay() and restart() control the timer through the
 * shared IsStopped flag, and start() does nothing once that flag is set.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Timer;

import norvatec.cp.EventGUID;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;
import norvatec.mp.UICommand;
import norvatec.ui.SIISprintf;

public class EventCollector
{
	/**
	 * Identifiers compared against each collected event's GUID in run(); the first one that
	 * matches decides how the event's data bytes are read.
	 */
	private static final EventGUID RAID_MEMBER_DROPPED_EVENT		=new EventGUID(0x4b705bf7, 0x2a71, 0x47ce, 0xb0, 0x26, 0x76, 0x26, 0x3a, 0xda, 0x87, 0x17);
	private static final EventGUID RAID_MEMBER_ERROR_EVENT			=new EventGUID(0xf91bdb3d, 0x42a6, 0x4ce2, 0x91, 0x6b, 0xfa, 0xd3, 0x66, 0x2d, 0xac, 0x0e);
	private static final EventGUID RAID_MEMBER_REMOVED_EVENT		=new EventGUID(0x38d93923, 0xfa17, 0x417e, 0x9b, 0xee, 0xdc, 0x6c, 0xcf, 0x4a, 0x40, 0x44);
	private static final EventGUID RAID_MEMBER_ADDED_EVENT			=new EventGUID(0xd86da798, 0x3d7c, 0x4507, 0x85, 0x9b, 0x96, 0xb4, 0xf1, 0x13, 0x7b, 0x79);
	private static final EventGUID RAID_REBUILD_EVENT				=new EventGUID(0x6060575f, 0x4812, 0x476e, 0xae, 0x55, 0xd5, 0x5f, 0x42, 0x36, 0xa6, 0xdc);
	private static final EventGUID RAID_HOT_SPARE_EVENT				=new EventGUID(0xb3f80651, 0xdd10, 0x4e5a, 0x9c, 0xcd, 0x32, 0x89, 0x80, 0x43, 0x5e, 0x0f);
	private static final EventGUID NEW_DEVICE_EVENTGUID				=new EventGUID(0x392545eb, 0xc108, 0x46c5, 0xa4, 0x5f, 0xab, 0xbb, 0xec, 0xdc, 0xa7, 0x62);
	private static final EventGUID DELETED_DEVICE_EVENTGUID			=new EventGUID(0x90e49a68, 0x52c8, 0x47a9, 0xb5, 0x0b, 0x4d, 0x2c, 0x6f, 0xa9, 0x4b, 0x4b);
	private static final EventGUID DEVICE_CHANGED_EVENTGUID			=new EventGUID(0x629096c0, 0xffb7, 0x4998, 0x8d, 0xfa, 0x4c, 0x39, 0x23, 0xdb, 0xbe, 0xdc);
	private static final EventGUID ULTRAMODE_EVENTGUID				=new EventGUID(0x650cc120, 0x94b0, 0x46ef, 0x9c, 0x61, 0x05, 0x20, 0x19, 0x9e, 0x32, 0x32);
	private static final EventGUID ARRAYBUS_RESETED_EVENTGUID		=new EventGUID(0x412edc53, 0x66fd, 0x4a6a, 0x92, 0x8a, 0x22, 0xda, 0xc8, 0x8b, 0x1b, 0x23);
	private static final EventGUID ARRAY_CREATED_EVENTGUID			=new EventGUID(0x4b658109, 0x9168, 0x4390, 0x83, 0x8c, 0x9f, 0x86, 0xe8, 0x62, 0x51, 0xe3);
	private static final EventGUID ARRAY_DELETED_EVENTGUID			=new EventGUID(0x86b0e6fa, 0xe61f, 0x40db, 0xae, 0x42, 0x21, 0x82, 0x23, 0x45, 0x1d, 0x2b);
	
	/**
	 * Localized status texts indexed by an unsigned status byte. The array holds 22 loaded
	 * strings, ten empty strings and five more loaded strings, so 37 entries with indices 0 to 36.
	 * run() sends any value above 35 to index 36, and values 22 to 31 give an empty text.
	 */
	private static String[] Log_EventStatus;
	static
	{
		Log_EventStatus	=new String [] {ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS1"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS2"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS3"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS4"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS5"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS6"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS7"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS8"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS9"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS10"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS11"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS12"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS13"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS14"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS15"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS16"), 
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS17"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS18"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS19"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS20"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS21"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS22"),
				"","","","","","","","","","",
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS23"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS24"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS25"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS26"),
				ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS27")};
	}
	
	/**
	 * Error type texts, indexed directly by cData[2] in the member-dropped branch, so that byte
	 * must be 0 to 2.
	 */
	private static String[] Log_EventErrorType	=new String [] {
			ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE1"),
			ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE2"),
			ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE3")};
	
	/**
	 * Four location texts used to label a device. Each branch of run() indexes this array with a
	 * raw data byte, so that byte must be 0 to 3 for the lookup to succeed.
	 */
	private static String[] pSetSet_RaidLocation	=new String[] 
			{ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION1"),
			ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION2"),
			ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION3"),
			ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION4")};
	
	/**
	 * Localized format strings passed to SIISprintf.sprintf. The parameters each branch of run()
	 * builds must be in the order of the placeholders in the entry it picks here. The Log_Format_*
	 * constants below are positions in this array, so inserting or reordering an entry means
	 * renumbering them.
	 */
	private final String[] Log_Format={
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT1"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT2"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT3"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT4"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT5"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT6"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT7"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT8"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT9"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT10"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT11"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT12"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT13"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT14"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT15"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT16"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT17"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT18"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT19"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT20"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT21"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT22"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT23"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT24"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT25"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT26"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT27"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT28"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT29"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT30")};
	
	/**
	 * Positions in Log_Format, one per kind of message, running 0 to 29 to match its 30 entries.
	 * The rebuild constants are not numbered in suffix order: suffix 5 is 4, suffix 0 is 5 and
	 * suffix 1 is 6.
	 */
	private final int Log_Format_RAID_MEMBER_DROPPED_EVENT =0;
	private final int Log_Format_RAID_MEMBER_ERROR_EVENT =1;
	private final int Log_Format_RAID_MEMBER_REMOVED_EVENT =2;
	private final int Log_Format_RAID_MEMBER_ADDED_EVENT =3;
	private final int Log_Format_RAID_REBUILD_EVENT5 =4;
	private final int Log_Format_RAID_REBUILD_EVENT0 =5;
	private final int Log_Format_RAID_REBUILD_EVENT1 =6;
	private final int Log_Format_Unknown =7;
	private final int Log_Format_NewDeviceEventGUID =8;
	private final int Log_Format_DeletedDeviceEventGUID =9;
	private final int Log_Format_DeviceChangedEventGUID =10;
	private final int Log_Format_UltraModeEventGUID =11;
	private final int Log_Format_ArrayBusResetedEventGUID =12;
	private final int Log_Format_RIO_K_MEM_ERR_PORT =13;
	private final int Log_Format_RIO_K_MEM_ERR_SCSI =14;
	private final int Log_Format_RIO_K_BBR_RPLC_ATTEMPT =15;
	private final int Log_Format_RIO_K_BBR_RPLC_FAILED =16;
	private final int Log_Format_RIO_K_BBR_RPLC_SUCCESS =17;
	private final int Log_Format_RIO_K_BBR_FLAG_ATTEMPT =18;
	private final int Log_Format_RIO_K_BBR_FLAG_FAILED =19;
	private final int Log_Format_RIO_K_BBR_FLAG_SUCCESS =20;
	private final int Log_Format_RIO_K_BBR_Default =21;
	private final int Log_Format_RIO_K_Default =22;
	private final int Log_Format_RIO_K_SPARE_CODE_CREATE =23;
	private final int Log_Format_RIO_K_SPARE_CODE_DELETE =24;
	private final int Log_Format_RIO_K_SPARE_CODE_ADDED_SET =25;
	private final int Log_Format_RIO_K_SPARE_CODE_TO_SMALL =26;
	private final int Log_Format_RIO_K_SPARE_Default =27;
	private final int Log_Format_ARRAY_CREATED =28;
	private final int Log_Format_ARRAY_DELETED =29;
	
	/**
	 * Sense key texts, 17 entries with indices 0 to 16. run() sends any unsigned sense key above
	 * 15 to the last entry, so a byte of 0x20 shows index 16.
	 */
	private final String[] Log_EventSenseKey={
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY1"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY2"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY3"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY4"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY5"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY6"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY7"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY8"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY9"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY10"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY11"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY12"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY13"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY14"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY15"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY16"),
			ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY17")};
	
	/**
	 * Array type names indexed by a one-based type byte, so a byte of 1 selects the first entry
	 * and 3 the last.
	 */
	private static String[] ArrayType={
			ObjectFactory.getString("EVENT_ARRAY_TYPE1"),
			ObjectFactory.getString("EVENT_ARRAY_TYPE2"),
			ObjectFactory.getString("EVENT_ARRAY_TYPE3")};
	
	/**
	 * A Swing timer fires its listener on the event dispatch thread, so run() and the UI updates
	 * it triggers happen on that thread.
	 */
	private javax.swing.Timer timer;
	/**
	 * Delay in milliseconds used only when the configured interval is not positive; in that case
	 * the timer is created already marked stopped.
	 */
	private final int DefaultInterval=20000;
	/**
	 * Shared by start(), stop(), setDelay() and restart(). While it is true, start() does nothing,
	 * so only restart() or a positive setDelay() can start the timer.
	 */
	private boolean IsStopped=false;
	private Messenger messenger;
	
	/**
	 * Reads the polling interval from the system settings, converts it to milliseconds and builds
	 * the timer without starting it; starting is left to start() or restart().
	 */
	public EventCollector()
	{
		messenger=ObjectFactory.GetMessenger();
		Properties Prop = SystemSetting.GetSystemSetting();
		// The setting is in seconds and defaults to "5". An empty value, "0" or a value that is
		// not a number is also treated as 5.
		String value = Prop.getProperty("event_time_interval","5");
		if(value.length()==0||value.equals("0"))
			value="5";
		int Interval;
		try
		{
			// Seconds become milliseconds, so a setting of "10" gives 10000. A setting as large as
			// "3000000" overflows int when multiplied and comes out negative.
			Interval  = Integer.parseInt(value)*1000;
		}
		catch(NumberFormatException ne)
		{
			Interval  = 5000;
		}
		// A negative result, such as -3000 from "-3", is clamped to 0, which selects the disabled
		// path below.
		if (Interval < 0) 
			Interval = 0;
		if(Interval>0)
		{
			timer=new javax.swing.Timer(Interval,new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					run();
				}
			});
		}
		else
		{
			
			// Without a positive interval the timer still gets the 20 second default, and
			// restart() will run it at that rate. IsStopped is set, so start() leaves it idle.
			timer=new javax.swing.Timer(DefaultInterval,new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					run();
				}
			});
			IsStopped=true;
		}
		// Coalescing merges ticks that pile up while run() is still busy into a single call
		// instead of queuing each one.
		timer.setCoalesce(true);
	}
	
	/**
	 * Starts polling only if the collector has not been marked stopped, either by the
	 * constructor's disabled path or by stop().
	 */
	public void start()
	{
		if(!IsStopped)
		{
			IsStopped=false;
			timer.start();
		}
	}
	
	/**
	 * One polling pass in two phases. First every adapter is asked for its pending driver events
	 * and some RAID sets are polled. Then each collected event is decoded, described and sent as a
	 * notification. format, params and status are reused across events and overwritten by each
	 * branch.
	 */
	public void run()
	{
		
		int adaptercount,i;

		byte[] cData;
		String format=null;
		String status=null;
		String cdbText=null;
		Object[] params=null;
		CardClass card;
		Computer computer;
		ArrayList cards;
		byte deviceNum;
		String modelName;
		RioArrayBlockClass block;
		int count;
		RAIDArraySet array;
		ArrayList sets;
		Vector events;
		EventStructure event;
		
		computer = ObjectFactory.QueryComputer();
		cards = computer.GetCards();
		adaptercount = cards.size();
		// A fresh vector for each pass. It is handed to FirmwareHandler.getDriverEvents for each
		// adapter and read afterwards, so the events of all adapters are handled together in the
		// second phase.
		events = new Vector();

		// Adapters are numbered from 1 for FirmwareHandler while the list is indexed from 0, hence
		// cards.get(i-1).
		for(i=1;i<=adaptercount;i++)
		{
			card = (CardClass) cards.get(i-1);
			FirmwareHandler.getDriverEvents(i, events);
			// RAID set polling is done only for cards whose DriverType is nonzero; driver events
			// are still collected for every card.
			if(card.DriverType!=0)
			{
				sets=card.GetRAIDSet();
				count=sets.size();
				for(int j=0;j<count;j++)
				{
					array=(RAIDArraySet)sets.get(j);
					block = array.getArrayBlock();
					// Only arrays whose block reports type 2 or 3 are polled.
					if(block.arrayType==2||block.arrayType==3)
					{
						int result = FirmwareHandler.rioPollingStatus(i,array.getArrayIndex());
						// A poll result of 0 produces an extra informational notification. It
						// names the adapter by its 1-based number i and the set by its 0-based
						// position j, so the third set of the second adapter reads as adapter 2,
						// set 2.
						if(result==0)
						{
							EventStructure pevent=new EventStructure();
							pevent.Time=System.currentTimeMillis();
							pevent.Severity=EventCommand.INFORMATIONLEVEL;
							pevent.Description=SIISprintf.sprintf(
									ObjectFactory.getString("EVENT_COLLECTOR_POLLING_FORMAT"),new Object[]{new Integer(i),new Integer(j),
									ObjectFactory.getString("EVENT_COLLECTOR_POLLING_WRONG_MESSAGE")});
							messenger.HandleEvent(EventCommand.SENDNOTIFICATION,pevent);
						}
					}
				}
			}
		}
		
		// Second phase. The GUID tests below form one else-if chain, so only the first matching
		// identifier is used, and an event that matches none falls to the generic unknown-event
		// format.
		count=events.size();
		for(int k=0;k<count;k++)
		{
			
			event=(EventStructure)events.elementAt(k);
			// cData is the event's raw payload. Each branch reads its own byte positions from it
			// and masks bytes with 0xff where they must be read as unsigned.
			cData = event.cData;
		
			if (event.EventGuid.compareTo(RAID_MEMBER_DROPPED_EVENT))
			{
				// Refreshes the array set whose number is in cData[0] before the text is built.
				FirmwareHandler.updateArraySet(event.ControllerId,cData[0],UICommand.UIUPDATE);
				format = Log_Format[Log_Format_RAID_MEMBER_DROPPED_EVENT];
				// Masking reads the status byte as 0 to 255, so a byte of (byte)0xC8 becomes 200
				// and, being above 35, maps to Log_EventStatus[36].
				if((cData[3]&0xff)>35)
					status=Log_EventStatus[36];
				else
					status=Log_EventStatus[cData[3]&0xff];
				params = new Object[]{new Integer(cData[0]), pSetSet_RaidLocation[cData[4]], new Integer(event.ControllerId),
							Log_EventErrorType[cData[2]], status};
				
				event.Severity = EventCommand.ERRORLEVEL;
			}
			else if (event.EventGuid.compareTo(RAID_MEMBER_ERROR_EVENT))
			{
				// For member errors cData[2] is the device and cData[3] selects how the rest of
				// the payload is laid out.
				FirmwareHandler.updateDevice(event.ControllerId,cData[2], UICommand.UIUPDATE);
				
				
				cdbText="";
				
				
				
				// Subtypes 1 and 2 carry a command block whose printed length depends on its first
				// byte. Subtype 4 carries a 32-bit code at offset 4. Any other subtype is reported
				// with its raw number.
				switch(cData[3])
				{
					case 1:
						if((cData[5]&0xff)>35)
							status=Log_EventStatus[36];
						else
							status=Log_EventStatus[cData[5]&0xff];
						// The first command byte decides how many bytes are printed, starting with
						// that byte itself at cData[6]: 0 prints six bytes (cData[6] to
						// cData[11]), 1 prints ten (up to cData[15]) and any other value prints
						// twelve (up to cData[17]).
						switch(cData[6])
						{
						case 0:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[6]&0xff),new Integer(cData[7]&0xff),new Integer(cData[8]&0xff),new Integer(cData[9]&0xff),new Integer(cData[10]&0xff),new Integer(cData[11]&0xff)});
							break;
						case 1:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[6]&0xff),new Integer(cData[7]&0xff),new Integer(cData[8]&0xff),new Integer(cData[9]&0xff),new Integer(cData[10]&0xff),new Integer(cData[11]&0xff),new Integer(cData[12]&0xff),new Integer(cData[13]&0xff),new Integer(cData[14]&0xff),new Integer(cData[15]&0xff)});
							break;
						default:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[6]&0xff),new Integer(cData[7]&0xff),new Integer(cData[8]&0xff),new Integer(cData[9]&0xff),new Integer(cData[10]&0xff),new Integer(cData[11]&0xff),new Integer(cData[12]&0xff),new Integer(cData[13]&0xff),new Integer(cData[14]&0xff),new Integer(cData[15]&0xff),new Integer(cData[16]&0xff),new Integer(cData[17]&0xff)});
							break;
						}
						format = Log_Format[Log_Format_RAID_MEMBER_ERROR_EVENT];
						params=new Object[]{status, pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId),
							pSetSet_RaidLocation[cData[2]], cdbText};
						break;
						
					case 2:
						// Same length rule as subtype 1, but the command block starts at
						// cData[11], so the printed bytes end at cData[16], cData[20] or
						// cData[22].
						switch(cData[11])
						{
						case 0:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[11]&0xff),new Integer(cData[12]&0xff),new Integer(cData[13]&0xff),new Integer(cData[14]&0xff),new Integer(cData[15]&0xff),new Integer(cData[16]&0xff)});
							break;
						case 1:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[11]&0xff),new Integer(cData[12]&0xff),new Integer(cData[13]&0xff),new Integer(cData[14]&0xff),new Integer(cData[15]&0xff),new Integer(cData[16]&0xff),new Integer(cData[17]&0xff),new Integer(cData[18]&0xff),new Integer(cData[19]&0xff),new Integer(cData[20]&0xff)});
							break;
						default:
							cdbText=SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",new Object[]{new Integer(cData[11]&0xff),new Integer(cData[12]&0xff),new Integer(cData[13]&0xff),new Integer(cData[14]&0xff),new Integer(cData[15]&0xff),new Integer(cData[16]&0xff),new Integer(cData[17]&0xff),new Integer(cData[18]&0xff),new Integer(cData[19]&0xff),new Integer(cData[20]&0xff),new Integer(cData[21]&0xff),new Integer(cData[22]&0xff)});
							break;
						}
						format = Log_Format[Log_Format_RIO_K_MEM_ERR_SCSI];
						// cData[4] is the sense key. It is clamped like the status bytes, with
						// values above 15 going to the last of the 17 texts.
						if((cData[4]&0xff)>15)
							status=Log_EventSenseKey[16];
						else
							status=Log_EventSenseKey[cData[4]&0xff];
						
						
						
						params=new Object[]{status, pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId),
								pSetSet_RaidLocation[cData[2]],new Integer(cData[4]&0xff),new Integer(cData[9]&0xff ),
								new Integer(cData[10]&0xff),cdbText,new Integer(cData[5]&0xff),new Integer(cData[6]&0xff),
								new Integer(cData[7]&0xff),new Integer(cData[8]&0xff)};
						break;
						
					case 4:
						// The code is a 32-bit value that FirmwareHandler.convByteArrToInt builds
						// from cData at offset 4. A second value, read the same way from offset 8,
						// is printed with each message.
						int errorType = FirmwareHandler.convByteArrToInt(cData,4);
						// Codes 1 to 6 each have their own format. The FAILED formats (codes 2 and
						// 5) take location and adapter first and the offset-8 value last, while
						// the others put that value first, so changing a format here means
						// reordering its parameters too.
						switch(errorType)
						{
						case 0x01:
							format = Log_Format[Log_Format_RIO_K_BBR_RPLC_ATTEMPT];
							params=new Object[]{new Integer(FirmwareHandler.convByteArrToInt(cData,8)), 
									pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
							break;
						case 0x02:
							format = Log_Format[Log_Format_RIO_K_BBR_RPLC_FAILED];
							params=new Object[]{pSetSet_RaidLocation[cData[2]], 
									new Integer(event.ControllerId),
									new Integer(FirmwareHandler.convByteArrToInt(cData,8))};
							break;
						case 0x03:
							format = Log_Format[Log_Format_RIO_K_BBR_RPLC_SUCCESS];
							params=new Object[]{new Integer(FirmwareHandler.convByteArrToInt(cData,8)), 
									pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
							break;
						case 0x04:
							format = Log_Format[Log_Format_RIO_K_BBR_FLAG_ATTEMPT];
							params=new Object[]{new Integer(FirmwareHandler.convByteArrToInt(cData,8)), 
									pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
							break;
						case 0x05:
							format = Log_Format[Log_Format_RIO_K_BBR_FLAG_FAILED];
							params=new Object[]{pSetSet_RaidLocation[cData[2]], 
									new Integer(event.ControllerId),
									new Integer(FirmwareHandler.convByteArrToInt(cData,8))};
							break;
						case 0x06:
							format = Log_Format[Log_Format_RIO_K_BBR_FLAG_SUCCESS];
							params=new Object[]{new Integer(FirmwareHandler.convByteArrToInt(cData,8)), 
									pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
							break;
						// Any other code is printed as a number together with the offset-8 value,
						// location and adapter.
						default:
							format = Log_Format[Log_Format_RIO_K_BBR_Default];
							params=new Object[]{new Integer(errorType),
									new Integer(FirmwareHandler.convByteArrToInt(cData,8)), 
									pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
							break;
						}
						break;
					// Unrecognized subtypes print cData[3] as an unsigned number.
					default:
						format = Log_Format[Log_Format_RIO_K_Default];
						params=new Object[]{new Integer(cData[3]&0xff),
								pSetSet_RaidLocation[cData[2]], new Integer(event.ControllerId)};
						break;
				}
				
				// Every member error subtype is reported at error level.
				event.Severity = EventCommand.ERRORLEVEL;
							
			}
			else if (event.EventGuid.compareTo(RAID_MEMBER_REMOVED_EVENT))
			{
				// Removal reads the set from cData[0] and the location from cData[2], while the
				// added branch below reads the location from cData[1].
				FirmwareHandler.updateArraySet(event.ControllerId,cData[0],UICommand.UIUPDATE);
				format = Log_Format[Log_Format_RAID_MEMBER_REMOVED_EVENT];
				params=new Object[]{pSetSet_RaidLocation[cData[2]], new Integer(cData[0]&0xff),
						new	Integer(event.ControllerId)};
						
				event.Severity = EventCommand.WARNINGLEVEL;
			}
			else if (event.EventGuid.compareTo(RAID_MEMBER_ADDED_EVENT))
			{
				FirmwareHandler.updateArraySet(event.ControllerId,cData[0],UICommand.UIUPDATE);
				format = Log_Format[Log_Format_RAID_MEMBER_ADDED_EVENT];
				params=new Object[]{pSetSet_RaidLocation[cData[1]], new Integer(cData[0]&0xff),
						new	Integer(event.ControllerId)};
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else if (event.EventGuid.compareTo(RAID_REBUILD_EVENT))
			{
				FirmwareHandler.updateArraySet(event.ControllerId,cData[0],UICommand.UIUPDATE);
				// cData[2] chooses the rebuild message. The values 1 and 5 have dedicated formats;
				// any other value, for example 0, uses the generic rebuild format, which also
				// prints that value.
				switch(cData[2])
				{
					case 1:
						format = Log_Format[Log_Format_RAID_REBUILD_EVENT1];
						params=new Object[]{new Integer(cData[0]&0xff),  pSetSet_RaidLocation[cData[3]], new	Integer(event.ControllerId)};
						break;
					case 5:
						format = Log_Format[Log_Format_RAID_REBUILD_EVENT5];
						params=new Object[]{new Integer(cData[0]&0xff),  pSetSet_RaidLocation[cData[3]], new	Integer(event.ControllerId)};
						break;
					default:
						format = Log_Format[Log_Format_RAID_REBUILD_EVENT0];
						params=new Object[]{new Integer(cData[2]&0xff),  pSetSet_RaidLocation[cData[3]], 
								new Integer(cData[0]&0xff), new	Integer(event.ControllerId)};
						break;
				}
						
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else if (event.EventGuid.compareTo(RAID_HOT_SPARE_EVENT))
			{
				// Both the array set numbered by cData[0] and the device in cData[1] are refreshed
				// before the message is chosen.
				FirmwareHandler.updateArraySet(event.ControllerId,cData[0],UICommand.UIUPDATE);
				FirmwareHandler.updateDevice(event.ControllerId,cData[1], UICommand.UIUPDATE);
				// cData[0] is the spare code. Codes 1 and 2 print only adapter and location, 3
				// adds cData[2] and cData[3], 4 adds cData[2], and any other code is printed as a
				// number with both extra bytes.
				switch(cData[0])
				{
					case 1:
						format = Log_Format[Log_Format_RIO_K_SPARE_CODE_CREATE];
						params=new Object[]{new Integer(event.ControllerId),  pSetSet_RaidLocation[cData[1]]};
						break;
					case 2:
						format = Log_Format[Log_Format_RIO_K_SPARE_CODE_DELETE];
						params=new Object[]{new Integer(event.ControllerId),  pSetSet_RaidLocation[cData[1]]};
						break;
					case 3:
						format = Log_Format[Log_Format_RIO_K_SPARE_CODE_ADDED_SET];
						params=new Object[]{new Integer(cData[2]&0xff),  new Integer(cData[3]&0xff), 
								new Integer(event.ControllerId), pSetSet_RaidLocation[cData[1]]};
						break;
					case 4:
						format = Log_Format[Log_Format_RIO_K_SPARE_CODE_TO_SMALL];
						params=new Object[]{new Integer(cData[2]&0xff), 
								new Integer(event.ControllerId), pSetSet_RaidLocation[cData[1]]};
						break;
					default:
						format = Log_Format[Log_Format_RIO_K_SPARE_Default];
						params=new Object[]{new Integer(cData[0]&0xff),new Integer(cData[2]&0xff),  
								new Integer(cData[3]&0xff),  pSetSet_RaidLocation[cData[1]], new Integer(event.ControllerId)};
						break;
				}
				event.Severity = EventCommand.INFORMATIONLEVEL;
				
			}
			else if (event.EventGuid.compareTo(NEW_DEVICE_EVENTGUID))
			{
				// Device events keep the drive number in cData[0] and the model text in the 40
				// bytes that start at cData[2]. The UI command passed to updateDevice differs per
				// event: add for new devices, remove for deleted ones and update for changes.
				format = Log_Format[Log_Format_NewDeviceEventGUID];
				deviceNum=getDriveNum(cData);
				modelName = getModelName(cData);
				FirmwareHandler.updateDevice(event.ControllerId,deviceNum, UICommand.UIADD);
				params=new Object[] {pSetSet_RaidLocation[deviceNum],new Integer(event.ControllerId),modelName};
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else if (event.EventGuid.compareTo(DELETED_DEVICE_EVENTGUID))
			{
				format = Log_Format[Log_Format_DeletedDeviceEventGUID];
				deviceNum=getDriveNum(cData);
				modelName = getModelName(cData);
				FirmwareHandler.updateDevice(event.ControllerId, deviceNum, UICommand.UIREMOVE);
				params=new Object[] {pSetSet_RaidLocation[deviceNum],new Integer(event.ControllerId),modelName};
				// A device removal is reported at error level, a change at warning level and an
				// arrival at information level.
				event.Severity = EventCommand.ERRORLEVEL;
			}
			else if (event.EventGuid.compareTo(DEVICE_CHANGED_EVENTGUID))
			{
				format = Log_Format[Log_Format_DeviceChangedEventGUID];
				deviceNum=getDriveNum(cData);
				modelName = getModelName(cData);
				FirmwareHandler.updateDevice(event.ControllerId, deviceNum, UICommand.UIUPDATE);
				params=new Object[] {pSetSet_RaidLocation[deviceNum],new Integer(event.ControllerId),modelName};
				event.Severity = EventCommand.WARNINGLEVEL;
			}
			else if (event.EventGuid.compareTo(ULTRAMODE_EVENTGUID))
			{
				// Mode change events carry no model text; after the location and adapter they
				// print cData[2] and cData[3].
				format = Log_Format[Log_Format_UltraModeEventGUID];
				deviceNum=getDriveNum(cData);
				FirmwareHandler.updateDevice(event.ControllerId, deviceNum, UICommand.UIUPDATE);
				params=new Object[] {pSetSet_RaidLocation[deviceNum],new Integer(event.ControllerId),
						new Integer(cData[2]),new Integer(cData[3])};
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else if (event.EventGuid.compareTo(ARRAYBUS_RESETED_EVENTGUID))
			{
				// After a bus reset the device named in cData[0] is refreshed, and its number is
				// printed with the adapter.
				FirmwareHandler.updateDevice(event.ControllerId, cData[0], UICommand.UIUPDATE);
				format = Log_Format[Log_Format_ArrayBusResetedEventGUID];
				params=new Object[] {new Integer(cData[0]),new Integer(event.ControllerId)};
				event.Severity = EventCommand.WARNINGLEVEL;
			}
			else if (event.EventGuid.compareTo(ARRAY_CREATED_EVENTGUID))
			{
				format = Log_Format[Log_Format_ARRAY_CREATED];
				// cData[1] is one-based, so a type byte of 2 selects ArrayType[1]; the byte must
				// be 1 to 3.
				params=new Object[] { ArrayType[cData[1]-1], new Integer(event.ControllerId)};
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else if (event.EventGuid.compareTo(ARRAY_DELETED_EVENTGUID))
			{
				format = Log_Format[Log_Format_ARRAY_DELETED];
				params=new Object[] { ArrayType[cData[1]-1], new Integer(event.ControllerId)};
				event.Severity = EventCommand.INFORMATIONLEVEL;
			}
			else
			{
				// Unknown events keep the full identifier in the text. The format receives 18
				// values in this order: the first six payload bytes, the adapter, the GUID's
				// Data1, Data2 and Data3, and its eight Data4 bytes.
				event.Severity = EventCommand.ERRORLEVEL;
				format = Log_Format[Log_Format_Unknown];
				params=new Object[] { new Integer(cData[0]&0xff), new Integer(cData[1]&0xff), new Integer(cData[2]&0xff), new Integer(cData[3]&0xff), 
					new Integer(cData[4]&0xff), new Integer(cData[5]&0xff), new Integer(event.ControllerId), new Long(event.EventGuid.Data1),
					new Short(event.EventGuid.Data2), new Short(event.EventGuid.Data3), new Integer(event.EventGuid.Data4[0]&0xff),
					new Integer(event.EventGuid.Data4[1]&0xff), new Integer(event.EventGuid.Data4[2]&0xff), new Integer(event.EventGuid.Data4[3]&0xff),
					new Integer(event.EventGuid.Data4[4]&0xff), new Integer(event.EventGuid.Data4[5]&0xff), new Integer(event.EventGuid.Data4[6]&0xff),
					new Integer(event.EventGuid.Data4[7]&0xff)};
			}
			
			// Each branch sets both format and params, so each event gets its own description. The
			// notification carries the same event object whose Severity the branch set.
			event.Description=SIISprintf.sprintf(format, params);				
			messenger.HandleEvent(EventCommand.SENDNOTIFICATION, event);
					
		}
		// Runs once per pass after all events are sent, whether or not any event was found.
		ObjectFactory.checkDeviceAdded();
	}
	
	/**
	 * The drive number is the first payload byte, returned as a signed byte and used directly as a
	 * location index and device number.
	 */
	private static byte getDriveNum(byte[] cData)
	{
		return cData[0];
	}
	
	/**
	 * Packs payload bytes 2 to 41 into twenty 16-bit words, high byte first, and lets IdeFixString
	 * turn them back into text, with the byte order chosen by the operating system. With
	 * cData[2]='A' and cData[3]='B' the first word is 0x4142; off Linux it becomes "AB", and on
	 * Linux "BA". The result is trimmed, which removes padding spaces and the trailing zero byte.
	 */
	private static String getModelName(byte[] cData)
	{
		int ii;
		int[] Input=new int[20];
		for(ii=0;ii<20;ii++)
		{
			// The payload must hold at least 42 bytes, since the last word reads cData[40] and
			// cData[41].
			Input[ii]=cData[ii*2+2];
			Input[ii]<<=8;
			Input[ii]+=cData[ii*2+3];
		}
		String modelName;
		if(!SystemSetting.LinuxOS)
			modelName=IdeFixString(Input, 0, 20,1).trim();
		else
			modelName=IdeFixString(Input, 0, 20,0).trim();
		return modelName;
	}
	
	/**
	 * Splits Count 16-bit values, starting at Input[Offset], into bytes and builds a string from
	 * them. A nonzero ByteSwap writes each value's high byte first; zero writes the low byte
	 * first. The masks ignore bits above 16. The array has one extra byte left at 0, so the string
	 * ends in a NUL character, which getModelName removes with trim(). The bytes are decoded with
	 * the platform's default charset.
	 */
	public static String IdeFixString( int[] Input, int Offset, int Count, int ByteSwap)
	{
		byte[] Array=new byte[Count*2+1];
		
		byte byte0=0;
		byte byte1=0;
		
		if(ByteSwap!=0)
		{
			for(int i = 0;i<Count;i++)
			{
				byte0=(byte) (Input[i+Offset]&0xff);
		      	byte1=(byte) ((Input[i+Offset]&0xff00)>>8);
		        Array[i*2]=byte1;
				Array[i*2+1]=byte0;
			}
		}
		else
		{
			for(int i = 0;i<Count;i++)
			{
				byte0=(byte) (Input[i+Offset]&0xff);
		      	byte1=(byte) ((Input[i+Offset]&0xff00)>>8);
		        Array[i*2+1]=byte1;
				Array[i*2]=byte0;
			}
		}
		return new String(Array);
	}
	
	/**
	 * Marks the collector stopped and stops the timer. After this, start() does nothing until
	 * restart() or setDelay() is called with a positive value.
	 */
	public void stop()
	{
		IsStopped=true;
		timer.stop();
	}
	
	/**
	 * Takes the delay in seconds: 30 gives a 30000 ms timer, which is restarted at once and marked
	 * running. Zero or a negative value only stops the timer and keeps its old delay.
	 */
	public void setDelay(int delay)
	{
		if(delay>0)
		{
			stop();
			timer.setDelay(delay*1000);
			timer.restart();
			IsStopped=false;
		}
		else
			stop();
	}
	
	/**
	 * Restarts the timer and clears the stop flag without any check. It therefore also starts a
	 * collector that the constructor created disabled, which then polls every 20 seconds.
	 */
	public void restart()
	{
		IsStopped=false;
		timer.restart();
	}
}
