package norvatec.cp;

/**
 * <p>Description: This class is the data structure for saving RIO add members' information.
 * It is a data structure for RAID operation only.</p>
 */

public class RioAddMemberClass{
  //card index
  public int cardIdx;
  //span index
  public byte arrayIdx;
  //member index
  public byte devIdx;
}
