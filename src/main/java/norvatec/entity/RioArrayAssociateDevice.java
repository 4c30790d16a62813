/*
 * Keeps the two-way link between RAID arrays and their member devices in one lazily created
 * instance. arraytable maps an array's raid key to its member DeviceClass array, and devicetable
 * maps a device key to its array. ObjectFactory.CreateCard fills it, and checkDeviceAdded clears
 * it before rebuilding.
 */
package norvatec.entity;

import java.util.Hashtable;

public class RioArrayAssociateDevice
{
	Hashtable arraytable = new Hashtable();			// key = raidkey, value = member devices
	Hashtable devicetable = new Hashtable();		// key = device key, value = an array
	private static RioArrayAssociateDevice theAssociation=null;
	
	public static RioArrayAssociateDevice getInstance() {
		if(theAssociation == null) {
			theAssociation=new RioArrayAssociateDevice();
		}

		return(theAssociation);
	}
	
	private RioArrayAssociateDevice(){// Singleton 		
	}

	public void AddAssociation(RAIDArraySet array, DeviceClass device) {
		if (array == null || device == null) {
			return;
		}
		// A device maps to one array only; adding it to a second array overwrites this entry but
		// leaves it listed under the first.
		devicetable.put(device.getDeviceKey(), array);
		
		Object dary = arraytable.get(array.getRaidKey());
		if (dary == null) {
			arraytable.put(array.getRaidKey(), new DeviceClass[]{device});
		} else {
			DeviceClass[] devs = (DeviceClass[])dary;
			// Each add copies into a new array one element longer. Duplicates are not checked, so
			// adding the same device twice lists it twice.
			DeviceClass newdevs[] = new DeviceClass[devs.length + 1];
			System.arraycopy(devs, 0, newdevs, 0, devs.length);
			newdevs[devs.length] = device;
			arraytable.put(array.getRaidKey(), newdevs);
		}
	}

	public void RemoveAssociation(RAIDArraySet array) {
		Object dary = arraytable.get(array.getRaidKey());
		if (dary != null) {			
			DeviceClass[] devs = (DeviceClass[])dary;
			for (int i = 0; i < devs.length; i ++)
				devicetable.remove(devs[i].getDeviceKey());
		}
		arraytable.remove(array.getRaidKey());
	}

	/**
	 * Matches by reference. For example, removing b from [a, b, c] copies [a] and then [c], giving
	 * [a, c]. Removing the only member leaves no arraytable entry.
	 */
	public void RemoveAssociation(DeviceClass device) {
		RAIDArraySet array = QueryArray(device);
		Object dary = arraytable.get(array.getRaidKey());
		if (dary != null) {
			DeviceClass[] devs = (DeviceClass[])dary;
			int index = -1;
			for (int i = 0; i < devs.length; i ++) {
				if (devs[i] == device) {
					index = i;
					break;
				}
			}

			if (index >= 0) {
				arraytable.remove(array.getRaidKey());
				if (devs.length > 1) {
					DeviceClass[] newdevs = new DeviceClass[devs.length - 1];
					if (index > 0)
						System.arraycopy(devs, 0, newdevs, 0, index);
					if (index < (devs.length - 1))
						System.arraycopy(devs, index + 1, newdevs, index, devs.length - index - 1);
					arraytable.put(array.getRaidKey(), newdevs);
				}
			}
		}

		devicetable.remove(device.getDeviceKey());
	}

	public RAIDArraySet QueryArray(DeviceClass device) {
		return (RAIDArraySet)devicetable.get(device.getDeviceKey());
	}

	public DeviceClass[] QueryDevice(RAIDArraySet array) {
		return (DeviceClass[])arraytable.get(array.getRaidKey());
	}

	/**
	 * Empties both maps, so no stale device points to an old array after a rebuild.
	 */
	public void clearAssociations()
	{
		arraytable.clear();
		devicetable.clear();
	}
}
