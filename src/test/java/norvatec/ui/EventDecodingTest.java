/*
 * Sends controller event lines one at a time. Each time it compares the newest row of the All
 * table with the severity word plus the description built through SIISprintf from the expected
 * format key and arguments. The same description must also head the table of that severity.
 * Mismatches are gathered and reported together, and then the hardware tree is checked after a
 * disk was removed and came back. A second test sends two events in one batch to check that an
 * out-of-range status does not stop the reading.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static norvatec.ui.EventTableTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import norvatec.entity.ObjectFactory;

/** Each kind of controller event the stand-in reports, decoded by EventCollector.run. */
class EventDecodingTest {

  @BeforeAll
  static void begin() throws Exception {
    start(new String[0], "popup_event_level=0");
  }

  /**
   * Keys starting with EVENT_ARRAY are used as given, and the rest get the EVENT_COLLECTOR_
   * prefix; for example s("LOG_FORMAT3") reads EVENT_COLLECTOR_LOG_FORMAT3.
   */
  static String s(String key) {
    return ObjectFactory.getString(key.startsWith("EVENT_ARRAY") ? key : "EVENT_COLLECTOR_" + key);
  }

  /**
   * Channels count from 0 and the location keys from 1, so at(2) reads
   * EVENT_COLLECTOR_RAID_LOCATION3.
   */
  static String at(int channel) {
    return s("RAID_LOCATION" + (channel + 1));
  }

  @Test
  void eachEventGetsTheDescriptionOfItsFormatAndLandsInTheTableOfItsSeverity() throws Exception {
    String ab12 = "65 66 49 50"; // model name "AB12" from cData[2]
    String cdb6 = "CDB 0x00 0x28 0x00 0x00 0x10 0x08";
    String cdb10 = "CDB 0x01 0x28 0x00 0x00 0x00 0x00 0x00 0x00 0x00 0x08";
    Object[][] cases = { // controller event line, severity, format key, its arguments
        {"ARRAY_CREATED 0 2", 1, "LOG_FORMAT29", s("EVENT_ARRAY_TYPE2"), 1},
        {"ARRAY_DELETED 1 3", 1, "LOG_FORMAT30", s("EVENT_ARRAY_TYPE3"), 1},
        {"RAID_MEMBER_ADDED 0 2", 1, "LOG_FORMAT4", at(2), 0, 1},
        {"RAID_MEMBER_REMOVED 0 0 3", 2, "LOG_FORMAT3", at(3), 0, 1},
        {"RAID_MEMBER_DROPPED 0 0 1 5 1", 3, "LOG_FORMAT1", 0, at(1), 1, s("EVENT_ERROR_TYPE2"), s("EVENT_STATUS6")},
        {"RAID_MEMBER_DROPPED 0 0 2 40 1", 3, "LOG_FORMAT1", 0, at(1), 1, s("EVENT_ERROR_TYPE3"), s("EVENT_STATUS27")},
        {"RAID_MEMBER_ERROR 0 0 1 1 0 4 0 0x28 0 0 0x10 8", 3, "LOG_FORMAT2", s("EVENT_STATUS5"), at(1), 1, at(1), cdb6},
        {"RAID_MEMBER_ERROR 0 0 2 2 3 1 2 3 4 17 0 1 0x28 0 0 0 0 0 0 0 8", 3, "LOG_FORMAT15",
            s("LOG_EVENT_SENSE_KEY4"), at(2), 1, at(2), 3, 17, 0, cdb10, 1, 2, 3, 4},
        {"RAID_MEMBER_ERROR 0 0 3 4 1 0 0 0 0xe8 3", 3, "LOG_FORMAT16", 1000, at(3), 1},
        {"RAID_MEMBER_ERROR 0 0 3 4 2 0 0 0 0xe8 3", 3, "LOG_FORMAT17", at(3), 1, 1000},
        {"RAID_MEMBER_ERROR 0 0 3 4 9 0 0 0 0xe8 3", 3, "LOG_FORMAT22", 9, 1000, at(3), 1},
        {"RAID_MEMBER_ERROR 0 0 3 7", 3, "LOG_FORMAT23", 7, at(3), 1},
        {"RAID_REBUILD 0 0 1 1", 1, "LOG_FORMAT7", 0, at(1), 1},
        {"RAID_REBUILD 0 0 5 1", 1, "LOG_FORMAT5", 0, at(1), 1},
        {"RAID_REBUILD 0 0 9 1", 1, "LOG_FORMAT6", 9, at(1), 0, 1},
        {"RAID_HOT_SPARE 1 2", 1, "LOG_FORMAT24", 1, at(2)},
        {"RAID_HOT_SPARE 2 2", 1, "LOG_FORMAT25", 1, at(2)},
        {"RAID_HOT_SPARE 3 2 0 1", 1, "LOG_FORMAT26", 0, 1, 1, at(2)},
        {"RAID_HOT_SPARE 4 2 7", 1, "LOG_FORMAT27", 7, 1, at(2)},
        {"RAID_HOT_SPARE 9 2 7 8", 1, "LOG_FORMAT28", 9, 7, 8, at(2), 1},
        {"DEVICE_CHANGED 2 0 " + ab12, 2, "LOG_FORMAT11", at(2), 1, "AB12"},
        {"ULTRAMODE 1 0 6 2", 1, "LOG_FORMAT12", at(1), 1, 6, 2},
        {"ARRAYBUS_RESETED 2", 2, "LOG_FORMAT13", 2, 1},
        // the disk goes, then comes back
        {"DELETED_DEVICE 3 0 " + ab12, 3, "LOG_FORMAT10", at(3), 1, "AB12"},
        {"NEW_DEVICE 3 0 " + ab12, 1, "LOG_FORMAT9", at(3), 1, "AB12"},
        {"UNKNOWN", 3, "LOG_FORMAT8", 0, 0, 0, 0, 0, 0, 1, 0x11111111, 0x1111, 0x1111, 17, 17, 17, 17, 17, 17, 17, 17},
        {"POLLING_FAIL", 1, "POLLING_FORMAT", 1, 0, s("POLLING_WRONG_MESSAGE")}};
    // Severity 1 to 3 indexes this array, so a severity 3 event is expected as "Error: " followed
    // by its description.
    String[] levels = {"Information", "Warning", "Error"};
    List<String> wrong = new ArrayList<>();
    for (Object[] c : cases) {
      // Each line is sent and handled before the next, so row 0 of All should be this event.
      controllerEvents(c[0] + "\n");
      int severity = (Integer) c[1];
      // copyOfRange drops the event line, the severity and the key, which leaves just the format
      // arguments in order.
      String expected = levels[severity - 1] + ": "
          + SIISprintf.sprintf(s((String) c[2]), java.util.Arrays.copyOfRange(c, 3, c.length));
      String shown = rows(0, 0).get(0) + ": " + rows(0, 2).get(0);
      // Column 0 holds the severity word and column 2 the description; nodes 1 to 3 are the
      // Information, Warning and Error tables.
      if (!expected.equals(shown) || !rows(severity, 2).get(0).equals(rows(0, 2).get(0)))
        wrong.add(c[0] + "\n  expected " + expected + "\n  shown    " + shown);
    }
    // One message lists every failing line; an empty string means all matched.
    assertEquals("", String.join("\n", wrong));

    // after the removal and the return of disk 3 the tree holds the four disks once each
    List<String> disks = onEdt(() -> {
      List<String> d = new ArrayList<>();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) HardwareTree.getInstance().getModel().getRoot();
      for (Object n : Collections.list(root.preorderEnumeration())) {
        // A node whose parent is a channel node is a disk, so after DELETED_DEVICE and NEW_DEVICE
        // a lost or doubled disk changes the count.
        HardwareTreeNode parent = (HardwareTreeNode) ((HardwareTreeNode) n).getParent();
        if (parent != null && parent.GetKindIndex() == HardwareTreeNode.KindOfChannel)
          d.add(String.valueOf(parent));
      }
      return d;
    });
    assertEquals(4, disks.size(), disks.toString());
    // Distinct parent names show that each channel holds one disk.
    assertEquals(4, disks.stream().distinct().count(), disks.toString());
  }

  @Test
  void aStatusByteOf128OrMoreGetsTheUnknownStatusTextAndTheNextEventIsStillRead() throws Exception {
    // Status 200 comes in the same batch as a second event. The rows must show the second event as
    // newest and the first with EVENT_STATUS27 text, which proves reading went past it.
    controllerEvents("RAID_MEMBER_ERROR 0 0 1 1 0 200 0 0x28 0 0 0x10 8\nARRAY_DELETED 1 3\n");
    assertEquals(List.of(SIISprintf.sprintf(s("LOG_FORMAT30"), new Object[] {s("EVENT_ARRAY_TYPE3"), 1}),
        SIISprintf.sprintf(s("LOG_FORMAT2"),
            new Object[] {s("EVENT_STATUS27"), at(1), 1, at(1), "CDB 0x00 0x28 0x00 0x00 0x10 0x08"})),
        rows(0, 2).subList(0, 2));
  }
}
