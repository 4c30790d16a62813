/*
 * Exercises the disk and RAID-set panels and the tree's drive popup by selecting nodes in the
 * hardware tree and pressing the panels' controls, then checks both the labels shown and the
 * entity or firmware state. select() finds a node by tag with node(), selects it and takes the
 * first component of the content area, and shown() reads a value from the label that follows its
 * caption. The tests share one controller and run in @Order: the fourth drops disk 1 from the
 * mirror and the sixth adds it back, so their starting counts rest on the earlier tests.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SetTransferMode;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.mp.FWCommand;

/**
 * The disk and RAID-set panels and the tree's drive popup, reached by selecting the node in the
 * tree as a user does, on the stand-in controller (a mirror on disks 0 and 1 at start).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PanelsTest {

  static CardClass card;

  @BeforeAll
  static void startProgram() throws Exception {
    start(new String[0], "popup_event_level=0");
    card = onEdt(() -> (CardClass) ObjectFactory.QueryComputer().GetCards().get(0));
  }

  static DeviceClass disk(int i) throws Exception {
    return onEdt(() -> (DeviceClass) card.GetDevices().get(i));
  }

  static RAIDArraySet mirror() throws Exception {
    return onEdt(() -> (RAIDArraySet) card.GetRAIDSet().get(0));
  }

  /**
   * Walks the tree in preorder and returns the first HardwareTreeNode with the tag, or null when
   * no node has it; the sixth test uses the null to see that a pulled disk's node is gone.
   */
  static HardwareTreeNode node(long tag) {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) HardwareTree.getInstance().getModel().getRoot();
    for (Object n : Collections.list(root.preorderEnumeration()))
      if (n instanceof HardwareTreeNode && ((HardwareTreeNode) n).getComponentTag() == tag)
        return (HardwareTreeNode) n;
    return null;
  }

  /** Selects the entity's node in the tree and returns the panel the content area then shows. */
  static <T> T select(long tag, Class<T> type) throws Exception {
    return onEdt(() -> {
      // The content area must already show the new panel when setSelectionPath returns, because
      // getComponent(0) is read right after it; a missing node gives a NullPointerException and a
      // panel of another type gives a ClassCastException.
      HardwareTree.getInstance().setSelectionPath(new TreePath(node(tag).getPath()));
      return type.cast(SIIContentAreaPanel.getInstance().getComponent(0));
    });
  }

  /** The text shown beside the caption with the given bundle key. */
  static String shown(JComponent panel, String captionKey) {
    List<JLabel> labels = find(panel, JLabel.class);
    // Labels are scanned in the order find() returns them, stopping one short of the end so that a
    // caption has a following label; the value is that next label, and null comes back when the
    // caption is absent.
    for (int i = 0; i < labels.size() - 1; i++)
      if (ObjectFactory.getString(captionKey).equals(labels.get(i).getText()))
        return labels.get(i + 1).getText();
    return null;
  }

  @Test
  @Order(1)
  void writeCacheOffAndOnShowsInTheDiskPanel() throws Exception {
    SIIDevicePanel panel = select(disk(0).GetTag(), SIIDevicePanel.class);
    SIIDevicePanel.SmartPanel smart = find(panel, SIIDevicePanel.SmartPanel.class).get(0);
    assertEquals("Enabled", onEdt(() -> shown(panel, "DEVICE_WRITECACHE_LABEL_TITLE")));
    // Disabled comes first and Enabled second, so the disk ends with its write cache on, as it
    // began, for the later tests.
    for (String state : new String[] {"Disabled", "Enabled"}) {
      onEdt(() -> {
        (state.equals("Enabled") ? smart.CacheEnabled : smart.CacheDisabled).doClick();
        smart.ApplyButton.doClick();
      });
      assertEquals(state, onEdt(() -> shown(panel, "DEVICE_WRITECACHE_LABEL_TITLE")));
      assertEquals(state.equals("Enabled"), smart.CacheEnabled.isSelected());
    }
  }

  @Test
  @Order(2)
  void aTransferModeForTheNextRebootIsSentForTheDisk() throws Exception {
    SIIDevicePanel panel = select(disk(0).GetTag(), SIIDevicePanel.class);
    SIIDevicePanel.SmartPanel smart = find(panel, SIIDevicePanel.SmartPanel.class).get(0);
    List<Object> sent = new ArrayList<>();
    // Records the parameter of every firmware command fired for disk 0; the listener stays
    // registered after this test.
    disk(0).AddFWListener(e -> sent.add(((FWCommand) e.getNewValue()).getParam()));
    onEdt(() -> {
      smart.ModeAfterReboot.setSelectedItem("UDMA4");
      smart.ApplyButton.doClick();
    });
    // The first recorded command must be the transfer-mode set, carrying mode 12 for the UDMA4
    // choice and the disk's name string.
    SetTransferMode mode = (SetTransferMode) sent.get(0);
    assertEquals(12, mode.mode);
    assertEquals("NorvaTec SimDisk 80G?1.02", mode.devName);
    assertFalse(smart.ApplyButton.isEnabled());
  }

  @Test
  @Order(3)
  void rebuildRateAndHotSpareOfTheMirrorShowTheirNewValuesAfterApply() throws Exception {
    SIIRAIDBlockPanel panel = select(mirror().GetTag(), SIIRAIDBlockPanel.class);
    JTable members = panel.Members.MemberTable;
    // Column 1 holds the location. Moving it to the front changes only the view order, so the
    // values read at view column 0 afterwards must equal those read before the move, and the move
    // back restores the layout for the checks below.
    List<String> location = onEdt(() -> column(members, 1));
    onEdt(() -> members.moveColumn(1, 0)); // the user drags the location header to the front
    assertEquals(location, onEdt(() -> column(members, 0)));
    onEdt(() -> members.moveColumn(0, 1));
    SIIRAIDBlockPanel.RebuildRatePanel rate = find(panel, SIIRAIDBlockPanel.RebuildRatePanel.class).get(0);
    JSlider slider = find(rate, JSlider.class).get(0);
    onEdt(() -> {
      // The slider change and the click on the rebuild panel's first button run in one onEdt call;
      // afterwards both the set's rebuild rate and the slider must read 50.
      slider.setValue(50);
      find(rate, JButton.class).get(0).doClick();
    });
    assertEquals(50, mirror().getRebuildRate());
    assertEquals(50, slider.getValue());
    // Spare is turned on and then off, which leaves it disabled for the next tests.
    for (boolean on : new boolean[] {true, false}) {
      onEdt(() -> {
        (on ? panel.Smart.SpareEnabled : panel.Smart.SpareDisabled).doClick();
        panel.Smart.ApplyButton.doClick();
      });
      assertEquals(on, mirror().getSpareEnable());
      assertEquals(on, panel.Smart.SpareEnabled.isSelected());
    }
  }

  @Test
  @Order(4)
  void removingTheFailedMirrorMemberShowsOneMemberAndThePlainDiskAtOnceAndTheLastCannotBeChosen() throws Exception {
    SIIRAIDBlockPanel panel = select(mirror().GetTag(), SIIRAIDBlockPanel.class);
    long kept = disk(0).GetTag(), removed = disk(1).GetTag();
    // Before the failure, disk 1 is drawn as a set member.
    assertEquals(HardwareTreeNode.KindOfRioDevice, onEdt(() -> node(removed).GetKindIndex()));
    controllerEvents("RAID_MEMBER_DROPPED 0 0 1 5 1\n"); // disk 1 fails; the panel is refreshed
    for (int row : new int[] {0, 1}) { // the controller refuses to remove the healthy disk 0
      onEdt(() -> panel.Members.MemberTable.setRowSelectionInterval(row, row));
      JOptionPane confirm = opened(panel.Members.RemoveButton::doClick, JOptionPane.class);
      onEdt(() -> find(confirm, JButton.class).get(0).doClick()); // Yes
      // Row 0 is refused, so two rows remain (2 - 0); row 1 is removed, leaving one (2 - 1); in
      // both rounds the selection must be cleared.
      assertTrue(waitFor(() -> panel.Members.MemberTable.getSelectedRow() == -1
          && panel.Members.MemberTable.getRowCount() == 2 - row));
    }
    onEdt(() -> panel.Members.MemberTable.setRowSelectionInterval(0, 0));
    assertFalse(panel.Members.RemoveButton.isEnabled(), "the last member cannot be chosen for removal");
    // The entity, the member-count label and both tree nodes must agree at once, with no further
    // event: disk 1 turns into a plain device node and disk 0 stays a member.
    assertEquals(1, mirror().getArrayBlock().numMembers);
    assertEquals("1", onEdt(() -> shown(panel, "RAIDSET_MBRS_LABEL_TITLE")));
    assertEquals(HardwareTreeNode.KindOfDevice, onEdt(() -> node(removed).GetKindIndex()));
    assertEquals(HardwareTreeNode.KindOfRioDevice, onEdt(() -> node(kept).GetKindIndex()));
  }

  @Test
  @Order(5)
  void theDrivePopupDisablesADiskChangesItsIconAndThenOffersEnable() throws Exception {
    HardwareTree tree = HardwareTree.getInstance();
    // The frame is shown so that the tree has row bounds and the popup can become visible.
    onEdt(() -> NorvaTecFrame.getInstance().setVisible(true));
    NorvaTecFrame.PopupListener listener = null;
    // The last PopupListener among the tree's mouse listeners is kept; if there is none, listener
    // stays null and the next line throws.
    for (MouseListener l : tree.getMouseListeners())
      if (l instanceof NorvaTecFrame.PopupListener)
        listener = (NorvaTecFrame.PopupListener) l;
    JPopupMenu popup = listener.popup;
    // Disk 2 is outside the mirror; its row bounds are measured once and reused in both rounds.
    DeviceClass disk = disk(2);
    long member = disk(0).GetTag();
    Rectangle row = onEdt(() -> tree.getPathBounds(new TreePath(node(disk.GetTag()).getPath())));
    List<JComponent> repainted = new ArrayList<>();
    // The first popup item switches between Disable and Enable, so the two rounds return the disk
    // to its starting state.
    for (String offered : new String[] {"POPUP_MENUITEM_DISABLE", "POPUP_MENUITEM_ENABLE"}) {
      // A right-button press with the popup-trigger flag set, aimed at the row's centre; for
      // example, a row at y 40 with height 20 is hit at y 50.
      onEdt(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
          InputEvent.BUTTON3_DOWN_MASK, row.x + row.width / 2, row.y + row.height / 2, 1, true, MouseEvent.BUTTON3)));
      assertTrue(onEdt(() -> popup.isVisible()));
      JMenuItem item = (JMenuItem) popup.getComponent(0);
      assertEquals(ObjectFactory.getString(offered), item.getText());
      RepaintManager manager = RepaintManager.currentManager(tree);
      // A RepaintManager that records each component given a dirty region is installed only around
      // the menu click, and the previous manager is then put back.
      onEdt(() -> {
        RepaintManager.setCurrentManager(new RepaintManager() {
          public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            repainted.add(c);
            super.addDirtyRegion(c, x, y, w, h);
          }
        });
        item.doClick();
        RepaintManager.setCurrentManager(manager);
      });
      boolean disabled = offered.endsWith("DISABLE");
      assertEquals(disabled ? 0 : 1, FirmwareHandler.GetDriveState(disk.ControllerId, disk.PathId, disk.TargetId));
      // a disabled disk is drawn with the set member's icon (disk 0), and the tree is redrawn
      assertEquals(disabled, onEdt(() -> icon(tree, disk.GetTag()) == icon(tree, member)));
      assertTrue(repainted.contains(tree), "the tree is repainted with the new drive state");
      repainted.clear();
    }
  }

  @Test
  @Order(6)
  void removingTheMemberOfADiskThatIsGoneKeepsTheOtherMemberInTheSet() throws Exception {
    DeviceClass kept = disk(0), gone = disk(1);
    RAIDArraySet set = mirror();
    // Adds disk 1 back to the mirror directly through the messenger, undoing the drop made in the
    // fourth test.
    onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER,
        new Object[] {set, gone}));
    SIIRAIDBlockPanel panel = select(set.GetTag(), SIIRAIDBlockPanel.class);
    assertEquals(2, onEdt(() -> panel.Members.MemberTable.getRowCount()));
    controllerEvents("DELETED_DEVICE 1\n"); // the added disk is pulled out
    // The device's tree node is gone, yet the member table is still expected to have a row 1 to
    // select and remove.
    assertNull(onEdt(() -> node(gone.GetTag())));
    onEdt(() -> panel.Members.MemberTable.setRowSelectionInterval(1, 1));
    JOptionPane confirm = opened(panel.Members.RemoveButton::doClick, JOptionPane.class);
    onEdt(() -> find(confirm, JButton.class).get(0).doClick()); // Yes
    assertTrue(waitFor(() -> panel.Members.MemberTable.getRowCount() == 1));
    assertNotNull(onEdt(() -> RioArrayAssociateDevice.getInstance().QueryArray(kept)));
  }

  /**
   * Renders the node as an unselected, collapsed leaf at row 0 without focus and returns the
   * label's icon; callers compare icons with ==, so the renderer must hand out the same Icon
   * object for the same kind of drive.
   */
  static Object icon(HardwareTree tree, long tag) {
    return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node(tag), false, false, true, 0, false)).getIcon();
  }
}
