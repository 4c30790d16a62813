/*
 * Plain holder for major and minor version numbers plus a flags word.
 */
package norvatec.entity;

public class VersionRioClass {
     public int             Major;
     public int             Minor;
     public long            Flags;

}
