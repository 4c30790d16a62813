/*
 * Plain field holder with no methods; memberList, pathid and targetid stay null until a caller
 * assigns arrays to them.
 */
package norvatec.cp;

public class RioCreateRaidArrayClass {
    public int cardIdx;
    public byte raidType;
    public byte arrayIdx;
    public byte numMembers;
    public byte controlParam;
    public byte stripeSize;
    public byte[] memberList;
    public byte[] pathid;
    public byte[] targetid;
}
