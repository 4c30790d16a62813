/*
 * Holds a GUID-style identifier as a long, two shorts and eight bytes, with a field-by-field
 * constructor and an equality test.
 */
package norvatec.cp;

/**
 * <p>Description: This class is also a data structure for RAID operation.</p>
 */

public class EventGUID
{
  public long Data1;
  public short Data2;
  public short Data3;
  public byte[] Data4 = new byte[8];

  public EventGUID()
  {
  }

  /**
   * Each int is narrowed by a cast that keeps only its low bits: 0x1FF stored in a Data4 byte
   * keeps 0xFF and reads back as -1. data1 widens to long with its sign.
   */
  public EventGUID(int data1,int data2,int data3,int data4_1,int data4_2,int data4_3,int data4_4,int data4_5,int data4_6,int data4_7,int data4_8)
  {
    Data1 = data1;
    Data2 = (short)data2;
    Data3 = (short)data3;
    Data4[0] = (byte)data4_1;
    Data4[1] = (byte)data4_2;
    Data4[2] = (byte)data4_3;
    Data4[3] = (byte)data4_4;
    Data4[4] = (byte)data4_5;
    Data4[5] = (byte)data4_6;
    Data4[6] = (byte)data4_7;
    Data4[7] = (byte)data4_8;
  }

  /**
   * Returns true only when Data1, Data2, Data3 and all eight Data4 bytes match; it gives no
   * ordering.
   */
  public boolean compareTo(EventGUID other)
  {
    if (Data1 != other.Data1)
      return false;
    if (Data2 != other.Data2)
      return false;
    if (Data3 != other.Data3)
      return false;
    if (Data4[0] != other.Data4[0])
      return false;
    if (Data4[1] != other.Data4[1])
      return false;
    if (Data4[2] != other.Data4[2])
      return false;
    if (Data4[3] != other.Data4[3])
      return false;
    if (Data4[4] != other.Data4[4])
      return false;
    if (Data4[5] != other.Data4[5])
      return false;
    if (Data4[6] != other.Data4[6])
      return false;
    if (Data4[7] != other.Data4[7])
      return false;
    return true;
  }
}
