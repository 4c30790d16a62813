/*
 * Pairs a firmware request code with its parameter object. One constructor takes both values
 * directly. The other derives the code from the parameter's class, mapping each request class to
 * its FirmwareHandler IOCTL constant, which are the same codes Messenger.SetupHardware dispatches
 * on.
 */
package norvatec.mp;

import norvatec.cp.CacheControl;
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

public class FWCommand extends Command
{
	/**
	 * Kept as Object so that any request class fits; getParam returns it uncast.
	 */
	private Object Param;
	
	public FWCommand(int code,Object p)
	{
            Cmd = code;
            Param = p;
	}

        /**
         * The checks run in order and the first instanceof match wins. A parameter of none of
         * these classes, or null, leaves Cmd at the int default 0, although the parameter is still
         * stored.
         */
        public FWCommand(Object param)
        {
            Param = param;
            if (param instanceof RioEnableSpareClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_ENABLE_SPARE;
            }
            else if (param instanceof RioAddMemberClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER;
            }
            else if (param instanceof RioRemoveMemberClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER;
            }
            else if (param instanceof RioAddSpareDriveClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE;
            }
            else if (param instanceof RioDelSpareDriveClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_DELETE_SPARE;
            }
            else if (param instanceof RioCreateRaidArrayClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY;
            }
            else if (param instanceof RioDeleteArrayClass) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY;
            }
            else if (param instanceof RioRebuildRate) {
                Cmd = FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE;
            }
            else if (param instanceof SetTransferMode) {
                Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE;
            }
            else if (param instanceof CacheControl) {
                Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL;
            }
        }
	
	public Object getParam()
	{
		return Param;
	}
}
