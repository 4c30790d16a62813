package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The event tables: live and previous-session events by severity, from event_table_level on. */
class EventTableTest {

  /** The column of the table shown for event tree node 0 (All), 1 (Info), 2 (Warning) or 3 (Error). */
  static List<String> rows(int node, int col) throws Exception {
    return onEdt(() -> {
      SIIEventPane p = SIIEventPane.getInstance();
      // Root's children are Info, Warning and Error in that order, so node n is child n - 1.
      DefaultMutableTreeNode n = node == 0 ? p.Root : (DefaultMutableTreeNode) p.Root.getChildAt(node - 1);
      // Selecting the node puts its table into the scroll pane's viewport, which is then read.
      p.EventTree.setSelectionPath(new TreePath(n.getPath()));
      return column((JTable) p.EventScrollPane.getViewport().getView(), col);
    });
  }

  @BeforeAll
  static void startWithALogOfAPreviousSession() throws Exception {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // The earlier session's log is written the way the program writes its own: FF FE, then
    // UTF-16LE lines ending in CRLF.
    log.write(new byte[] {(byte) 0xff, (byte) 0xfe});
    for (String l : new String[] {"1  Description: Earlier info.", "3  Description: Earlier error."})
      log.write(("Time: 2025/01/02 03:04:05  Controller ID: 1  SeqNumber: 7  Severity: " + l + "\r\n")
          .getBytes(StandardCharsets.UTF_16LE));
    Path file = Files.createTempFile("previous", ".log");
    Files.write(file, log.toByteArray());
    // Table level 2 keeps information events out, both live ones and those in the old log; popup
    // level 0 keeps the error from raising a dialog.
    start(new String[0], "event_table_level=2", "popup_event_level=0", "event_logfile=" + file);
  }

  @Test
  void eventsAreListedInAllAndTheirSeverityTableFromTheTableLevelOn() throws Exception {
    // an info (set created, below level 2), a warning (bus reset) and an error (unknown GUID)
    controllerEvents("ARRAY_CREATED 0 2\nARRAYBUS_RESETED 2\nUNKNOWN\n");

    // newest first; the start event, the created set and the earlier info stay out
    assertEquals(List.of("Error", "Warning", "Error"), rows(0, 0));
    List<String> all = rows(0, 2);
    // The earlier error comes after the live events because it is older.
    assertEquals("Earlier error.", all.get(2));
    // No information event reaches its table at level 2.
    assertEquals(List.of(), rows(1, 2));
    assertEquals(List.of(all.get(1)), rows(2, 2));
    assertEquals(List.of(all.get(0), all.get(2)), rows(3, 2));
    // The time comes from the old log line as written.
    assertEquals("2025/01/02 03:04:05", rows(3, 1).get(1));
  }
}
