/*
 * Drives the Configuration dialog of one started program through three ordered tests that share
 * the frame, the dialog and the settings file. OK with no edits must keep the shipped log file. A
 * full edit picks files through the Browse choosers and presses OK. It then checks the whole
 * settings file, EventCollector's poll timer (read by reflection), and that a new info event plays
 * the chosen sound and is logged to the chosen file. The last test checks the chooser's Play
 * preview and that cancelling leaves a field as it was.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvatec.entity.EventCollector;
import norvatec.entity.ObjectFactory;

/** Advanced > Configuration: the dialog, its file choosers and what OK sets going. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigurationTest {

  /**
   * Shared by the ordered tests; shipped is norvatec.properties as read from the working
   * directory.
   */
  static NorvaTecFrame frame;
  static NorvaTecFrame_Configuration dlg;
  static Properties shipped;

  @BeforeAll
  static void startProgram() throws Exception {
    // The program is started with the shipped log file, so the first test can compare the saved
    // value with it.
    shipped = properties(Path.of("norvatec.properties"));
    start(new String[0], "event_logfile=" + shipped.getProperty("event_logfile"));
    frame = NorvaTecFrame.getInstance();
    // The dialog is read once from the frame's field and used for every later opening.
    dlg = onEdt(() -> frame.configuration);
  }

  /** Browse: the chooser the button opens, with the file selected in it. */
  static SIIFileChooser choose(JButton browse, File file) throws Exception {
    // opened performs the click and returns the chooser it brings up; the file is selected
    // afterwards on the EDT.
    SIIFileChooser chooser = opened(browse::doClick, SIIFileChooser.class);
    onEdt(() -> chooser.setSelectedFile(file));
    return chooser;
  }

  @Test
  @Order(0)
  void okWithoutEditsKeepsTheShippedLogFile() throws Exception {
    onEdt(() -> frame.Advanced_Configure.doClick());
    onEdt(() -> dlg.OKButton.doClick());
    // settings is the file OK writes to; it is read back from disk.
    Properties saved = properties(settings);
    assertEquals(shipped.getProperty("event_logfile"), saved.getProperty("event_logfile"));
  }

  @Test
  @Order(1)
  void okWritesEveryFieldToTheSettingsAndTheHandlersAndCollectorTakeThemUp() throws Exception {
    // Writes a real WAV of 800 zero bytes at 8 kHz, 8-bit mono, a tenth of a second, so the
    // preview's Play button is enabled and playback can run.
    File wav = dir.resolve("info.wav").toFile();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]),
        new AudioFormat(8000, 8, 1, true, false), 800), AudioFileFormat.Type.WAVE, wav);
    // The log goes into a subfolder, so the field showing only "events.log" can be told apart from
    // the full path the settings keep.
    Path log = Files.createDirectories(dir.resolve("logs")).resolve("events.log");

    onEdt(() -> frame.Advanced_Configure.doClick());
    assertTrue(onEdt(() -> dlg.isShowing()));
    onEdt(() -> {
      dlg.MailServerTextField.setText("smtp.test");
      dlg.EmailAddressTextField.setText("raid@test");
      dlg.EmailSubjectTextField.setText("Configuration of the test");
      dlg.NotifySubjectTextField.setText("Event of the test");
      dlg.NotifyAddressTextField.setText("ops@test");
      // Adds the typed address to the list; the saved list becomes the existing admin@localhost
      // and ops@test joined by ';'.
      dlg.AddAddressButton.doClick();
      dlg.EventLevelSlider.setValue(2);
      dlg.PopupLevelSlider.setValue(0);
      dlg.TrayIconLevelSlider.setValue(3);
      dlg.ETableLevelSlider.setValue(2);
      // An interval of 10 here shows up below as a 10000 ms timer delay.
      dlg.EventTimeSlider.setValue(10);
      dlg.EnableRadioButton.doClick();
      dlg.DisableErrorAudioButton.doClick();
    });

    SIIFileChooser chooser = choose(dlg.BrowseInfoAudioButton, wav);
    SIIAudioBox preview = (SIIAudioBox) chooser.getAccessory();
    assertTrue(onEdt(() -> preview.PlayButton.isEnabled()), "a .wav can be played");
    onEdt(() -> preview.PlayButton.doClick());
    // Approving fills the info audio field with the chosen file's path.
    onEdt(chooser::approveSelection);
    SIIFileChooser logChooser = choose(dlg.BrowseLogButton, log.toFile());
    onEdt(logChooser::approveSelection);
    // The fields may be filled after the click returns, hence the wait; the log field shows only
    // the file name.
    assertTrue(waitFor(() -> dlg.InfoAudioFileTextField.getText().equals(wav.getPath())
        && dlg.LogFileTextField.getText().equals("events.log")));
    assertTrue(onEdt(() -> dlg.InfoAudioFileTextField.isEnabled()));

    onEdt(() -> dlg.OKButton.doClick());
    assertFalse(onEdt(() -> dlg.isShowing()));

    Properties saved = properties(settings);
    // Properties is a Map, so Map equality compares every entry: any extra, missing or differing
    // key fails, the version keys included.
    Map<String, String> expected = Map.ofEntries(Map.entry("smtp_server", "smtp.test"),
        Map.entry("email_address", "raid@test"), Map.entry("email_subject", "Configuration of the test"),
        Map.entry("notify_subject", "Event of the test"), Map.entry("notify_addrlist", "admin@localhost;ops@test"),
        Map.entry("notify_event_level", "2"), Map.entry("popup_event_level", "0"),
        Map.entry("trayicon_event_level", "3"), Map.entry("event_table_level", "2"),
        Map.entry("event_time_interval", "10"), Map.entry("event_log_enable", "1"),
        Map.entry("event_logfile", log.toString()), Map.entry("info_notify_audio_file", wav.getPath()),
        Map.entry("warning_notify_audio_file", "Disabled"), Map.entry("error_notify_audio_file", "Disabled"),
        Map.entry("Major_Version", "1"), Map.entry("Minor_Version", "13"));
    assertEquals(expected, saved);

    // The collector's private timer field is read by reflection to check the new interval.
    Field timer = EventCollector.class.getDeclaredField("timer");
    timer.setAccessible(true);
    Timer poll = (Timer) timer.get(ObjectFactory.GetEventCollector());
    assertEquals(10000, poll.getDelay());
    assertTrue(poll.isRunning());

    // an information event now plays the chosen sound and is logged to the chosen file
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    // System.out is swapped only around the event so the playback message can be found; finally
    // restores it even if the call throws.
    System.setOut(new PrintStream(out, true));
    try {
      controllerEvents("ARRAY_CREATED 0 1\n");
    } finally {
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("Playing Audio File: " + wav.getPath()), out.toString());
    byte[] logged = Files.readAllBytes(log);
    // The log opens with the FF FE byte order mark, and the rest is UTF-16LE text; ARRAY_CREATED
    // is a severity 1 event.
    assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe}, new byte[] {logged[0], logged[1]});
    assertTrue(new String(logged, 2, logged.length - 2, StandardCharsets.UTF_16LE).contains("Severity: 1"));
  }

  @Test
  @Order(2)
  void browseOffersPlayOnlyForAWavFileAndCancelWithNoFileKeepsTheField() throws Exception {
    onEdt(() -> frame.Advanced_Configure.doClick());
    // The warning field's value before browsing, to compare with after the cancel.
    String before = onEdt(() -> dlg.WrningAudioFileTextField.getText());
    // The settings file exists but is not a .wav, so Play must stay disabled.
    SIIFileChooser chooser = choose(dlg.BrowseWrngAudioButton, settings.toFile());
    SIIAudioBox preview = (SIIAudioBox) chooser.getAccessory();
    assertFalse(onEdt(() -> preview.PlayButton.isEnabled()), "not a .wav");
    onEdt(() -> chooser.setSelectedFile(dir.resolve("missing.wav").toFile()));
    assertFalse(onEdt(() -> preview.PlayButton.isEnabled()), "no such file");
    onEdt(() -> {
      // Clearing the selection before cancelling means no file is chosen, which must leave the
      // field untouched.
      chooser.setSelectedFile(null);
      chooser.cancelSelection();
    });
    assertTrue(waitFor(() -> !chooser.isShowing()));
    assertEquals(before, onEdt(() -> dlg.WrningAudioFileTextField.getText()));
    // Closes the dialog through Cancel so it is not left showing.
    onEdt(() -> dlg.CancelButton.doClick());
  }
}
