/*
 * Offers exactly one data flavor, TREE_PATH_FLAVOR, and returns the wrapped TreePath only for that
 * flavor, throwing UnsupportedFlavorException for any other.
 */
package norvatec.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreePath;

/**
 * A TreePath of the hardware tree wrapped for drag and drop.
 */
public class TransferableTreePath implements Transferable {

  /**
   * Built from TreePath.class with a readable name; drop targets test for this same constant.
   */
  public static final DataFlavor TREE_PATH_FLAVOR =
      new DataFlavor(TreePath.class, "Tree Path");

  private TreePath path;

  public TransferableTreePath(TreePath path) {
    this.path = path;
  }

  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[] {TREE_PATH_FLAVOR};
  }

  public boolean isDataFlavorSupported(DataFlavor flavor) {
    // DataFlavor.equals compares MIME type and representation class, not object identity, and a
    // null flavor gives false.
    return TREE_PATH_FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (!isDataFlavorSupported(flavor))
      throw new UnsupportedFlavorException(flavor);
    return path;
  }
}
