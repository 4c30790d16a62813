package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import norvatec.entity.ObjectFactory;

class DebugStartTest {

  @Test
  void debugStartBeforeTheTrayHelperListensRunsAndGivesDiskAndSetPanelsTheirIdentifyWords() throws Exception {
    trayPeer = false; // started before the tray helper listens
    // debug is the only argument, and no tray peer is listening, so the program must start without
    // the helper.
    start(new String[] {"debug"});
    assertTrue(waitFor(() -> column(find(SIIEventPane.getInstance(), JTable.class).get(0), 2)
        .contains(ObjectFactory.getString("NORVATEC_START_MESSAGE"))), "the start event is shown");
    List<DefaultMutableTreeNode> nodes = onEdt(() -> Collections.list(
        ((DefaultMutableTreeNode) HardwareTree.getInstance().getModel().getRoot()).preorderEnumeration())
        .stream().map(n -> (DefaultMutableTreeNode) n).toList());

    // the disk on channel 2: word 27 starts its model "NorvaTec SimDisk 120G" ('N' 'o' in the
    // low and high byte), 82/85 its feature words (write cache on), 88 its UDMA modes
    JTable disk = identify(nodes.get(7));
    // Preorder runs root, card, then each channel followed by its disk. Index 7 is therefore the
    // third channel's disk, and 11 is the set after the Sets node at 10.
    assertEquals("Device@3", nodes.get(7) + "@" + nodes.get(7).getLevel());
    assertEquals(List.of("6F4E", "7461", "7461", "203F"), words(disk, 27, 82, 85, 88));

    // the mirror: its name "RAID 1 Set" high byte first, SMART words, capacity low word
    JTable set = identify(nodes.get(11));
    assertEquals("RAID 1 Set", nodes.get(11).toString());
    assertEquals(List.of("5241", "0001", "0001", "F8B0"), words(set, 27, 82, 85, 100));
  }

  /** Selects the tree node and returns the word table of the Identify tab it then shows. */
  private static JTable identify(DefaultMutableTreeNode node) throws Exception {
    return onEdt(() -> {
      HardwareTree.getInstance().setSelectionPath(new TreePath(node.getPath()));
      SIIEntityPanel panel = find(SIIContentAreaPanel.getInstance(), SIIEntityPanel.class).get(0);
      // The assertion also requires that Identify is not the first tab.
      int tab = panel.indexOfTab(ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"));
      assertTrue(tab > 0, "Identify tab of " + node);
      // The word table is the one with 16 columns; the other tables on the tab are skipped.
      return find((java.awt.Container) panel.getComponentAt(tab), JTable.class).stream()
          .filter(t -> t.getColumnCount() == 16).findFirst().get();
    });
  }

  private static List<String> words(JTable table, int... index) throws Exception {
    // Word i sits at row i / 16, column i % 16, so word 27 is row 1, column 11.
    return onEdt(() -> java.util.Arrays.stream(index)
        .mapToObj(i -> String.valueOf(table.getValueAt(i / 16, i % 16))).toList());
  }
}
