/*
 * Holds one RAID set's raw fields (type, state, flags, stripe size, location, members) and turns
 * them into display text. Each member is a RioArrayMemberClass that keeps a back-reference to this
 * block and reads the block's type and state when it works out its own state text. equals compares
 * every scalar field and then every member, and assign deep-copies another block into this one.
 * State and location texts come from ObjectFactory.getString keys, while the type names are fixed
 * English strings.
 */
package norvatec.entity;

import norvatec.ui.SIISprintf;

public class RioArrayBlockClass {

	public  long  			        stripeSize;
	public  short				    arrayState;
	public  short				    flags;
	public  byte   				    arrayType;
	public  byte   				    numMembers;
    public  byte                    arrayLoc;
    public  byte                    pad;
    public  RioArrayMemberClass[]   members;
    /**
     * Copied from the set's ControllerIndex at construction, and each member copies it in turn
     * from this block when it is created.
     */
    int                             ControllerId;
    RAIDArraySet                    array;
      
	//
	// Array locatory strings
	//
	static String[] location = {
	   ObjectFactory.getString("RAID_SET_LOCATION1"),
	   ObjectFactory.getString("RAID_SET_LOCATION2"),
	   ObjectFactory.getString("RAID_SET_LOCATION3"),
	   ObjectFactory.getString("RAID_SET_LOCATION4")
	};

	RioArrayBlockClass(RAIDArraySet ary) {
	   array = ary;
	   ControllerId = ary.ControllerIndex;
    }    
	   
    //
    // Get the rebuild rate of this RAID Set (taken from the first member)
    //
    public int GetRebuildRate() {
       // With no member array the rate is reported as 0; otherwise the first member's rate stands
       // for the whole set.
       if (members == null) return 0;
       return (int) (members[0].RebuildRate);
    }
    
    //
    // Get the RAID type
    //
    public String getRaidType() {

	    String strArray = "Unknown";

	    // Only codes 1, 2 and 3 are named; any other value, 0 included, leaves "Unknown".
	    switch(arrayType) {
		   case 1: // stripe
	      	   strArray = "Striped Set";
		 	   break;
		   case 2: // mirror
			   strArray = "Mirrored Set";
			   break;
		   case 3: // mirrored stripe
			   strArray = "Mirrored Striped Set";
			   break;
		   default:
			   break;
	    }

        return strArray;
    }
   
    //
	// Compare two Raid array nodes
	//
	public boolean equals(Object o) {
       RioArrayBlockClass rio  = (RioArrayBlockClass) o;
       boolean result;
   
       // The scalar fields are checked first, and the members are compared only when all of them
       // match; pad, ControllerId and array take no part in the comparison.
       result = (arrayLoc == rio.arrayLoc) && (arrayState == rio.arrayState) &&
        (arrayType == rio.arrayType) && (flags == rio.flags) && (numMembers == rio.numMembers) &&
        (stripeSize == rio.stripeSize);
       if (result) {
          if (members.length != rio.members.length) return false;
          for (int i = 0; i < members.length; i++) {
             if (!members[i].equals(rio.members[i])) return false;
          }
          return true;
       }
       return false;
    }
	
    //	 
	// Assign new entity to the Raid array node
	//
	public void assign(RioArrayBlockClass rio) {

       arrayLoc = rio.arrayLoc;
       arrayState = rio.arrayState;
       arrayType = rio.arrayType;
       flags = rio.flags;
       numMembers = rio.numMembers;
       stripeSize = rio.stripeSize;
       // Fresh member objects are created with this block as owner rather than sharing rio's, so
       // each member's back-reference, which GetMbrState uses, points here.
       members = new RioArrayMemberClass[rio.members.length];
       for (int i = 0; i < rio.members.length; i++) {
          members[i] = new RioArrayMemberClass(this);
          members[i].assign(rio.members[i]);
       }
	}
	   
	//
	// Get the state of the Raid array set
	//
	public String getState() {

	   String stateName = "";
   
       // Only the single values 1, 2, 4 and 8 have their own keys, and 4 maps to STATE3. Any other
       // value, such as 3 or 0, falls to STATE5.
       switch (arrayState) {
           case 1:
              stateName = ObjectFactory.getString("RAID_SET_STATE1");
              break;
           case 2:
              stateName = ObjectFactory.getString("RAID_SET_STATE2");
              break;
           case 4:
              stateName = ObjectFactory.getString("RAID_SET_STATE3");
              break;
           case 8:
              stateName = ObjectFactory.getString("RAID_SET_STATE4");
              break;
           default:
              stateName = ObjectFactory.getString("RAID_SET_STATE5");
              break;
       }
	   return stateName;
	}
   
	//
	// Get location of the Raid array set
	//
	public  String      getLocation() {
       return location[arrayLoc];
    }

    //
	// Get number of members in this array set
	//	   
	public  String   getMemberCount() {
  	   // The signed byte is printed as a decimal, for example 4 gives "4".
  	   return Byte.toString(numMembers);
    }
   
	//
	// Get whether spare is assigned for this array set
	//    
    public  boolean     getSpareEnable() {
       // Only bit 0 of flags is tested, so flags 0x05 gives true and 0x04 gives false.
       return (flags & 1) != 0;
    }
	
    //
    // Get the members information as text
    //
    public String GetConfiguration() {
    
        // Form the information string
       String MbrConfig = "                Members information -\n";
       // Three lines per member; the state text comes from GetMbrState, which can show a member as
       // offline when the set is in error state.
       String   fmtMbr = "                        Member index        %d\n"+
                         "                        Device index        %d\n"+
                         "                        Member state        %s\n";         
  
       // One three-line block per member is appended after the header, in array order.
       for (int i = 0; i < members.length; i++)
          MbrConfig += SIISprintf.sprintf(fmtMbr, 
                               new Object[] {
                                                new Integer(members[i].memIdx),
                                                new Integer(members[i].DevIdx),
                                                members[i].GetMbrState()
                                            }
                              );
      return MbrConfig;
    }      

}
