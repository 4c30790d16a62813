/*
 * Collects a set type, a stripe size and a checked list of free disks, checks the disk count for
 * the type, and sends one create-array request built from them. resetParams reselects striped and
 * 64 KB and rebuilds the disk table with every row unchecked. It keeps Disks in table row order so
 * getChecked can map checked rows back to entities. The request's parameters depend on the type:
 * striped sends the whole list and the stripe size, RAID 10 sends two halves and the stripe size,
 * and both mirror types send their two disks alone.
 */
package norvatec.ui;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.ObjectFactory;

/**
 * Wizard page that creates a striped, mirrored or RAID 10 set from the free disks. The checked
 * disks are taken in table order: a copying mirror copies the first onto the second, and a RAID
 * 10 set mirrors the first two onto the last two.
 */
class SIICreateSetPanel extends SIIWizardPage {

  Vector Disks = new Vector();
  ButtonGroup TypeGroup = new ButtonGroup();
  JRadioButton StripedRadio = new JRadioButton(ObjectFactory.getString("WIZARD_STRIPED_TYPE"));
  JRadioButton MirrorCopyRadio = new JRadioButton(ObjectFactory.getString("WIZARD_MIRROR_COPY_TYPE"));
  JRadioButton MirrorRadio = new JRadioButton(ObjectFactory.getString("WIZARD_MIRROR_TYPE"));
  JRadioButton RAID10Radio = new JRadioButton(ObjectFactory.getString("WIZARD_RAID10_TYPE"));
  /**
   * With true the table gets a check-box column 0, so several disks can be picked while rows
   * themselves are not selectable.
   */
  JTable DiskTable = SIIWizardDialog.createDiskTable(true);
  // Stripe sizes in KB
  JComboBox StripeBox = new JComboBox(new Integer[] {16, 32, 64, 128});

  SIICreateSetPanel(SIIWizardDialog wizard) {
    super(wizard);
    build();
  }

  void AddTitle(JPanel titlePanel) {
    SIIWizardDialog.addTitle(this, titlePanel, "WIZARD_CREATE_TITLE", "WIZARD_CREATE_TEXT");
  }

  void AddDetail(JPanel detailPanel) {
    JRadioButton[] types = {StripedRadio, MirrorCopyRadio, MirrorRadio, RAID10Radio};
    // Only striped and RAID 10 sets have a stripe size.
    ItemListener typeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // The listener fires for both the deselected and the newly selected button, and reading
        // the buttons' state rather than the event gives the same result either way.
        StripeBox.setEnabled(StripedRadio.isSelected() || RAID10Radio.isSelected());
      }
    };
    detailPanel.setLayout(new GridBagLayout());
    for (int i = 0; i < types.length; i++) {
      TypeGroup.add(types[i]);
      types[i].addItemListener(typeListener);
      addToGridBag(detailPanel, types[i], 0, i, 1, 1, 1d, 0d);
    }
    addToGridBag(detailPanel, new JScrollPane(DiskTable), 0, 4, 1, 1, 1d, 1d);
    JPanel stripe = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    stripe.add(new JLabel(ObjectFactory.getString("RAIDSET_STRIPSIE_TITLE")));
    stripe.add(StripeBox);
    stripe.add(new JLabel(ObjectFactory.getString("WIZARD_STRIPE_UNIT")));
    addToGridBag(detailPanel, stripe, 0, 5, 1, 1, 1d, 0d);
  }

  void resetParams() {
    // When a mirror type was left selected, this change fires typeListener, which enables
    // StripeBox again.
    StripedRadio.setSelected(true);
    StripeBox.setSelectedItem(Integer.valueOf(64));
    Disks = SIIWizardDialog.getDisks(this, false);
    SIIWizardDialog.fillDisks(DiskTable, Disks, true);
  }

  void doNext() {
    Vector disks = SIIWizardDialog.getChecked(DiskTable, Disks);
    // Type codes are 0 striped, 1 copying mirror, 2 mirror and 3 RAID 10. After resetParams the
    // group always has one button selected, so the fall-through to 3 means RAID 10.
    int type = StripedRadio.isSelected() ? 0 : MirrorCopyRadio.isSelected() ? 1
        : MirrorRadio.isSelected() ? 2 : 3;
    String error = null;
    // A striped set accepts any non-zero number of disks; only the mirror types are held to 2 and
    // RAID 10 to 4.
    if (disks.size() == 0) {
      error = "WIZARD_NO_DISK_MESSAGE";
    }
    else if ((type == 1 || type == 2) && disks.size() != 2) {
      error = "WIZARD_MIRROR_DISKS_MESSAGE";
    }
    else if (type == 3 && disks.size() != 4) {
      error = "WIZARD_RAID10_DISKS_MESSAGE";
    }
    if (error != null) {
      wizard.refuse(error);
      return;
    }
    Integer stripe = (Integer) StripeBox.getSelectedItem();
    Object[] params;
    if (type == 0) {
      params = new Object[] {Integer.valueOf(0), disks, stripe};
    }
    else if (type == 3) {
      // For example, checked rows A, B, C, D give the halves [A, B] and [C, D], each as a new
      // Vector apart from the list getChecked returned.
      params = new Object[] {Integer.valueOf(3), new Vector(disks.subList(0, 2)),
          new Vector(disks.subList(2, 4)), stripe};
    }
    else {
      // For a copying mirror, element 0 is the source copied onto element 1, following table
      // order.
      params = new Object[] {Integer.valueOf(type), disks.elementAt(0), disks.elementAt(1)};
    }
    ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY, params);
    wizard.dispose();
  }
}
