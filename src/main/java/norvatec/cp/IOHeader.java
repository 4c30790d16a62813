package norvatec.cp;

/**
 * <p>Description: This is the IOHeader structure for save the header of IOCTL data.
 * It is the data structure for RAID operation only.</p>
 */

public class IOHeader{
    /**
     * Plain header record whose field order follows the IOCTL data layout; the signature is held
     * as eight separate bytes.
     */
    int HeaderLength;
    byte Signature_0;
    byte Signature_1;
    byte Signature_2;
    byte Signature_3;
    byte Signature_4;
    byte Signature_5;
    byte Signature_6;
    byte Signature_7;
    int TimeOut;
    int ControlCode;
    int ReturnCode;
    int Length;
    int ControllerID;
}
