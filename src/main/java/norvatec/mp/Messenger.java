/*
 * Turns user actions into requests for the entity layer. Each public method takes an operation
 * code plus loosely typed data and casts the data according to that code. It then passes the
 * result to an object from ObjectFactory: a MailEntity for email, an EventEntity for events
 * wrapped in an EventCommand, or an SiIEntity for UI updates. For hardware, it fills a firmware
 * request class from array, device and card fields and passes it to SetFWContent. One shared
 * instance is obtained through getInstance.
 */
package norvatec.mp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import norvatec.cp.CacheControl;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.RioAddMemberClass;
import norvatec.cp.RioAddSpareDriveClass;
import norvatec.cp.RioCreateRaidArrayClass;
import norvatec.cp.RioDelSpareDriveClass;
import norvatec.cp.RioDeleteArrayClass;
import norvatec.cp.RioEnableSpareClass;
import norvatec.cp.RioRebuildRate;
import norvatec.cp.RioRemoveMemberClass;
import norvatec.cp.SetTransferMode;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.EventEntity;
import norvatec.entity.MailEntity;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

public class Messenger
{
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static Messenger theMessenger = null;
	
	/**
	 * Private, so getInstance is the only way to obtain a Messenger.
	 */
	private Messenger()
	{
		 
	}
	
	public static Messenger getInstance()
	{
		if (theMessenger == null)
			theMessenger = new Messenger();
		
		return theMessenger;
	}
	
	/**
	 * Only UIPUTMAILSETTING goes to UISet. Every other code, FWSENDMAIL included, is treated as a
	 * send, so Data must then be a String, and EmailSetting is passed through unchanged.
	 */
	public void Email(int Operation, Object Data, String[] EmailSetting)
	{
		MailEntity mail = ObjectFactory.GetMailEntity();
		if (Operation == EmailCommand.UIPUTMAILSETTING)
			mail.UISet();
		else
			mail.UISend(EmailSetting, (String) Data);
	}
	
	public void HandleEvent(int Operation, Object Data)
	{
		EventEntity event = ObjectFactory.GetEventEntity();
		// The command keeps Operation as its code, and each branch below fills only the field that
		// code needs. Codes with no branch, such as EXIT, reach the handler with only the code
		// set.
		EventCommand command = new EventCommand(Operation);
		if (Operation == EventCommand.SENDNOTIFICATION)
		{
			command.SetContent((EventStructure) Data);
		}
		else if (Operation == EventCommand.PUTSETTING)
		{
			command.PutSetting((Hashtable) Data);
		}
		else if (Operation == EventCommand.SAVESETTING)
		{
			// SAVESETTING and SAVECONFIG both expect a two-element Object array: index 0 is the
			// file name, and index 1 is the settings table or the text data.
			Object[] os = (Object[]) Data;
			command.SetFileName((String) os[0]);
			command.PutSetting((Hashtable) os[1]);			
		}
		else if (Operation == EventCommand.SETDELAY)
		{
			// Unboxing a null Integer here throws NullPointerException.
			Integer delay = (Integer) Data;
			command.SetDelay(delay);
		}
		else if (Operation == EventCommand.SAVECONFIG)
		{
			Object[] os = (Object[]) Data;
			command.SetFileName((String) os[0]);
			command.SetData((String) os[1]);
		}
                else if (Operation == EventCommand.SETNORMAL)
                {
                    command.Cmd = EventCommand.SETNORMAL;
                }
                else if (Operation == EventCommand.SETWARNING)
                {
                    command.Cmd = EventCommand.SETWARNING;
                }
		event.HandleEvent(command);
	}
	
	public void SetupUI(int code, Object[] params)
	{
            // params[0] must be a Long tag for the entity. Only UIADD passes params[1] on; update
            // and remove send null.
            Long tag = (Long)params[0];
            SiIEntity e = ObjectFactory.QueryEntity(tag.longValue());
            if (code == UICommand.UIADD)
                e.SetUIContent(code, params[1]);
            else
                e.SetUIContent(code, null);
	}
	
        /**
         * Dispatches on the firmware code, and what params holds differs for each code, as noted
         * in each branch. A code with no branch does nothing, and an element of the wrong type
         * throws ClassCastException.
         */
        @SuppressWarnings("deprecation")
	public void SetupHardware(int code, Object[] params)
	{
            if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_ENABLE_SPARE) //enable/disable a spare
            {
                // params[0] is the array tag and params[1] is a Byte enable flag; the controller
                // index is narrowed to a byte.
                Long  tag = (Long)params[0];
                RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag.longValue());
                RioEnableSpareClass spare = new RioEnableSpareClass();
                spare.arrayIdx = array.getIdentify().arrayIdx;
                spare.ctrllerIdx = (byte)array.getControllerIdx();
                spare.enableDisable = ((Byte)params[1]).byteValue();
                array.SetFWContent(spare);
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER) //add new member
            {
                // ADD_MEMBER accepts either two Long tags, resolved through QueryEntity, or the
                // array and device objects themselves; any other first element is ignored.
                if (params[0] instanceof Long)
                {
                    Long tag = (Long) params[0];
                    Long devtag = (Long) params[1];
                    DeviceClass dev = (DeviceClass)ObjectFactory.QueryEntity(devtag.longValue());
                    RAIDArraySet array = (RAIDArraySet)ObjectFactory.QueryEntity(tag.longValue());
                    AddNewMember(array,dev);
                }
                else if (params[0] instanceof RAIDArraySet)
                {
                    AddNewMember((RAIDArraySet) params[0], (DeviceClass) params[1]);
                }
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER) //remove a member
            {
                // params[0] is the array tag and params[1] is a Byte member index.
                Long tag = (Long)params[0];
                RAIDArraySet array = (RAIDArraySet)ObjectFactory.QueryEntity(tag);
                RioRemoveMemberClass rm = new RioRemoveMemberClass();
                rm.arrayIdx = array.getIdentify().arrayIdx;
                rm.cardIdx = array.getControllerIdx();
                rm.memIdx = ((Byte)params[1]).byteValue();
                array.SetFWContent(rm);
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE) //add or remove spare drives
            {
                // params[0] holds the devices to make spares, and params[1] holds the devices to
                // stop being spares.
                CreateSpareDrivers((ArrayList) params[0], (ArrayList) params[1]);
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY)
            {
                // Type 0 takes a Vector and a stripe size. Types 1 and 2 take two devices and
                // differ only in the controlParam they send. Type 3 takes two Vectors and a stripe
                // size. Any other value does nothing.
                int type = ((Integer)params[0]).intValue();
                if (type == 0)
                    CreateRio0((Vector)params[1], ((Integer)params[2]).intValue());
                else if (type == 1)
                    CreateRio1Dup((DeviceClass) params[1],(DeviceClass) params[2]);
                else if (type == 2)
                    CreateRio1NoDup((DeviceClass) params[1],(DeviceClass) params[2]);
                else if (type == 3)
                    CreateRio10((Vector)params[1],(Vector)params[2], ((Integer)params[3]).intValue());
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY)
            {
                // Delete types 0, 1 and 2 all build the same RioDeleteArrayClass request; only the
                // helper differs.
                int type = ((Integer)params[0]).intValue();
                if (type == 0)
                    DeleteRio0((RAIDArraySet)params[1]);
                else if (type == 1)
                    DeleteRio1((RAIDArraySet)params[1]);
                else if (type == 2)
                    DeleteRio10((RAIDArraySet)params[1]);
            }
            else if (code == FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE)
            {
                // The order is reversed here: params[0] is the Byte rate and params[1] is the
                // array.
                RebuiltRate((RAIDArraySet)params[1], ((Byte)params[0]).byteValue());
            }
            else if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE)
            {
                // params[0] is a Long device tag and params[1] is an Integer mode.
                SetTransferMode(((Long)params[0]).longValue(), ((Integer)params[1]).intValue());
            }
            else if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL)
            {
                Object tag = params[0];
                DeviceClass d = (DeviceClass) ObjectFactory.QueryEntity(((Long)tag).longValue());
                // A tag that resolves to null is skipped here, unlike in the other branches.
                if (d != null)
                    ControlCache(d, ((Byte)params[1]).byteValue());
            }
	}
	
	/**
	 * CacheFlags and ReadCache receive the same flag byte. The device name sent is the disk name,
	 * then a question mark, then the firmware version.
	 */
	private void ControlCache(DeviceClass device, byte CacheFlags)
	{
            CacheControl c = new CacheControl();
            c.CacheFlags = CacheFlags;
            c.PathId = device.PathId;
            c.TargetId = device.TargetId;
            c.ReadCache = CacheFlags;
            c.cardIdx = device.card.getCardIndex();
            c.DevName = device.GetDiskName() + "?"  + device.GetFirmwareVer();
            c.DeviceIndex = device.DeviceIndex;
            device.SetFWContent(c);
	}
	
	/**
	 * The card comes from the first selected device, or from the first deselected one if none are
	 * selected; with both lists empty, nothing is sent. Every request uses that one card's
	 * AdapterId and spare list. An add is sent only for devices not already listed by
	 * getSpareDevIndex, and a delete only for devices listed there.
	 */
	private void CreateSpareDrivers(ArrayList selected,ArrayList deselected)
	{
            DeviceClass d;
            if (selected.size()>0)
                    d = (DeviceClass)selected.get(0);
            else if (deselected.size()>0)
                    d = (DeviceClass)deselected.get(0);
            else
                    return;
            CardClass card = d.card;
            int[] spares = card.getSpareDevIndex();
            for (int i = 0; i<selected.size();i++)
            {
                    DeviceClass d1 = (DeviceClass)selected.get(i);
                    if (!isSpare(d1.DeviceIndex,spares))
                    {
                        RioAddSpareDriveClass spare = new RioAddSpareDriveClass();
                        spare.cardIdx = card.AdapterId;
                        spare.devIdx = d1.DeviceIndex;
                        spare.PathId = d1.PathId;
                        spare.TargetId = d1.TargetId;
                        d1.SetFWContent(spare);
                    }
            }
            for (int j = 0;j<deselected.size();j++)
            {
                    DeviceClass d2 = (DeviceClass)deselected.get(j);
                    if (isSpare(d2.DeviceIndex,spares))
                    {
                        RioDelSpareDriveClass spare = new RioDelSpareDriveClass();
                        spare.cardIdx = card.AdapterId;
                        spare.devIdx = d2.DeviceIndex;
                        d2.SetFWContent(spare);
                    }
            }
	}
	
	/**
	 * Linear search of spares for index, with a null array counting as no spares. For example,
	 * index 3 in {1, 3} gives true, and index 3 with null gives false.
	 */
	private boolean isSpare(int index,int[] spares)
	{
            if (spares != null)
            {
                for (int j = 0;j<spares.length;j++)
                {
                    if (index == spares[j])
                        return true;
                }
                return false;
            }
            else
                return false;
	}
	
	/**
	 * Source devices take the first slots and dest devices follow at offset source.size(). For
	 * example, two source and two dest devices give numMembers 4, with dest at slots 2 and 3. If
	 * either list is empty, nothing is sent.
	 */
	private void CreateRio10(Vector source, Vector dest , int stripesize)
	{
            if (source.size() == 0 || dest.size() == 0)
                    return;
            DeviceClass d = (DeviceClass)source.elementAt(0);
            CardClass card = d.card;
            RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
            raid.cardIdx = card.AdapterId;
            // The new array index is the number of arrays the card already holds, so 2 existing
            // arrays give index 2; the other create helpers do the same.
            raid.arrayIdx = (byte)card.GetRAIDSet().size();
            raid.raidType = 3;
            raid.numMembers =(byte)(source.size() + dest.size());
            raid.stripeSize = (byte)stripesize;
            raid.controlParam = 2;
            raid.memberList = new byte[raid.numMembers];
            raid.pathid = new byte[raid.numMembers];
            raid.targetid = new byte[raid.numMembers];
            for (int i = 0; i<source.size();i++)
            {
                raid.memberList[i]= (byte)((DeviceClass)source.elementAt(i)).DeviceIndex;
                raid.pathid[i] = ((DeviceClass)source.elementAt(i)).PathId;
                raid.targetid[i] = ((DeviceClass)source.elementAt(i)).TargetId;
            }
            for (int j = 0 ; j<dest.size();j++)
            {
                    raid.memberList[j+source.size()]=(byte)((DeviceClass)dest.elementAt(j)).DeviceIndex;
                    raid.pathid[j+source.size()] = ((DeviceClass)dest.elementAt(j)).PathId;
                    raid.targetid[j+source.size()] = ((DeviceClass)dest.elementAt(j)).TargetId;
            }
            card.SetFWContent(raid);
	}
	
	/**
	 * Same slot layout as CreateRio10 but with one list, raidType 1 and controlParam 0; an empty
	 * selection sends nothing. Each device contributes its DeviceIndex narrowed to a byte, plus
	 * its PathId and TargetId, at the same position.
	 */
	private void CreateRio0(Vector selected, int stripesize)
	{
            if (selected.size()==0)
                    return;
            DeviceClass d = (DeviceClass)selected.elementAt(0);
            CardClass card = d.card;
            RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
            raid.cardIdx = card.AdapterId;
            raid.arrayIdx = (byte)card.GetRAIDSet().size();
            raid.raidType = 1;
            raid.numMembers = (byte)selected.size();
            raid.stripeSize = (byte)stripesize;
            raid.controlParam = 0;
            raid.memberList = new byte[selected.size()];
            raid.pathid = new byte[selected.size()];
            raid.targetid = new byte[selected.size()];
            for (int i = 0;i<selected.size();i++)
            {
                    raid.memberList[i] = (byte)((DeviceClass)selected.elementAt(i)).DeviceIndex;
                    raid.pathid[i] = ((DeviceClass)selected.elementAt(i)).PathId;
                    raid.targetid[i] = ((DeviceClass)selected.elementAt(i)).TargetId;
            }
            card.SetFWContent(raid);
	}
	
	/**
	 * Two-member request with src at slot 0, target at slot 1 and controlParam 3; no stripe size
	 * is assigned.
	 */
	private void CreateRio1Dup(DeviceClass src, DeviceClass target)
	{
            CardClass card = src.card;
            RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
            raid.cardIdx = card.AdapterId;
            raid.arrayIdx = (byte)card.GetRAIDSet().size();
            raid.raidType = 2;
            raid.numMembers = 2;
            raid.controlParam=3;
            raid.memberList = new byte[]{(byte)src.DeviceIndex,(byte)target.DeviceIndex};
            raid.pathid = new byte[]{src.PathId,target.PathId};
            raid.targetid = new byte[]{src.TargetId,target.TargetId};
            card.SetFWContent(raid);
	}
	
	/**
	 * Identical to CreateRio1Dup except that controlParam is 2.
	 */
	private void CreateRio1NoDup(DeviceClass source, DeviceClass target)
	{
            CardClass card = source.card;
            RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
            raid.cardIdx = card.AdapterId;
            raid.arrayIdx = (byte)card.GetRAIDSet().size();
            raid.raidType = 2;
            raid.numMembers = 2;
            raid.controlParam= 2;
            raid.memberList = new byte[]{(byte)source.DeviceIndex,(byte)target.DeviceIndex};
            raid.pathid= new byte[]{source.PathId,target.PathId};
            raid.targetid = new byte[]{source.TargetId,target.TargetId};
            card.SetFWContent(raid);
	}
	
	/**
	 * Addresses the array by controller index, array index and the arrayLoc of its array block,
	 * then hands the request to the array itself.
	 */
	private void DeleteRio0(RAIDArraySet array)
	{
            RioDeleteArrayClass rio = new RioDeleteArrayClass();
            rio.cardIdx = (byte)array.getControllerIdx();
            rio.arrayIdx = array.getIdentify().arrayIdx;
            rio.locIdx = array.getArrayBlock().arrayLoc;
            array.SetFWContent(rio);
	}
	
	/**
	 * Builds the same request as DeleteRio0.
	 */
	private void DeleteRio10(RAIDArraySet array)
	{
            RioDeleteArrayClass rio = new RioDeleteArrayClass();
            rio.cardIdx = (byte)array.getControllerIdx();
            rio.arrayIdx = array.getIdentify().arrayIdx;
            rio.locIdx = array.getArrayBlock().arrayLoc;
            array.SetFWContent(rio);
	}
	
	/**
	 * Builds the same request as DeleteRio0.
	 */
	private void DeleteRio1(RAIDArraySet array)
	{
            RioDeleteArrayClass rio = new RioDeleteArrayClass();
            rio.cardIdx = (byte)array.getControllerIdx();
            rio.arrayIdx = array.getIdentify().arrayIdx;
            rio.locIdx = array.getArrayBlock().arrayLoc;
            array.SetFWContent(rio);
	}
	
	/**
	 * Sends the rate byte for the array identified by its controller index and array index.
	 */
	private void RebuiltRate(RAIDArraySet array,byte rate)
	{
            RioRebuildRate rio = new RioRebuildRate();
            rio.cardIdx = array.getControllerIdx();
            rio.arrayIdx = array.getIdentify().arrayIdx;
            rio.rate = rate;
            array.SetFWContent(rio);
	}
	
	/**
	 * The request goes to the array, not the device; the device supplies only its index, narrowed
	 * to a byte.
	 */
	private void AddNewMember(RAIDArraySet array,DeviceClass device)
	{
            RioAddMemberClass rio = new RioAddMemberClass();
            rio.arrayIdx = array.getIdentify().arrayIdx;
            rio.cardIdx = array.ControllerIndex;
            rio.devIdx = (byte)device.DeviceIndex;
            array.SetFWContent(rio);
	}
	
        /**
         * Looks up the device by tag and sends the requested mode along with the device's
         * supported mode from GetModeSupported. The name uses the same disk name, question mark
         * and firmware version form as ControlCache.
         */
        private void SetTransferMode(long tag, int mode) {
            DeviceClass device = (DeviceClass)ObjectFactory.QueryEntity(tag);
            SetTransferMode s = new SetTransferMode();
            s.cardIdx = device.card.AdapterId;
            s.devIdx = device.DeviceIndex;
            s.devName = device.GetDiskName() + "?"  + device.GetFirmwareVer();
            s.mode = mode;
            s.maxmode = device.GetModeSupported();
            device.SetFWContent(s);
        }
}
