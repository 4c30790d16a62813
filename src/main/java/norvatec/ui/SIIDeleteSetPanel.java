/*
 * Lists every set of every card and, on Next, sends a delete-array request for the selected row's
 * set. The request carries a delete type derived from the set's array type. Sets is refilled
 * together with the table in resetParams, so a row index addresses the matching RAIDArraySet.
 */
package norvatec.ui;

import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

/**
 * Wizard page that deletes the chosen set.
 */
class SIIDeleteSetPanel extends SIIWizardPage {

  Vector Sets = new Vector();
  JTable SetTable = SIIWizardDialog.createSetTable();

  SIIDeleteSetPanel(SIIWizardDialog wizard) {
    super(wizard);
    build();
  }

  void AddTitle(JPanel titlePanel) {
    SIIWizardDialog.addTitle(this, titlePanel, "WIZARD_DELETE_TITLE", "WIZARD_DELETE_TEXT");
  }

  void AddDetail(JPanel detailPanel) {
    detailPanel.setLayout(new GridBagLayout());
    addToGridBag(detailPanel, new JScrollPane(SetTable), 0, 0, 1, 1, 1d, 1d);
  }

  void resetParams() {
    // false takes all sets, where the add-member page keeps only incomplete ones.
    Sets = SIIWizardDialog.getSets(false);
    SIIWizardDialog.fillSets(SetTable, Sets);
  }

  void doNext() {
    int row = SetTable.getSelectedRow();
    if (row < 0) {
      wizard.refuse("WIZARD_NO_SET_MESSAGE");
      return;
    }
    // For example, a RAID 10 set has arrayType 3, so the request carries delete type 2 and the set
    // itself.
    RAIDArraySet set = (RAIDArraySet) Sets.elementAt(row);
    // Array types 1, 2 and 3 (striped, mirrored, RAID 10) are delete types 0, 1 and 2.
    ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,
        new Object[] {Integer.valueOf(set.getArrayBlock().arrayType - 1), set});
    wizard.dispose();
  }
}
