package norvatec.cp;

/**
 * <p>Description: This class is the data structure of event command for RAID operation.</p>
 */

public class EventStructure
{
  /**
   * Plain holder for one event record; cData has a fixed length of 44.
   */
  public int InstanceIdx;
  public int Size;
  public long Time;
  public int ControllerId;
  public int SeqNumber;
  public int Severity;
  public byte[] cData = new byte[44];
  public String Description;

  public EventGUID EventGuid = new EventGUID();
}
