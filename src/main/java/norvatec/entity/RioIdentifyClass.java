/*
 * Wraps a 256-word identify block for one RAID member, together with its array index and flags,
 * and reads display values from fixed word offsets. The name and meta version are text fields
 * taken through EventCollector.IdeFixString. Capacity is built from words 100 and 101, and SMART
 * support and enable come from bit 0 of words 82 and 85. When both of those bits are set,
 * GetSmartStatus asks FirmwareHandler for the live status using ControllerId and arrayIdx. equals
 * and assign cover arrayIdx, arrayFlags and all 256 words.
 */
package norvatec.entity;

import norvatec.cp.FirmwareHandler;
import norvatec.ui.SIISprintf;

public class RioIdentifyClass {


	public  byte				arrayIdx;
	public  byte				arrayFlags;
	public  byte				pad0, pad1;
	/**
	 * Each int holds one 16-bit word; the loops in equals, assign and GetConfiguration rely on
	 * exactly 256 entries.
	 */
	public  int                 IdentifyData[] = new int[256];

    public  int                 ControllerId;
    
    public  RioIdentifyClass(int ctrller) {
       ControllerId = ctrller;
    }
    
	//
	// Compare two RAID direct members
	//
	public boolean equals(Object o) {
	        
        RioIdentifyClass rio  = (RioIdentifyClass) o;
   
        // The pad bytes and ControllerId are ignored, so blocks from different controllers with
        // the same data compare equal.
        boolean result = (arrayIdx == rio.arrayIdx) && (arrayFlags == rio.arrayFlags);
        
        if (result) {
	        for (int i=0; i < 256; i++) {
                if (IdentifyData[i] != rio.IdentifyData[i]) return false;
	        }
            return true;
	    }
	    return false;
	}
	
	
	//
	// Copy another identify block into this one
	//	        
	public void assign(RioIdentifyClass rio) {
       arrayIdx = rio.arrayIdx;
       arrayFlags = rio.arrayFlags;
	   // The words are copied one by one into this object's own array instead of sharing rio's
	   // array.
	   for (int i=0; i < 256; i++) IdentifyData[i] = rio.IdentifyData[i];
	}
	 
	//
	// Get member name
	//
	public String getName() {
		// Surrounding whitespace from the fixed-width field is trimmed.
		return EventCollector.IdeFixString(IdentifyData, 27, 20, 1).trim();
	}
	
	//
	// Get member meta version
	//
	public String getMetaVer() {
		return EventCollector.IdeFixString(IdentifyData, 23, 4, 1).trim();
	}

	//
	// Get storage capacity
	//
	public String getCapacity() {

       // make the hi-word an unsigned type
	   long lastBlock;
	   // Masking to 16 bits keeps each word unsigned; word 100 is the low half and word 101 the
	   // high half.
	   lastBlock = IdentifyData[100] & 0xffffL;
	   lastBlock += (IdentifyData[101] & 0xffffL) << 16;

	   long max48 = 4294967295L;
       if (lastBlock > max48) lastBlock = max48;
	   // Example: word 100 = 0x0000 and word 101 = 0x0010 give 1048576, halved to 524288, which is
	   // over 1024, so the result is "512MB".
	   lastBlock = lastBlock / 2;	
	   // At exactly 1024 the KB branch is taken, giving "1024KB".
	   if (lastBlock > 1024) 
          return Long.toString(lastBlock / (long)1024) + "MB";
	   else 
          return Long.toString(lastBlock) + "KB";
	}
	   
	// 
	// Get the mode string (read from the same Identify field as the name)
	//
	public String GetMode() {
          return EventCollector.IdeFixString(IdentifyData, 27, 20, 1).trim();
	}
	
	//
	// If member smart supported
	//
	public String GetSmartSupport() {
       // Support is bit 0 of word 82.
       if ((IdentifyData[82] & 0x0001) != 0) return "Yes";
	   else return "No";
	}
		
	//
    // if the firmware is smart mode enabled
	//
	public String GetSmartEnable() {
       // Gives "N/A" when support is absent; otherwise bit 0 of word 85 decides between "Yes" and
       // "No".
       if ((IdentifyData[82] & 0x0001) != 0) {
          if ((IdentifyData[85] & 0x0001) != 0) return "Yes";
          else return "No";
       }
       else return "N/A";
	}
	
	//
	// If smart status is good
	//
	public String GetSmartStatus() {
       String retVal;
       if ((IdentifyData[82] & 0x0001) != 0) {
          // The firmware is queried only when both bits are set; in every other case "N/A" is
          // returned without a firmware call.
          if ((IdentifyData[85] & 0x0001) != 0)
             retVal = FirmwareHandler.smtGetRioStatus(ControllerId, arrayIdx);
          else retVal = "N/A";
       } 
       else
          retVal = "N/A";
       return retVal;
	}
	
	//
	// Left-pad a hex string with zeros to 4 digits
    private String AlignHex(String val) {
       String hex = "";
       // Example: "1F" becomes "001F"; strings of four or more digits are returned unchanged.
       for (int i = val.length(); i < 4; i++)
           hex += "0"; 
       return hex + val;   
    }
	   
	public String GetConfiguration() {
    
        // Form the information string
       String space = "                        ";
       // Eighteen slots: the indent, a row offset, then 16 words.
       String   fmt = "%s%s    %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s\n";         
       String str = "";
       // Sixteen rows of 16 words cover all 256 entries; row i starts with its word offset i*16 in
       // hex, so row 2 shows "0020".
       for (int i = 0; i < 16; i++) {
           str = str + SIISprintf.sprintf(fmt,
                               new Object[] {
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
				                                AlignHex(Integer.toHexString(IdentifyData[i*16+15]).toUpperCase())
                                             });
       }
       // The header line is followed by the sixteen dump rows.
       return SIISprintf.sprintf("%s\n%s", 
                       new Object[] {
                                       "                Identify Data -", str
                                    });
    }


}
