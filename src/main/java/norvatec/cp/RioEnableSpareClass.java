/*
 * Plain field holder with no methods: controller and array indexes and an enableDisable byte.
 */
package norvatec.cp;

public class RioEnableSpareClass {
    public byte ctrllerIdx;
    public byte arrayIdx;
    public byte enableDisable;
}
