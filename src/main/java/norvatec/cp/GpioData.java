package norvatec.cp;

/**
 * <p>Description: This class is a data structure for saving GPIO data.
 * It is for RAID operation.</p>
 */

public class GpioData{
  //GPIO data
  public byte Data;
  //transitions
  public byte Transition;
}
