package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

/**
 *  Class containing information about a channel
 */

public class ChannelClass extends SiIEntity
{
  //  Channel information

  public int ChannelIndex;
  public int ControllerId;
  public int Flags;
  public int ChannelSpeed;

  //  Port multiplier related information

  public int PM_VendorId;
  public int PM_DeviceId;
  public int PM_PortCount;
  public int PM_SpecVersion;
  public int PM_DeviceRevision;

  //  Devices associated with this Channel

  ArrayList Devices = new ArrayList();

  //-------------------------------------------------------------------------
  //  Initialize the class
  //-------------------------------------------------------------------------

  public ChannelClass(int index)
  {
    ChannelIndex = index;
  }

  //-------------------------------------------------------------------------
  //  These are used for presenting information in the GUI
  //-------------------------------------------------------------------------

  public String GetName()
  {
    return "Channel " + ChannelIndex;
  }

  public String GetGeneration()
  {
    return "Generation " + ChannelSpeed;
  }

  public String GetVenderID()
  {
    return "" + PM_VendorId;
  }

  public String GetDeviceID()
  {
    return "" + PM_DeviceId;
  }

  public String GetPortCount()
  {
    return "" + PM_PortCount;
  }

  public String GetSpecRevision()
  {
    return "" + PM_SpecVersion;
  }

  public String GetDeviceRevision()
  {
    return "" + PM_DeviceRevision;
  }

  public String GetIDEBase()
  {
    return "UNKNOWN";
  }

  public String GetAltBase()
  {
    return "UNKNOWN";
  }

  public String GetDmaBase()
  {
    return "UNKNOWN";
  }

  //-------------------------------------------------------------------------
  //  Associates a device with this channel; a device with the same index
  //  already in the list takes over the new device's information
  //-------------------------------------------------------------------------

  public void AddDeviceOnChannel(DeviceClass device)
  {
    // Devices with a ChannelSpeed of zero are dropped and never linked to this channel.
    if(device.ChannelSpeed == 0)
      return;
          
    device.SetChannel(this);

    // With an empty list the device is added here, then found again in the loop below, which
    // returns, so it is not added twice.
    if (Devices.size() == 0)
    {
      Devices.add(device);
    }

    ListIterator lst = Devices.listIterator();
    DeviceClass d;

    while(lst.hasNext())
    {
      d = (DeviceClass)lst.next();

      // Devices are matched by DeviceIndex, so an existing entry keeps its place and takes on the
      // new data.
      if (d.DeviceIndex == device.DeviceIndex)
      {
        if (d != device)
          d.assign(device);

        return;
      }
    }

    Devices.add(device);
  }

  public ArrayList GetDevices()
  {
    return Devices;
  }

  //-------------------------------------------------------------------------
  //   This call is used for the removal of device from the list
  //-------------------------------------------------------------------------

  public boolean RemoveDeviceOnChannel(DeviceClass device)
  {
    // Removal uses equals, and the return value tells CardClass to stop searching other channels.
    return Devices.remove(device);
  }

  //-------------------------------------------------------------------------
  //  Configuration text for displaying in the window
  //-------------------------------------------------------------------------

  public String GetConfiguration()
  {
    String DeviceConfig = "";
    String fmt = "        Channel %d Information -\n" + "                IDE Base Address        %s\n"
                 + "                Alt Base Address        %s\n" + "                DMA Base Address        %s\n" + "\n%s";
    ListIterator lstDev = Devices.listIterator();
    while (lstDev.hasNext())
    {
      DeviceClass d = (DeviceClass) lstDev.next();

      DeviceConfig += d.GetConfiguration();
    }
    return SIISprintf.sprintf(fmt,
      new Object[]
      {
        new Integer(ChannelIndex),
        GetIDEBase(),
        GetAltBase(),
        GetDmaBase(),
        DeviceConfig
      });
  }
}
