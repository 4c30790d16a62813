/*
 * Starts the program once, with a popup level written with a trailing space. It checks that the
 * frame starts hidden, that the hardware tree has the shape expected of the controller, and that
 * the start message is in the event table.
 */
package norvatec;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import norvatec.entity.ObjectFactory;
import norvatec.ui.HardwareTree;
import norvatec.ui.NorvaTecFrame;
import norvatec.ui.SIIEventPane;

class StartTest {

  @Test
  void startBuildsTheTreeOfTheControllerAndLogsTheStartEvent() throws Exception {
    // a level hand-edited with a trailing space, which counts as 0
    start(new String[0], "popup_event_level=3 ");
    assertFalse(onEdt(() -> NorvaTecFrame.getInstance().isVisible()), "the frame starts hidden");

    // Walks the tree in preorder on the event dispatch thread and records each node as text@depth,
    // with the root at depth 0, so both labels and nesting can be asserted.
    List<String> nodes = onEdt(() -> {
      List<String> texts = new ArrayList<>();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) HardwareTree.getInstance().getModel().getRoot();
      for (Object n : Collections.list(root.preorderEnumeration()))
        texts.add(String.valueOf(n) + "@" + ((DefaultMutableTreeNode) n).getLevel());
      return texts;
    });
    // computer, card, four channels each with its disk, the Sets node and the mirror
    assertEquals(12, nodes.size(), nodes.toString());
    // Index 1 is the first node after the root, so the card must sit directly below the computer.
    assertEquals("SI-3112U-0@1", nodes.get(1));
    assertEquals(4, nodes.stream().filter(t -> t.startsWith("Channel")).count(), nodes.toString());
    // Depth 3 nodes other than the RAID set are the disks below the channels, one per channel.
    assertEquals(4, nodes.stream().filter(t -> t.endsWith("@3") && !t.startsWith("RAID")).count(), nodes.toString());
    assertTrue(nodes.contains("RAID 1 Set@3"), nodes.toString());

    JTable events = onEdt(() -> find(SIIEventPane.getInstance(), JTable.class).get(0));
    // Column 2 of the event table holds the description text.
    assertTrue(onEdt(() -> column(events, 2)).contains(ObjectFactory.getString("NORVATEC_START_MESSAGE")));
  }
}
