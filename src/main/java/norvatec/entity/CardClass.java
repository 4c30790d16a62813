/*
 * Holds what the driver reports for one adapter, together with its channels, its RAID sets and its
 * spare-device indexes. Channels and RAIDSets are filled through the Add methods and handed out as
 * the same lists, so changes made by callers show up here. GetDevices flattens the devices of
 * every channel in channel order. GetConfiguration builds the adapter's text report, nesting each
 * channel's report and a RIO block listing every RAID set, and Computer.GetConfiguration embeds
 * that report in turn.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

/**
 *  Class containing information about the card
 */

public class CardClass extends SiIEntity
{
  //   Driver type constants

  private static final int DRIVER_TYPE_STANDARD = 1;

  private static final int DRIVER_TYPE_RAID = 4;

  //   These are the driver defined information

  public int AdapterId;
  public int ChannelCount;
  public int TargetsPerChannel;
  public int ChipType;
  public int ChipRevision;
  public int DriverType;
  public int Status;
  public int IrqNumber;
  public int PciBusNum;
  public int PciDevNum;
  public byte[] ManagementPath = new byte[128];

  //   From the System Specific front end

  public String FileVersion = "";
  public String ModifiedDate = "";

  /**
   * Package-visible version object; the constructor zeroes its Major and Minor, so
   * GetIdeManagement reports "0.0" until code in the package changes them.
   */
  VersionDriverClass DriverVersion = new VersionDriverClass();

  public int[] SpareDevIdx;
  /**
   * Set together with SpareDevIdx by setSpareDev and equal to that array's length afterwards.
   */
  public int SpareDevCount;
  
  //   Some linked lists containing array set & device information

  ArrayList Channels = new ArrayList();
  /**
   * Ordered list of RAIDArraySet; the two AddRAIDSetOnCard overloads either append or insert at a
   * given position.
   */
  ArrayList RAIDSets = new ArrayList();
  
  //   RIO specific information
  private VersionRioClass RioVersion = new VersionRioClass();

  //-----------------------------------------------------------------------------
  //  Constructor
  //-----------------------------------------------------------------------------

  public CardClass(int index)
  {
    // Stored unchanged; GetName and GetConfiguration show it minus one, so an index of 1 is
    // displayed as adapter 0.
    AdapterId = index;
    DriverVersion.Major = 0;
    DriverVersion.Minor = 0;
  }

  //-----------------------------------------------------------------------------
  //  User interface calls get_state information from this class
  //-----------------------------------------------------------------------------

  public String GetName()
  {
    // Builds the name from ChipType in upper-case hex and the zero-based adapter number: ChipType
    // 0x1A2B with AdapterId 1 gives "SI-1A2BU-0".
    return "SI-" + Integer.toHexString(ChipType).toUpperCase() + "U-" + (AdapterId - 1);
  }

  public int getCardIndex(){
      return AdapterId;
  }
  
  public String GetChipType()
  {
    return "SI-" + Integer.toHexString(ChipType).toUpperCase();
  }

  public String GetChipVersion()
  {
    // Prefixes three zeros rather than padding to a width: revision 2 gives "0002", revision 12
    // gives "00012".
    return "000" + ChipRevision;
  }

  public String GetDriverType()
  {
    // Only value 1 reads as Standard; every other value, 4 included, reads as RAID.
    return (DriverType == DRIVER_TYPE_STANDARD ? "Standard" : "RAID");
  }

  public String GetStatus()
  {
    return (new Integer(Status)).toString();
  }

  public String GetIdeManagement()
  {
    return "" + DriverVersion.Major + "." + DriverVersion.Minor;
  }

  public int GetIrqNumber()
  {
    return IrqNumber;
  }

  public int GetPciBusNum()
  {
    return PciBusNum;
  }

  public int GetPciDevNum()
  {
    return PciDevNum;
  }

  public VersionDriverClass GetDriverVersion()
  {
    return DriverVersion;
  }

  public String GetFileVersion()
  {
    return FileVersion;
  }

  public String GetModifiedDate()
  {
    return ModifiedDate;
  }

  public int[] getSpareDevIndex()
  {
      // Returns the array itself, which is null until setSpareDev has run.
      return SpareDevIdx;
  }

   public ArrayList GetRAIDSet()
  {
    return RAIDSets;
  }

  /**
   * Linear search by array index, not by list position; returns the first match, or null when no
   * set has that index.
   */
  public RAIDArraySet GetRAIDSet(int aryIdx){
      for(int i=0; i< RAIDSets.size(); i++){
          if(((RAIDArraySet)RAIDSets.get(i)).getArrayIndex() == aryIdx){
              return (RAIDArraySet)RAIDSets.get(i);
          }
      }
      return null;
  }
  
  public ArrayList GetChannels()
  {
    return Channels;
  }

  public ArrayList GetDevices()
  {
    ListIterator lst = Channels.listIterator();
    // A new list is built on each call, so adding to or removing from it does not change the
    // channels, though the device objects are shared.
    ArrayList dlst = new ArrayList();
    while (lst.hasNext())
    {
      ChannelClass chan = (ChannelClass) lst.next();
      dlst.addAll(chan.GetDevices());
    }
    return dlst;
  }
 
  public VersionRioClass getVersion(){
      return RioVersion;
  }
  public String getRioMajorVersion()
   {return Integer.toString(RioVersion.Major);}
  public String getRioMinorVersion()
   {return Integer.toString(RioVersion.Minor);}
  /**
   * Any nonzero Flags value shows as YES.
   */
  public String getRioConflict()
   {return (RioVersion.Flags != 0 ? "YES":"NO");}
  
 
  //-----------------------------------------------------------------------------
  //  Event callbacks
  //-----------------------------------------------------------------------------

  public void setSpareDev(int Count, int[] DevIdx){
      if(DevIdx == null){
          SpareDevCount = 0;
          SpareDevIdx = null;
      }
      // Copies the first Count entries, so DevIdx must hold at least Count elements or the loop
      // throws ArrayIndexOutOfBoundsException.
      SpareDevIdx = new int[Count];
      for(int i=0; i< Count; i++){
          SpareDevIdx[i] = DevIdx[i];
      }
      SpareDevCount = Count;
  }

  /** Associated a list of channels and devices on this Card */
  public void AddChannelOnCard(ChannelClass channel)
  {
    Channels.add(channel);
  }

  public void AddRAIDSetOnCard(RAIDArraySet set)
  {
    RAIDSets.add(set);
  }

  public void AddRAIDSetOnCard(int index, RAIDArraySet set)
  {
    // Inserts at a list position and shifts later sets back; index must be between 0 and the
    // current size.
    RAIDSets.add(index, set);
  }

  public void RemoveRAIDArraySetOnCard(RAIDArraySet set)
  {
    // Removes the first element equal to set; a set not in the list leaves it unchanged.
    RAIDSets.remove(set);
  }

  public void RemoveDeviceOnCard(DeviceClass device){
    ListIterator lst = Channels.listIterator();
    while (lst.hasNext())
    {
      ChannelClass chan = (ChannelClass) lst.next();
      // Stops at the first channel that held the device, so at most one channel loses it.
      if(chan.RemoveDeviceOnChannel(device))break;
    }
  }
  //-----------------------------------------------------------------------------
  //  Strings for displaying in the window are implemented here
  //-----------------------------------------------------------------------------

  public String GetConfiguration()
  {
    String ChannelConfig = "";
    ListIterator lstChan = Channels.listIterator();
    while (lstChan.hasNext())
    {
      ChannelClass chan = (ChannelClass) lstChan.next();
      // Each channel's report is preceded by a blank line.
      ChannelConfig += "\n\n" + chan.GetConfiguration();
    }

    String fmtRio = "        RIO information -\n"
                 + "                Major revision         %s\n" + "                Minor revision         %s\n"
                 + "                Array conflicts        %s\n" + "                Number of sets         %d\n";
    // Number of sets is the size of RAIDSets, and each set's own report is appended after this
    // block, also preceded by a blank line.
    String RioConfig = SIISprintf.sprintf(fmtRio, new Object[] { getRioMajorVersion(),getRioMinorVersion(),getRioConflict(),
                         new Integer(GetRAIDSet().size())});

    ListIterator lstRio = RAIDSets.listIterator();
    while(lstRio.hasNext())
    {
      RAIDArraySet ary = (RAIDArraySet)lstRio.next();
      RioConfig += "\n\n" + ary.GetConfiguration();
    }

    // The fourteen placeholders are filled in order by the fourteen values below, so a row added
    // or removed here needs its value added or removed in the same position; the Chip Model, Chip
    // Revision and Chip Type rows get GetChipType, GetChipVersion and GetDriverType, and the Major
    // and Minor Version rows get the numbers from getVersion.
    String fmt = "Adapter %d Information -\n" + "        Chip Model        %s\n" + "        Chip Revision     %s\n"
                 + "        Chip Type         %s\n" + "        Driver Status     %s\n" + "        Major Version     %d\n"
                 + "        Minor Version     %d\n" + "        File Version      %s\n" + "        File Date         %s\n"
                 + "        PCI IRQ           %d\n" + "        PCI Bus Number    %d\n" + "        PCI Device Number %d\n" + "%s\n%s";

    return SIISprintf.sprintf(fmt,
      new Object[]
      {
        new Integer(getCardIndex()-1),
        GetChipType(),
        GetChipVersion(),
        GetDriverType(),
        GetStatus(),
        new Integer(getVersion().Major),
        new Integer(getVersion().Minor),
        GetFileVersion(),
        GetModifiedDate(),
        new Integer(GetIrqNumber()),
        new Integer(GetPciBusNum()),
        new Integer(GetPciDevNum()),
        ChannelConfig,
        RioConfig
      });
  }
}
