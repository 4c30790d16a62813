package norvatec.ui;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The RAID management wizard.
 */
public class SIIWizardDialog extends JDialog {

  public SIIWizardDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
  }

  public void showDialog() {
    setVisible(true);
  }

  public static void setSingleSelectionColor(JTable table) {
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }
}
