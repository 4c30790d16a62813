/*
 * Plain holder for a driver's major and minor version numbers.
 */
package norvatec.entity;

public class VersionDriverClass {
     public int             Major;
     public int             Minor;
}
