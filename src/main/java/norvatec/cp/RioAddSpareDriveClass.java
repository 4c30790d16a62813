/*
 * Plain field holder with no methods: card and device indexes plus PathId and TargetId bytes.
 */
package norvatec.cp;

public class RioAddSpareDriveClass {
    public int cardIdx;
    public int devIdx;
    public byte PathId;
    public byte TargetId;
}
