/*
 * Shows every disk that belongs to no set, spares included, and checks those that their card lists
 * as spares. On Next it sends, for each card, its checked disks as selected and its unchecked
 * disks as deselected. Disks keeps the table's row order, which lets resetParams check rows by
 * index and doNext map checked rows back to disks.
 */
package norvatec.ui;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;

/**
 * Wizard page that chooses the spare disks among the disks that are no set member; the current
 * spares start checked.
 */
class SIISparePanel extends SIIWizardPage {

  Vector Disks = new Vector();
  JTable DiskTable = SIIWizardDialog.createDiskTable(true);

  SIISparePanel(SIIWizardDialog wizard) {
    super(wizard);
    build();
  }

  void AddTitle(JPanel titlePanel) {
    SIIWizardDialog.addTitle(this, titlePanel, "WIZARD_SPARE_TITLE", "WIZARD_SPARE_TEXT");
  }

  void AddDetail(JPanel detailPanel) {
    detailPanel.setLayout(new GridBagLayout());
    addToGridBag(detailPanel, new JScrollPane(DiskTable), 0, 0, 1, 1, 1d, 1d);
  }

  void resetParams() {
    // true keeps the current spares in the list; without them they could not be shown checked or
    // unchecked.
    Disks = SIIWizardDialog.getDisks(this, true);
    SIIWizardDialog.fillDisks(DiskTable, Disks, true);
    for (int i = 0; i < Disks.size(); i++) {
      DeviceClass d = (DeviceClass) Disks.elementAt(i);
      int[] spares = d.card.getSpareDevIndex();
      for (int j = 0; spares != null && j < spares.length; j++) {
        // A disk is checked when its DeviceIndex appears in its own card's spare list; a null list
        // counts as no spares.
        if (spares[j] == d.DeviceIndex) {
          DiskTable.setValueAt(Boolean.TRUE, i, 0);
        }
      }
    }
  }

  /**
   * Sends the checked and unchecked disks, one request per card.
   */
  void doNext() {
    Vector checked = SIIWizardDialog.getChecked(DiskTable, Disks);
    ArrayList cards = ObjectFactory.QueryComputer().GetCards();
    for (int i = 0; i < cards.size(); i++) {
      ArrayList selected = new ArrayList();
      ArrayList deselected = new ArrayList();
      for (int j = 0; j < Disks.size(); j++) {
        DeviceClass d = (DeviceClass) Disks.elementAt(j);
        // Disks are grouped by identity of the card object they hold, which is compared against
        // the same card list getDisks walked.
        if (d.card == cards.get(i)) {
          (checked.contains(d) ? selected : deselected).add(d);
        }
      }
      // A card with no listed disks gets no request, while a card whose disks are all unchecked
      // still gets one with an empty selected list.
      if (selected.size() + deselected.size() > 0) {
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE,
            new Object[] {selected, deselected});
      }
    }
    wizard.dispose();
  }
}
