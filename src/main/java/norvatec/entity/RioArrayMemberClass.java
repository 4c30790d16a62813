package norvatec.entity;

/**
 * One member of a RAID set, holding a back reference to its owning block for state display.
 */
public class RioArrayMemberClass {

	public  short   			memState;
	public  byte				memIdx;
	public  byte				DevIdx;
	public  byte				Percent;
	public  byte				RebuildRate;
	byte				        pad_0;
	byte				        pad_1;
    byte				        pad_2;

    int                       ControllerId;
    RioArrayBlockClass        block;
    
    public  RioArrayMemberClass(RioArrayBlockClass blk) {
       block = blk;
       // Taking the controller id from the block requires the block to be non-null.
       ControllerId = blk.ControllerId;
    }
    
	//	   
	// Compare two raid array members
	//	   
	public boolean equals(Object o) {
	        
       // Only the five state fields are compared; ControllerId and the owning block are ignored.
       RioArrayMemberClass mem  = (RioArrayMemberClass) o;
   
       return (memState == mem.memState) && (memIdx == mem.memIdx) &&
        (DevIdx == mem.DevIdx) && (Percent == mem.Percent)
        && (RebuildRate == mem.RebuildRate);
    }

	//	   
	// Assign new value to the member entity
	//	   
	public void assign(RioArrayMemberClass rio) {
       memState = rio.memState;
       memIdx = rio.memIdx;
       Percent = rio.Percent;
       RebuildRate = rio.RebuildRate;
       DevIdx = rio.DevIdx;
    }
   
 	public String GetMbrState() {
       String stateName = "";
   
       // If the array is in error state and mirrored (mirrored set or mirrored striped set)
       // then adjust the state shown for the member
       int idxState;
       // Display state is adjusted only when the owning set has state 4 and type 2 or 3; otherwise
       // memState is shown directly.
       if (block.arrayState == 4) {
          if (block.arrayType == 2) {

             // Members of a mirrored set in error state are shown offline
             idxState = 6;
          }
          else if (block.arrayType == 3) {
             if (memState == 1) {
                // Check if the counter member is in ERROR state
                int idxStriped   = memIdx & 0x01;
                int idxMirror    = memIdx & 0x02;
                // For a mirrored stripe, bit 0 picks the stripe and bit 1 the mirror side;
                // flipping bit 1 gives the partner, e.g. memIdx 1 gives partner 3, memIdx 2 gives
                // partner 0.
                int mirrorIdxInSet = ((idxMirror ^ 0x02) + idxStriped);
             
                // This needs the block's members to hold at least four entries for the partner
                // index to exist.
                if (block.members[mirrorIdxInSet].memState == 2) {
                   // This member should not display
                   // the rebuild state 
                   idxState = 6;
                }
                else idxState = memState;
             }
             else if (memState == 2) {
                // Modify index to display offline state
                idxState = 6;
             }
             else idxState = memState;
          }
          else idxState = memState;
       }
       else idxState = memState;

	   // Values outside 0 to 6 fall back to the same text as state 0.
	   switch (idxState) {
           case 0:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE0");
              break;
           case 1:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE1");
              break;
           case 2:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE2");
              break;
           case 3:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE3");
              break;
           case 4:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE4");
              break;
           case 5:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE5");
              break;
           case 6:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE6");
              break;
           default:
              stateName = ObjectFactory.getString("RAID_MEMBER_STATE0");
              break;
        }
	    return stateName;
    }

}
