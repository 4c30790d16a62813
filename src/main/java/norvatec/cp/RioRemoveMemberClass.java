/*
 * Plain field holder with no methods: an int card index and byte array and member indexes.
 */
package norvatec.cp;

public class RioRemoveMemberClass {
    public int cardIdx;
    public byte arrayIdx;
    public byte memIdx;    
}
