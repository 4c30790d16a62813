/*
 * Plain field holder with a single byte arrayIdx and no methods.
 */
package norvatec.cp;

public class RioPollingStatusClass {
    public byte arrayIdx;
}
