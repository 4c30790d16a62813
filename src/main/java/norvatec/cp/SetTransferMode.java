/*
 * Plain field holder with no methods; devName stays null until a caller assigns it.
 */
package norvatec.cp;

public class SetTransferMode {
    public int cardIdx;
    public int devIdx;
    public String devName;
    public int mode;
    public int maxmode;
}
