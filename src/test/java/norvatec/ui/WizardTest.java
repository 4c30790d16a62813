/*
 * Drives the RAID management wizard through its task page and its create, delete, spare and
 * add-member pages, then checks the card's sets, the set nodes under the tree's Sets node and the
 * firmware's array data. open() queues the wizard with invokeLater and polls wizard() until it
 * shows, and create() and delete() each finish by waiting for it to close. The tests run in @Order
 * on one controller, each starting from the sets and disks the one before left. The fourth test
 * ends with no set, so the fifth and sixth begin with every disk free.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

/**
 * The RAID management wizard, opened as the toolbar does, driven through its pages' buttons
 * against the stand-in controller (at start: a mirror on disks 0 and 1, disks 2 and 3 free).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WizardTest {

  static CardClass card;

  @BeforeAll
  static void startProgram() throws Exception {
    start();
    card = onEdt(() -> (CardClass) ObjectFactory.QueryComputer().GetCards().get(0));
  }

  static SIIWizardDialog open() throws Exception {
    // Queued rather than run through onEdt, so the test thread is not held while the wizard is
    // open.
    SwingUtilities.invokeLater(() -> NorvaTecFrame.getInstance().doRAIDManagement_Window());
    assertTrue(waitFor(() -> wizard() != null));
    return onEdt(() -> wizard());
  }

  /**
   * Returns the first showing wizard dialog in the window list, or null, which is how callers see
   * that it has closed.
   */
  static SIIWizardDialog wizard() {
    for (Window w : Window.getWindows())
      if (w instanceof SIIWizardDialog && w.isShowing())
        return (SIIWizardDialog) w;
    return null;
  }

  /**
   * Collects, by toString, the names of the children of any node whose tag is below zero.
   */
  static List<String> setNodes() throws Exception {
    return onEdt(() -> {
      List<String> names = new ArrayList<>();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) HardwareTree.getInstance().getModel().getRoot();
      for (Object n : Collections.list(root.preorderEnumeration()))
        // the Sets node carries minus its card's tag
        if (((DefaultMutableTreeNode) n).getParent() instanceof HardwareTreeNode
            && ((HardwareTreeNode) ((DefaultMutableTreeNode) n).getParent()).getComponentTag() < 0)
          names.add(String.valueOf(n));
      return names;
    });
  }

  static List<RAIDArraySet> sets() throws Exception {
    // Takes a copy of the card's list, so the snapshot does not change when later steps alter the
    // sets.
    return onEdt(() -> new ArrayList<RAIDArraySet>(card.GetRAIDSet()));
  }

  /** Creates a set of the given type from the given rows of the create page's disk table. */
  static void create(String type, int... rows) throws Exception {
    SIIWizardDialog w = open();
    onEdt(() -> w.TaskPanel.Next.doClick());
    onEdt(() -> {
      (type.equals("striped") ? w.CreatePanel.StripedRadio : type.equals("copy") ? w.CreatePanel.MirrorCopyRadio
          : type.equals("mirror") ? w.CreatePanel.MirrorRadio : w.CreatePanel.RAID10Radio).setSelected(true);
      for (int r : rows)
        w.CreatePanel.DiskTable.setValueAt(Boolean.TRUE, r, 0);
      w.CreatePanel.Next.doClick();
    });
    assertTrue(waitFor(() -> wizard() == null));
  }

  static void delete(int row) throws Exception {
    SIIWizardDialog w = open();
    onEdt(() -> {
      w.TaskPanel.DeleteRadio.setSelected(true);
      w.TaskPanel.Next.doClick();
      w.DeletePanel.SetTable.setRowSelectionInterval(row, row);
      w.DeletePanel.Next.doClick();
    });
    assertTrue(waitFor(() -> wizard() == null));
  }

  @Test
  @Order(1)
  void createsAStripedSetFromTheTwoFreeDisks() throws Exception {
    // With the mirror on disks 0 and 1, rows 0 and 1 are the two free disks.
    create("striped", 0, 1);
    assertEquals(2, sets().size());
    RAIDArraySet striped = sets().get(1);
    assertEquals(1, striped.getArrayBlock().arrayType);
    assertEquals(2, striped.getArrayBlock().numMembers);
    // A stripe size of 64 * 1024 = 65536 is expected even though the test never chooses one.
    assertEquals(64 * 1024, striped.getArrayBlock().stripeSize);
    assertTrue(setNodes().contains(striped.GetName()), setNodes().toString());
  }

  @Test
  @Order(2)
  void deletesASet() throws Exception {
    // Row 1 of the delete table is the striped set made above, so deleting it leaves only the
    // mirror.
    delete(1);
    assertEquals(1, sets().size());
    assertEquals(1, setNodes().size(), setNodes().toString());
  }

  @Test
  @Order(3)
  void refusesAnIncompleteChoiceAndSendsNothing() throws Exception {
    SIIWizardDialog w = open();
    onEdt(() -> w.TaskPanel.Next.doClick());
    onEdt(() -> {
      w.CreatePanel.MirrorRadio.setSelected(true);
      w.CreatePanel.DiskTable.setValueAt(Boolean.TRUE, 0, 0);
    });
    // A mirror with one disk is refused with a message, and the wizard stays on the create page.
    JOptionPane refusal = opened(w.CreatePanel.Next::doClick, JOptionPane.class);
    assertEquals(ObjectFactory.getString("WIZARD_MIRROR_DISKS_MESSAGE"), onEdt(() -> refusal.getMessage()));
    // The refusal's window is disposed directly rather than by pressing one of its buttons.
    onEdt(() -> SwingUtilities.getWindowAncestor(refusal).dispose());
    assertTrue(waitFor(() -> !refusal.isShowing()));
    assertSame(w.CreatePanel, onEdt(() -> w.CurrentPanel));
    assertEquals(1, sets().size());
    // Back returns to the task page, Cancel closes the wizard
    onEdt(() -> w.CreatePanel.Back.doClick());
    assertSame(w.TaskPanel, onEdt(() -> w.CurrentPanel));
    onEdt(() -> w.TaskPanel.Cancel.doClick());
    assertTrue(waitFor(() -> wizard() == null));
    assertEquals(1, sets().size());
  }


  @Test
  @Order(4)
  void createsACopyingMirrorThatOutlivesTheFirstSetAndThenARaid10Set() throws Exception {
    create("copy", 0, 1);
    RAIDArraySet mirror = sets().get(1);
    assertEquals(2, mirror.getArrayBlock().arrayType);
    assertEquals(2, mirror.getArrayBlock().numMembers);
    delete(0); // the controller moves the mirror down to slot 0, where the next delete must reach it
    assertEquals(List.of(mirror), sets());
    // The second delete removes the copying mirror, after which rioArrayInfo(1) must be empty and
    // every disk raidable.
    delete(0);
    assertEquals(0, onEdt(() -> FirmwareHandler.rioArrayInfo(1).size()));
    assertEquals(0, sets().size());
    assertTrue(onEdt(() -> card.GetDevices().stream().allMatch(d -> ((DeviceClass) d).IsRaidable())));
    // All four rows are ticked, now that no disk is in a set.
    create("raid10", 0, 1, 2, 3);
    RAIDArraySet raid10 = sets().get(0);
    assertEquals(3, raid10.getArrayBlock().arrayType);
    assertEquals(4, raid10.getArrayBlock().numMembers);
    assertEquals(List.of(raid10.GetName()), setNodes());
    // The set is deleted again so that the later tests start with no set.
    delete(0);
  }

  @Test
  @Order(5)
  void setsAndClearsASpare() throws Exception {
    for (boolean spare : new boolean[] {true, false}) {
      SIIWizardDialog w = open();
      onEdt(() -> {
        w.TaskPanel.SpareRadio.setSelected(true);
        w.TaskPanel.Next.doClick();
        // Row 2 of the spare page's disk table is ticked in the first round and cleared in the
        // second; a null spare index array counts as no spare.
        w.SparePanel.DiskTable.setValueAt(spare, 2, 0);
        w.SparePanel.Next.doClick();
      });
      assertTrue(waitFor(() -> wizard() == null));
      int[] spares = onEdt(() -> card.getSpareDevIndex());
      assertEquals(spare ? 1 : 0, spares == null ? 0 : spares.length);
    }
  }

  @Test
  @Order(6)
  void addsADiskToAMirrorThatLostOne() throws Exception {
    // With no set left, rows 0 and 1 make the mirror, which becomes the first set.
    create("mirror", 0, 1);
    RAIDArraySet mirror = sets().get(0);
    // The member in slot 1 is removed through the messenger, which is passed the set's tag as a
    // Long and the slot as a Byte.
    onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER,
        new Object[] {Long.valueOf(mirror.GetTag()), Byte.valueOf((byte) 1)}));
    assertEquals(1, sets().get(0).getArrayBlock().numMembers);
    SIIWizardDialog w = open();
    onEdt(() -> {
      w.TaskPanel.AddMemberRadio.setSelected(true);
      w.TaskPanel.Next.doClick();
      w.AddMemberPanel.SetTable.setRowSelectionInterval(0, 0);
      w.AddMemberPanel.DiskTable.setRowSelectionInterval(2, 2);
      w.AddMemberPanel.Next.doClick();
    });
    assertTrue(waitFor(() -> wizard() == null));
    assertEquals(2, sets().get(0).getArrayBlock().numMembers);
    // The disk picked at row 2 of the add-member table fills slot 1 and must have device index 3.
    assertEquals(3, sets().get(0).getArrayBlock().members[1].DevIdx);
  }
}
