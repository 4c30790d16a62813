/*
 * Runs one program with popups at level 3, logging on, and WAV files for the info and error
 * sounds. In a fixed order it checks three things: the error popup, the per-level sounds and the
 * log lines; then Purge log with a backup that first fails and then succeeds; then the close event
 * on exit. System.out is teed into out, so playback messages can be searched while still reaching
 * the console. A listener on EventEntity records every EventCommand, and the newest
 * SENDNOTIFICATION among them gives the expected popup and log text.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static norvatec.ui.EventTableTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvatec.entity.EventEntity;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;

/** Popups, sounds and the log file of events (cp.EventHandler), the close event, Purge log. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventNoticeTest {

  /**
   * Shared across the ordered tests: out collects console output, and notified holds every command
   * the event entity publishes.
   */
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  static final List<EventCommand> notified = new ArrayList<>();
  static Path infoWav, errorWav, log;

  static Path wav(String name) throws Exception {
    // Each call makes a new temp file, so the info and error sounds have distinct paths to search
    // for in the output.
    Path p = Files.createTempFile(name, ".wav");
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
        AudioFileFormat.Type.WAVE, p.toFile());
    return p;
  }

  @BeforeAll
  static void begin() throws Exception {
    PrintStream console = System.out;
    // Each byte goes to both the buffer and the original console; the wrapping stream autoflushes.
    System.setOut(new PrintStream(new OutputStream() {
      public void write(int b) {
        out.write(b);
        console.write(b);
      }
    }, true));
    infoWav = wav("info");
    errorWav = wav("error");
    start(new String[0], "popup_event_level=3", "event_log_enable=1", "info_notify_audio_file=" + infoWav,
        "error_notify_audio_file=" + errorWav);
    log = dir.resolve("norvatec.log");
    // The listener is added after start, so only commands published from here on are recorded.
    EventEntity.getInstance().AddEventListener(e -> notified.add((EventCommand) e.getNewValue()));
  }

  /** The first showing dialog holding a component of the type, waited for. */
  static <T> T dialogWith(Class<T> type) throws Exception {
    List<T> found = new ArrayList<>();
    // Polls all windows until a showing JDialog contains the type. addAll returns true only when
    // something was added, so the first match ends the wait.
    assertTrue(waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && found.addAll(find((Container) w, type)))
          return true;
      return false;
    }), "no dialog with a " + type.getSimpleName());
    return found.get(0);
  }

  /** The log file's lines after its FF FE mark. */
  static List<String> logLines() throws Exception {
    byte[] b = Files.readAllBytes(log);
    // Formats the first two bytes as hex; the log must open with the UTF-16LE byte order mark.
    assertEquals("fffe", String.format("%02x%02x", b[0], b[1]));
    // Splits on LF with an optional CR before it.
    return List.of(new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE).split("\r?\n"));
  }

  static EventCommand last() {
    // reduce keeps the latest element, so this gives the newest notification; get throws if none
    // was sent.
    return notified.stream().filter(c -> c.getCmd() == EventCommand.SENDNOTIFICATION).reduce((a, b) -> b).get();
  }

  @Test
  @Order(1)
  void anErrorPopsUpAndEachEventPlaysTheSoundOfItsLevelAndIsLogged() throws Exception {
    out.reset();
    // an info event below the popup level, then an error at it
    CompletableFuture<Void> poll = CompletableFuture.runAsync(() -> {
      try {
        controllerEvents("ARRAY_CREATED 0 2\nUNKNOWN\n");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    JOptionPane popup = dialogWith(JOptionPane.class);
    Object[] shown = onEdt(() -> new Object[] {popup.getMessage(), popup.getMessageType(),
        ((JDialog) popup.getTopLevelAncestor()).getTitle()});
    // Pressing the popup's first button closes it and lets the sending thread finish.
    onEdt(() -> find(popup, JButton.class).get(0).doClick());
    // get rethrows any failure of the sending thread.
    poll.get();

    EventCommand error = last();
    assertEquals(3, error.GetEventLevel());
    assertArrayEquals(new Object[] {error.GetPopupStr(), JOptionPane.ERROR_MESSAGE,
        ObjectFactory.getString("ERROR_MESSAGE_TITLE")}, shown);
    // The info sound must come before the error sound, in the order the two events were sent.
    int info = out.toString().indexOf("Playing Audio File: " + infoWav);
    assertTrue(info >= 0 && out.toString().indexOf("Playing Audio File: " + errorWav) > info, out.toString());
    assertFalse(out.toString().contains("Audio File Not Found"), out.toString());

    List<String> lines = logLines();
    assertTrue(lines.get(0).endsWith(ObjectFactory.getString("NORVATEC_START_MESSAGE")), lines.get(0));
    assertEquals(error.GetStrContent(), lines.get(lines.size() - 1));
    // Three lines: the start event, the info event and the error, with the mark only at the very
    // start.
    assertEquals(3, lines.size(), lines.toString());
    assertFalse(String.join("", lines).contains("\ufeff"), "FF FE only once");
  }

  @Test
  @Order(2)
  void purgeLogKeepsABackupAndEmptiesTheLogAndTheTablesAndKeepsTheLogWhenTheBackupFails() throws Exception {
    byte[] before = Files.readAllBytes(log);
    onEdt(() -> NorvaTecFrame.getInstance().setVisible(true));
    assertFalse(rows(0, 2).isEmpty()); // All shown, as at start
    // The table on screen is kept so its height can later show that its rows were removed.
    JTable shown = onEdt(() -> (JTable) SIIEventPane.getInstance().EventScrollPane.getViewport().getView());
    NorvaTecFrame_Configuration config = NorvaTecFrame.getInstance().configuration;
    // first into a folder that is not there, then into the test's folder
    Path failed = dir.resolve("no such folder").resolve("backup.bak"), backup = dir.resolve("backup.bak");
    for (Path target : new Path[] {failed, backup}) {
      // invokeLater is used because the click opens a question that must be answered below;
      // running it through onEdt would wait for that answer.
      javax.swing.SwingUtilities.invokeLater(() -> config.PurgeLogButton.doClick());
      JOptionPane ask = dialogWith(JOptionPane.class);
      onEdt(() -> find(ask, JButton.class).get(0).doClick()); // Yes, keep a backup
      JFileChooser chooser = dialogWith(JFileChooser.class);
      onEdt(() -> {
        chooser.setSelectedFile(target.toFile());
        chooser.approveSelection();
      });
      assertTrue(waitFor(() -> !chooser.isShowing()));
      // The backup into a missing folder fails, and the log must stay byte for byte as it was; the
      // loop then retries with a good target.
      if (target == failed)
        assertArrayEquals(before, Files.readAllBytes(log), "a failed backup keeps the log");
    }

    // Only the successful backup empties the log and the tables.
    assertTrue(waitFor(() -> log.toFile().length() == 0));
    assertTrue(waitFor(() -> shown.getHeight() == 0), "the rows on screen are gone");
    // The backup holds the log exactly as it was before the purge.
    assertArrayEquals(before, Files.readAllBytes(backup));
    // Nodes 0 to 3 are All, Information, Warning and Error; all must be empty.
    for (int node = 0; node <= 3; node++)
      assertEquals(List.of(), rows(node, 2));
  }

  @Test
  @Order(3)
  void theExitEventEndsTheTrayAndLogsTheCloseEvent() throws Exception {
    out.reset();
    // Posts the exit command directly, here from the test thread rather than the EDT.
    ObjectFactory.GetMessenger().HandleEvent(EventCommand.EXIT, null);

    assertTrue(waitFor(() -> trayReceived.toString().endsWith("exit")), trayReceived.toString());
    EventCommand close = last();
    assertEquals(ObjectFactory.getString("NORVATEC_CLOSE_MESSAGE"), close.GetContent().Description);
    // the log purged before starts again with its mark
    assertEquals(List.of(close.GetStrContent()), logLines());
    // The close event is an information event, so it plays the info sound.
    assertTrue(out.toString().contains("Playing Audio File: " + infoWav), out.toString());
  }
}
