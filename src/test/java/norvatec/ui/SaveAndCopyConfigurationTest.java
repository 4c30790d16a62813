/*
 * Saves the configuration through the file dialog of File > Save and copies it through File >
 * Copy, comparing the file and the clipboard text with ObjectFactory.GetConfiguration() after
 * undated(). save() drives the dialog by dispatching an ActionEvent straight to one of its
 * buttons, then waits for the dialog to close.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import norvatec.entity.ObjectFactory;

/** File > Save and File > Copy of the configuration text. */
class SaveAndCopyConfigurationTest {

  static NorvaTecFrame frame;

  @BeforeAll
  static void startProgram() throws Exception {
    // the AWT file dialog drawn by Java, whose buttons a test can press, in place of GTK's
    System.setProperty("sun.awt.disableGtkFileDialogs", "true");
    start();
    frame = NorvaTecFrame.getInstance();
  }

  /** Opens File > Save and presses the dialog's button (0 save, last cancel) on that name. */
  static void save(String name, boolean approve) throws Exception {
    FileDialog dialog = opened(() -> frame.File_Save.doClick(), FileDialog.class);
    onEdt(() -> {
      dialog.setDirectory(dir.toString());
      dialog.setFile(name);
      List<Button> buttons = find(dialog, Button.class);
      // Button 0 is taken as the approve button and the last as the cancel button, in the order
      // find() returns them.
      Button b = buttons.get(approve ? 0 : buttons.size() - 1);
      b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    });
    assertTrue(waitFor(() -> !dialog.isShowing()));
    onEdt(() -> {
    });
  }

  @Test
  void saveWritesTheConfigurationInUtf16LittleEndianOneLineALineOverAnOldFile() throws Exception {
    Path file = dir.resolve("config.txt");
    // The file is prefilled with 100000 zero bytes; if the save wrote over them without
    // truncating, NUL characters would trail the decoded text and the line lists would differ.
    Files.write(file, new byte[100000]);
    save("config.txt", true);
    byte[] b = Files.readAllBytes(file);
    // FF FE is the UTF-16 little-endian byte order mark, and decoding starts just past it.
    assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe}, Arrays.copyOf(b, 2));
    String text = new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
    // The file ends its lines with the platform separator and the configuration string ends them
    // with LF, so each side is split on its own separator.
    assertEquals(Arrays.asList(undated(ObjectFactory.GetConfiguration()).split("\n")),
        Arrays.asList(undated(text).split(System.lineSeparator())));
  }

  @Test
  void aCancelledSaveWritesNothing() throws Exception {
    save("cancelled.txt", false);
    assertFalse(Files.exists(dir.resolve("cancelled.txt")));
  }

  @Test
  void copyPutsTheConfigurationOnTheClipboard() throws Exception {
    onEdt(() -> frame.File_Copy.doClick());
    String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals(undated(ObjectFactory.GetConfiguration()), undated(copied));
  }
}
