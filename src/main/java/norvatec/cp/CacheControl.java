package norvatec.cp;

/**
 * <p>Description: This class is the data structure for save cache settings.</p>
 */

public class CacheControl {
  //Logical Drive Index
  public int DeviceIndex;
  //PathId
  public byte PathId;
  //TargetId
  public byte TargetId;
  //If driver can propagate cache settings
  public byte CacheFlags;
  //read cache
  public byte ReadCache;
  //Card index
  public int cardIdx;
  //Device Name
  public String DevName;
}
