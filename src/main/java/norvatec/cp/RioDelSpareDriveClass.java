/*
 * Plain field holder with no methods: a card index and a device index.
 */
package norvatec.cp;

public class RioDelSpareDriveClass {
    public int cardIdx;
    public int devIdx;
}
