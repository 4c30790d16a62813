/*
 * Lets the user pick one incomplete set and one free disk, and sends the Messenger one add-member
 * request for that pair. resetParams reloads both tables from the card entities each time the page
 * is shown. It keeps Sets and Disks in the same row order as their tables, so doNext can map the
 * selected row indexes straight to entities.
 */
package norvatec.ui;

import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.ObjectFactory;

/**
 * Wizard page that adds a free disk to a mirrored or RAID 10 set that lacks a member.
 */
class SIIAddMemberPanel extends SIIWizardPage {

  Vector Sets = new Vector();
  Vector Disks = new Vector();
  JTable SetTable = SIIWizardDialog.createSetTable();
  JTable DiskTable = SIIWizardDialog.createDiskTable(false);

  SIIAddMemberPanel(SIIWizardDialog wizard) {
    super(wizard);
    build();
  }

  void AddTitle(JPanel titlePanel) {
    SIIWizardDialog.addTitle(this, titlePanel, "WIZARD_ADD_TITLE", "WIZARD_ADD_TEXT");
  }

  void AddDetail(JPanel detailPanel) {
    detailPanel.setLayout(new GridBagLayout());
    addToGridBag(detailPanel, new JScrollPane(SetTable), 0, 0, 1, 1, 1d, 1d);
    addToGridBag(detailPanel, new JScrollPane(DiskTable), 0, 1, 1, 1, 1d, 1d);
  }

  void resetParams() {
    // getSets(true) keeps only type 2 sets with fewer than 2 members and type 3 sets with fewer
    // than 4, while getDisks(this, false) leaves out set members and spares.
    Sets = SIIWizardDialog.getSets(true);
    SIIWizardDialog.fillSets(SetTable, Sets);
    Disks = SIIWizardDialog.getDisks(this, false);
    SIIWizardDialog.fillDisks(DiskTable, Disks, false);
  }

  void doNext() {
    // A row index of -1 means nothing is selected; a missing set is reported before a missing
    // disk.
    int set = SetTable.getSelectedRow(), disk = DiskTable.getSelectedRow();
    if (set < 0) {
      wizard.refuse("WIZARD_NO_SET_MESSAGE");
    }
    else if (disk < 0) {
      wizard.refuse("WIZARD_NO_DISK_MESSAGE");
    }
    else {
      ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER,
          new Object[] {Sets.elementAt(set), Disks.elementAt(disk)});
      wizard.dispose();
    }
  }
}
