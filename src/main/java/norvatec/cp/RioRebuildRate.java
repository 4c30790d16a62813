/*
 * Plain field holder with no methods: int card and array indexes and a byte rate.
 */
package norvatec.cp;

public class RioRebuildRate {
    public int cardIdx;
    public int arrayIdx;
    public byte rate;
}
