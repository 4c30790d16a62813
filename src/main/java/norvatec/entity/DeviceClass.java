/*
 * Holds one drive's IDENTIFY DEVICE results (256 words in IdentifyData plus fields reported by the
 * controller) and turns them into display strings: model, serial, firmware, capacity, transfer
 * modes, feature states and a hex dump. The drive's position on its card is found lazily by
 * searching the card's channels for this object, then cached in channel, ChannelNumber and
 * ChannelRelativeID. GetConfiguration puts most getters into one report. It calls GetDeviceName,
 * which reads channel directly, so channel must be set first, either by SetChannel or by one of
 * the lookup getters.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.ui.SIISprintf;

public class DeviceClass extends SiIEntity{
	// these members for query IDENTIFY_DEVICE
	public int   DeviceIndex;
	public int   Flags;
	public int   ControllerId;
	public int   MaxIntXferSize;
	public short  XferModeLimit;
	public int   ChannelSpeed;
	public byte  PathId;
	public byte  TargetId;
	public byte  XferMode;
	public byte  LunCount;
	/**
	 * One int per identify word; GetShort and GetLong only ever use the low 16 bits of each entry.
	 */
	public int    IdentifyData[] = new int[256];
	public int verATA;
	public boolean IsSpareEnable = false;
	/**
	 * Filled once by GetAllModeSupported in the order UDMA 6..0, then MDMA 2..0, then PIO 4..0, so
	 * element 0 is always the fastest mode listed; GetModeSupported depends on this order.
	 */
	Vector AllModesSupported = new Vector();
	public CardClass  card;
	public ChannelClass channel;
	/**
	 * Stays -1 until a channel lookup in GetChannelNumber or GetChannelRelativeID runs.
	 */
	public int ChannelNumber = -1;
	public int ChannelRelativeID = -1;

	public DeviceClass(int index){
		DeviceIndex = index;
	}

	/**
	 * Copies the identify-related fields and all 256 identify words one by one; ChannelSpeed,
	 * verATA, card, channel and the cached channel numbers are left unchanged.
	 */
	public void assign(DeviceClass dev){
		DeviceIndex = dev.DeviceIndex;
		Flags = dev.Flags;
		ControllerId = dev.ControllerId;
		MaxIntXferSize = dev.MaxIntXferSize;
		XferModeLimit = dev.XferModeLimit;
		PathId = dev.PathId;
		TargetId = dev.TargetId;
		XferMode = dev.XferMode;
		LunCount = dev.LunCount;

		for(int i=0; i<256; i++)
			IdentifyData[i] = dev.IdentifyData[i];
	}

	public void SetCard(CardClass c){
		card = c;
	}

	public void SetChannel(ChannelClass chan){
		channel = chan;
	}

	/**
	 * When channel is null, walks the card's channels in order, counting i, and searches each
	 * device list with indexOf(this); the first hit sets channel. If no channel holds this device,
	 * i ends at the last channel index and j at -1. If channel was already set through SetChannel,
	 * no search runs and the cached number keeps its earlier value, which may still be -1.
	 */
	public int GetChannelNumber(){
		if (channel == null){
			int j = -1;
			int i = -1;
			ArrayList chans = card.GetChannels();
			for (ListIterator lst = chans.listIterator(); lst.hasNext();){
				i ++ ;
				ChannelClass ch = (ChannelClass)lst.next();
				ArrayList devs = ch.GetDevices();
				j = devs.indexOf(this);
				if (j >= 0){
					channel = ch;
					break;
				}
			}
			ChannelNumber = i;
			ChannelRelativeID = j;
		}
		return ChannelNumber;
	}

	/**
	 * Runs the same search as GetChannelNumber; either call fills both cached values.
	 */
	public int GetChannelRelativeID(){
		if (channel == null){
			int j = -1;
			int i = -1;
			ArrayList chans = card.GetChannels();
			for (ListIterator lst = chans.listIterator(); lst.hasNext();){
				i ++ ;
				ChannelClass ch = (ChannelClass)lst.next();
				ArrayList devs = ch.GetDevices();
				j = devs.indexOf(this);
				if (j >= 0){
					channel = ch;
					break;
				}
			}
			ChannelNumber = i;
			ChannelRelativeID = j;
		}
		return ChannelRelativeID;
	}

	/**
	 * Return true if this device is raidable
	 */
	public boolean IsRaidable(){
		// Raidable means no array is associated with this device.
		return (RioArrayAssociateDevice.getInstance().QueryArray(this) == null);
	}

	public String GetName() {
		return "Device";
	}

	public String GetDiskName(){
		// Model string is 20 words starting at word 27; on Linux the last argument selects the
		// other byte mapping.
		if (SystemSetting.LinuxOS) // little endian mapping
			return EventCollector.IdeFixString(IdentifyData, 10+17, 20, 1).trim();
		else
			return EventCollector.IdeFixString(IdentifyData, 10+17, 20, 0).trim();
	}

	public String GetSerial(){
		// Serial is 10 words starting at word 10.
		if (SystemSetting.LinuxOS) // little endian mapping
			return EventCollector.IdeFixString(IdentifyData, 10, 10, 1).trim();
		else
			return EventCollector.IdeFixString(IdentifyData, 10, 10, 0).trim();
	}

	public String GetFirmwareVer(){
		// Firmware revision is 4 words starting at word 23.
		if (SystemSetting.LinuxOS) // little endian mapping
			return EventCollector.IdeFixString(IdentifyData, 23, 4, 1).trim();
		else
			return EventCollector.IdeFixString(IdentifyData, 23, 4, 0).trim();
	}

	public String GetATAVer(){
		String ver = "preATA/ATAPI-2"; //default pre ATA/ATAPI-2
		// Example: verATA 6 gives "ATA/ATAPI-6"; any value up to 2 keeps the default.
		if (verATA > 2)
			ver = "ATA/ATAPI-"+Integer.toString(verATA);
		return ver;
	}

	public String GetMediaType(){
		String type;
		// Bits are tested in the order 0x04, 0x02, 0x10, and the first one set decides the type.
		if ((Flags & 0x04) != 0) {
			type = ObjectFactory.getString("DEVICE_MEDIA_TYPE1");
		}else if ((Flags & 0x02) != 0) {
			type = ObjectFactory.getString("DEVICE_MEDIA_TYPE2");
		}else if ((Flags & 0x10) != 0) {
			type = ObjectFactory.getString("DEVICE_MEDIA_TYPE3");
		}else{
			type = ObjectFactory.getString("DEVICE_MEDIA_TYPE4");
		}
		return type;
	}

	public String GetMode(){
		String  mode;
		// 0x20 wins over 0x10: Flags 0x30 with XferMode 5 gives "UDMA5".
		if ((Flags & 0x20) != 0) {
			mode = "UDMA"+Integer.toString(XferMode);
		}else if ((Flags & 0x10) != 0) {
			mode = "MDMA"+Integer.toString(XferMode);
		}else {
			mode = "PIO"+Integer.toString(XferMode);
		}
		return mode;
	}

	public String GetBytesInt(){
		return Integer.toString(MaxIntXferSize);
	}
	public String GetLookAhead(){
		String answer;
		// Word 82 says whether the feature is supported, and word 85 says whether it is currently
		// enabled.
		if ((IdentifyData[82] & 0x40) != 0){  //cmd[82] bit 6 = 1
			if ((IdentifyData[85] & 0x40) != 0){//cmd[85] bit 6 = 1
				answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_ENABLE");
			}else{  //cmd[85] bit 6 = 0
				answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_DISENABLE");
			}
		} else{   // cmd[82] bit 6 = 0
			answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_UNSUPPORT");
		}


		return answer;
	}
	public String GetWriteCache(){
		String answer;
		// Same supported/enabled test on bit 5, reusing the look-ahead string keys for the
		// answers.
		if ((IdentifyData[82] & 0x20) != 0){  //cmd[82] bit 5 = 1
			if ((IdentifyData[85] & 0x20) != 0){//cmd[85] bit 5 = 1
				answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_ENABLE");
			}else{  //cmd[85] bit 5 = 0
				answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_DISENABLE");
			}
		} else{   // cmd[82] bit 5 = 0
			answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_UNSUPPORT");
		}


		return answer;
	}
	public String GetSmartSupport(){
		return ((IdentifyData[82] & 1) != 0)? ObjectFactory.getString("DEVICE_SMART_YES") : ObjectFactory.getString("DEVICE_SMART_NO");//cmd[82] bit 0
	}
	public String GetSmartEnable(){
		if ((IdentifyData[82] & 1) != 0){//cmd[82] bit 0 = 1
			return ((IdentifyData[85] & 1) != 0)? ObjectFactory.getString("DEVICE_SMART_YES") : ObjectFactory.getString("DEVICE_SMART_NO");//cmd[85] bit 0
		} else{ // cmd[82] bit 0 = 0
			return "N/A";
		}
	}

	public String GetSmartStatus(){
		// The firmware is only queried when SMART is both supported and enabled.
		if ((IdentifyData[82] & 1) != 0){//cmd[82] bit 0 = 1
			if ((IdentifyData[85] & 1) != 0)//cmd[85] bit 0 = 1
				return FirmwareHandler.smtGetDeviceStatus(card, DeviceIndex);
			else  //cmd[85] bit 0 = 0
				return "N/A";
		} else   // cmd[82] bit 0 = 0
			return "N/A";
	}

	public String GetCapacity(){
		short MajorRevision = GetShort(IdentifyData, 80);
		short MinorRevision = GetShort(IdentifyData, 81);
		long  Max48BitLba;
		long   UserAddressableSectors;
		long   CurrentSectorCapacity;
		short  CommandSetsSupported2;
		short Capabilities ;

		Max48BitLba = GetLong(IdentifyData, 100);
		UserAddressableSectors = GetLong(IdentifyData, 60);
		CurrentSectorCapacity = GetLong(IdentifyData, 57);
		CommandSetsSupported2 = GetShort(IdentifyData, 83);
		Capabilities = GetShort(IdentifyData, 49);

		// highest supported ATA version from the major revision bits
		short ataAvail = 0;
		if (MajorRevision < 4 || MajorRevision == 0xFFFF) {
			ataAvail=0;
		} else {
			// Finds the highest set bit from 14 down to 3, e.g. 0x007E gives ataAvail 6.
			for (int i=14; i>2; i--) {
				if ((MajorRevision & (1<<i))>0) {
					ataAvail=(short)(i);
					break;
				}
			}
		}

		long diskSize = 0;
		// Word 83 bit 10 marks 48-bit addressing. GetLong combines only words 100 and 101, and one
		// is added to the max LBA. Otherwise word 49 bit 9 (LBA) selects words 60-61; failing
		// that, words 57-58 are used.
		if (ataAvail > 5 && (CommandSetsSupported2 & 0x0400)>0) { // ATA6 can have this info...
			diskSize = (Max48BitLba+1);
		} else if ((Capabilities & 0x0200)>0) { // LBA
				diskSize = UserAddressableSectors;
		} else { // neither, which unfortunately might be wrong.
				diskSize = CurrentSectorCapacity;
		}
		// Converts 512-byte sectors to MB, e.g. 976773168 / 2048 = 476940 MB (integer division).
		diskSize /= 2048;
		return Long.toString(diskSize)+" MB";
	}

	/**
	 * Maps the fastest mode to one number: PIO 0-4 becomes 0-4, MDMA 0-2 becomes 5-7 and UDMA 0-6
	 * becomes 8-14, so "UDMA-5" gives 13. The list is never empty after filling because PIO-0 is
	 * always added.
	 */
	public int GetModeSupported(){
		if (AllModesSupported.size() == 0){
			GetAllModeSupported();
		}
		String m = (String)AllModesSupported.elementAt(0);
		int s = m.indexOf("-");
		int i = Integer.parseInt(m.substring(s+1, m.length()));


		if (m.indexOf("UDMA") >= 0){
			i += 8;
		}else if (m.indexOf("MDMA") >= 0){
			i += 5;
		}

		return i;
	}

	/**
	 * Builds the list only on first use, then joins it as ",X,Y..." and removes the leading comma,
	 * giving e.g. "UDMA-5,UDMA-4,...,PIO-0".
	 */
	String GetAllModeSupported(){
		short TranslationFieldsValid = GetShort(IdentifyData, 53);
		short  UltraDMASupport = GetShort(IdentifyData, 88);
		short MultiWordDMASupport = GetShort(IdentifyData, 63);
		short AdvancedPIOModes = GetShort(IdentifyData, 64);
		byte PioCycleTimingMode  = (byte)(IdentifyData[51] & 0xFF);
		short MajorRevision = GetShort(IdentifyData, 80);
		short Capabilities = GetShort(IdentifyData, 49);
		boolean ataVer3Plus = false;
		String modes = "";

		if (AllModesSupported.size() == 0) {
			// Compared as a signed short, so a word with bit 15 set counts as not above 4.
			if (MajorRevision>4) {
				ataVer3Plus = true;
			}

			// Word 53 bit 2 must be set for word 88 to hold valid UDMA bits.
			if (ataVer3Plus && (TranslationFieldsValid&4) > 0) {
				// ata >3 and bit 2 (word 88) valid
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE6) > 0)
					AllModesSupported.add("UDMA-6");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE5)>0)
					AllModesSupported.add("UDMA-5");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE4)>0)
					AllModesSupported.add("UDMA-4");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE3)>0)
					AllModesSupported.add("UDMA-3");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE2)>0)
					AllModesSupported.add("UDMA-2");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE1)>0)
					AllModesSupported.add("UDMA-1");
				if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE0)>0)
					AllModesSupported.add("UDMA-0");
			}
			// Word 49 bit 8 gates the multiword DMA bits of word 63.
			if ((Capabilities&256)>0) {
			            if ((MultiWordDMASupport&FirmwareHandler.WINRAID_K_MULTI_MODE2)>0)
							AllModesSupported.add("MDMA-2");
			            if ((MultiWordDMASupport&FirmwareHandler.WINRAID_K_MULTI_MODE1)>0)
							AllModesSupported.add("MDMA-1");
			            if ((MultiWordDMASupport&FirmwareHandler.WINRAID_K_MULTI_MODE0)>0)
							AllModesSupported.add("MDMA-0");
			}

			// Word 53 bit 1 validates word 64: bit 1 adds PIO-4 and bit 0 adds PIO-3.
			if ((TranslationFieldsValid&2)>0) {
					if ((AdvancedPIOModes&2)>0)
						AllModesSupported.add("PIO-4");
					if ((AdvancedPIOModes&1)>0)
						AllModesSupported.add("PIO-3");
			}
			// The low byte of word 51 gives the base PIO level: bit 1 adds PIO-2 and PIO-1, bit 0
			// adds PIO-1 only.
			if ((PioCycleTimingMode&2)>0) {
				AllModesSupported.add("PIO-2");
				AllModesSupported.add("PIO-1");
			} else if ((PioCycleTimingMode&1)>0) {
				AllModesSupported.add("PIO-1");
			}
			AllModesSupported.add("PIO-0");
		}

		for (int i=0; i<AllModesSupported.size(); i++){
			modes = modes + "," + AllModesSupported.elementAt(i);
		}
		return modes.substring(1, modes.length());
	}

	/**
	 * Values above 0x7FFF come back negative, so later tests of the form "& mask > 0" fail on bit
	 * 15.
	 */
	short GetShort(int data[], int index){
		return (short)(data[index] & 0xFFFF);
	}
	/**
	 * Word index is the low half and index+1 the high half: 0x1234 at word 60 and 0x0001 at word
	 * 61 give 0x11234 = 70196.
	 */
	long GetLong(int data[], int index){
		long value = 0;
		value = data[index+1] & 0xFFFF;
		value <<= 16;
		value += data[index] & 0xFFFF;
		return value;
	}

	/**
	 * Left-pads to four characters, e.g. "1A" becomes "001A"; longer strings pass through
	 * unchanged.
	 */
	private String AlignHex(String val){
		String hex = "";
		for (int i=val.length(); i<4; i++)
			hex = hex + "0";
		return hex + val;
	}

	public String GetIdentifyStr(){
	    String space =   "                        ";
		String fmt = "%s%s    %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s\n";
		String str = "";
		// Produces 16 rows of 16 words, which covers all 256 words. Each row starts with the index
		// of its first word, e.g. row 3 starts with "0030".
		for (int i=0; i<16; i++){
			str += SIISprintf.sprintf(fmt, new Object[]{
				space,
				AlignHex(Integer.toHexString(i*16).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+0]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+1]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+2]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+3]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+4]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+5]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+6]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+7]).toUpperCase()),
	    		AlignHex(Integer.toHexString(IdentifyData[i*16+8]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+9]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+10]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+11]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+12]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+13]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+14]).toUpperCase()),
				AlignHex(Integer.toHexString(IdentifyData[i*16+15]).toUpperCase()),
			});
		}
		return str;
	}


	public String GetConfiguration(){
		String fmt =
		"                %s Device Information -\n" +
		"                        Mode                %s\n"+
		"                        Serial Number       %s\n"+
		"                        Firmware Version    %s\n"+
		"                        ATA Version         %s\n"+
		"                        Media Type          %s\n"+
		"                        Current Mode        %s\n"+
		"                        Look-ahead          %s\n"+
		"                        Write cache         %s\n"+
		"                        Capacity            %s\n"+
		"                        IdentifyData        \n" +
		 "%s\n";
		 // Arguments fill the placeholders in order, so the "Mode" row shows GetName() and
		 // "Current Mode" shows GetMode().
		 return SIISprintf.sprintf(fmt, new Object[]{
			GetDeviceName(), GetName(), GetSerial(), GetFirmwareVer(),	GetATAVer(), GetMediaType(),
			GetMode(), GetLookAhead(), GetWriteCache(),
			GetCapacity(), GetIdentifyStr()
		});
	}

	public String GetDeviceName(){
		int index = channel.GetDevices().indexOf(this);
		// Even positions in the channel's device list are Master and odd ones Slave. A device not
		// in the list gives -1 % 2 = -1, which reads as Slave.
		return (index%2 == 0)? "Master" : "Slave";
	}

	public String GetLocation(){
		// The channel index is -1 if channel is not in the card's list.
		return "Channel " + card.GetChannels().indexOf(channel) + " Device";
	}

	public String getDeviceKey(){
		// Example key for controller 0, device 3: "0:3".
		return ControllerId + ":" + DeviceIndex;
	}


}
