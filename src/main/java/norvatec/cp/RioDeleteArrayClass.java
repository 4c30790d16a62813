/*
 * Plain field holder with no methods; all three indexes are bytes, unlike the int cardIdx used
 * elsewhere.
 */
package norvatec.cp;

public class RioDeleteArrayClass {
    public byte cardIdx;
    public byte arrayIdx;
    public byte locIdx;
}
