/*
 * Represents one RAID array on a controller. It combines an array block, which holds members, type
 * and state, with identify data, both read from firmware. Most getters delegate to one of these
 * two parts. GetDevices maps the block's member device indices to DeviceClass objects of the
 * matching card in ObjectFactory's computer. GetConfiguration builds a text report whose extra
 * lines depend on the array type, and getRaidKey gives the key used by RioArrayAssociateDevice.
 */
package norvatec.entity;

import java.util.ArrayList;

import norvatec.ui.SIISprintf;

public class RAIDArraySet extends SiIEntity
{
	private RioArrayBlockClass ArrayBlock;
	private RioIdentifyClass ArrayIdentify;
	/**
	 * GetDevices indexes the card list with ControllerIndex - 1, so index 1 selects the first
	 * card.
	 */
	public int ControllerIndex;

	public RAIDArraySet(int ctrller)
	{
		ControllerIndex = ctrller;
		// The block is given a reference back to this set.
		ArrayBlock = new RioArrayBlockClass(this);
		ArrayIdentify = new RioIdentifyClass(ctrller);
	}

	public boolean equals(Object o) {
		RAIDArraySet set = (RAIDArraySet)o;

		// Compares the controller index and both parts using the parts' own equals.
		return ControllerIndex == set.ControllerIndex &&
		ArrayBlock.equals(set.ArrayBlock) &&
		ArrayIdentify.equals(set.ArrayIdentify);
	}

	/**
	 * Copies into the existing part objects, so this set and its parts keep their identity,
	 * including the block's reference back to this set and the set's table entry.
	 */
	public void assign(RAIDArraySet set) {
		ControllerIndex = set.ControllerIndex;
		ArrayBlock.assign(set.ArrayBlock);
		ArrayIdentify.assign(set.ArrayIdentify);
	}

	public String GetName()
	{
		String name = ArrayIdentify.getName();
		if (name.equals("SiI RAID 0+1 Set"))
			name = "SiI RAID 10 Set";
		return name;
	}
	
	/**
	 * Results follow member order; a member whose DevIdx matches no device on the card is skipped,
	 * and the first match ends the inner search.
	 */
	public ArrayList GetDevices() {
		ArrayList setDevices = new ArrayList();
		Computer computer = ObjectFactory.QueryComputer();
		ArrayList cards = computer.GetCards();

		CardClass card = (CardClass)cards.get(ControllerIndex - 1);
		ArrayList devs = card.GetDevices();
		RioArrayMemberClass mbrs[] = ArrayBlock.members;
		for (int k = 0; k < mbrs.length; k ++) {
			for (int i = 0; i < devs.size(); i ++) {
				if (((DeviceClass)devs.get(i)).DeviceIndex == mbrs[k].DevIdx) {
					setDevices.add(devs.get(i));
					break;
				}
			}
		}

		return setDevices;
	}

	public RioArrayBlockClass getArrayBlock() { return ArrayBlock; }

	public RioIdentifyClass getIdentify() { return ArrayIdentify; }

	public int getControllerIdx() { return ControllerIndex; }

	public String getMetaVer() { return ArrayIdentify.getMetaVer(); }

	public String getCapacity() { return ArrayIdentify.getCapacity(); }

	public String GetMode() { return ArrayIdentify.GetMode(); }

	public String GetSmartSupport() { return ArrayIdentify.GetSmartSupport(); }

	public String GetSmartEnable() { return ArrayIdentify.GetSmartEnable(); }

	public String GetSmartStatus() { return ArrayIdentify.GetSmartStatus(); }

	public String getState() { return ArrayBlock.getState(); }

	public String getRaidType() { return ArrayBlock.getRaidType(); }

	public String getLocation() { return ArrayBlock.getLocation(); }

	public String getMemberCount() { return ArrayBlock.getMemberCount(); }

	public boolean getSpareEnable() { return ArrayBlock.getSpareEnable(); }

	public int getRebuildRate() { return ArrayBlock.GetRebuildRate(); }

	public int getArrayIndex() { return ArrayIdentify.arrayIdx; }

	public String GetConfiguration()
	{
		String SetInfo = "";
		String fmtSet = new String("        Set number %d information -\n" +
					"                Set name                %s\n" +
					"                Set type                %s\n" +
					"                Set state               %s\n" +
					"                Set location            %s\n" +
					"                Meta version            %s\n" +
					"                Capacity                %s\n" +
					"                SMART Support           %s\n" +
					"                SMART Enabled           %s\n" +
					"                SMART Status            %s\n");
		// The values must follow the placeholder order: ten base values, then any type-specific
		// ones, then the four trailing ones.
		ArrayList values = new ArrayList();
		values.add(new Integer(ArrayIdentify.arrayIdx));
		values.add(GetName());
		values.add(getRaidType());
		values.add(getState());
		values.add(getLocation());
		values.add(getMetaVer());
		values.add(getCapacity());
		values.add(GetSmartSupport());
		values.add(GetSmartEnable());
		values.add(GetSmartStatus());
		// Type 1 adds the stripe size, type 2 the rebuild rate and type 3 both; any other type
		// adds neither. A type 3 array passes 10 + 2 + 4 = 16 values.
		if (ArrayBlock.arrayType == 1){
			fmtSet += "                Stripe size             %d Bytes\n";
			values.add(new Long(ArrayBlock.stripeSize));
		}
		else if (ArrayBlock.arrayType == 2) {
			fmtSet += "                Rebuild rate            %d\n";
			values.add(new Integer(ArrayBlock.GetRebuildRate()));
		}
		else if (ArrayBlock.arrayType == 3) {
			fmtSet += "                Stripe size             %d Bytes\n" +
				  "                Rebuild rate            %d\n";
			values.add(new Long(ArrayBlock.stripeSize));
			values.add(new Integer(ArrayBlock.GetRebuildRate()));
		}
		fmtSet += "                Hot Spare               %s\n" +
			  "                Members count           %s\n\n%s%s";

		// The member report and the identify report fill the two trailing %s after the blank line.
		String MbrConfig = ArrayBlock.GetConfiguration();
		values.add(getSpareEnable() ? "Yes" : "No");
		values.add(getMemberCount());
		values.add(MbrConfig);
		values.add(ArrayIdentify.GetConfiguration());
		
		return SIISprintf.sprintf(fmtSet, values.toArray());
	}
	public String getRaidKey()
	{
		// For example, controller 2, array 0 gives "2:0".
		return "" + ControllerIndex + ":" + ArrayIdentify.arrayIdx;
	}
}
