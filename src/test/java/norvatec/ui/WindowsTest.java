/*
 * Opens the About box, the Enclosure window and the Exit confirmation from the main window's menus
 * and checks how each one closes. Menu clicks that open a dialog are queued with
 * SwingUtilities.invokeLater instead of going through onEdt, which leaves the test thread free to
 * find the dialog with showing() and answer it. showing() polls the window list for a showing
 * window that matches.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import norvatec.entity.ObjectFactory;

/** About box, Enclosure window and a declined Exit, from the main window's menus. */
class WindowsTest {

  static NorvaTecFrame frame;

  @BeforeAll
  static void startProgram() throws Exception {
    start();
    frame = NorvaTecFrame.getInstance();
    onEdt(() -> frame.setVisible(true));
  }

  @Test
  void aboutBoxScrollsItsTrademarkUntilOkClosesIt() throws Exception {
    SwingUtilities.invokeLater(() -> frame.Help_About.doClick());
    NorvaTecFrame_AboutBox about = (NorvaTecFrame_AboutBox) showing(NorvaTecFrame_AboutBox.class::isInstance);
    TradeMarkPanel trademark = about.TradePane;
    // the box sets its divider when the window system has sized it; without a window manager,
    // Xvfb may report the box's place on screen wrongly, so the pane is drawn off screen here
    assertTrue(waitFor(() -> about.jSplitPane1.getDividerLocation() == about.getWidth() * 2 / 3));
    // A label whose visible width equals its preferred width shows its text without clipping.
    for (JLabel label : List.of(about.ProductLabel, about.VerLabel, about.CopyLabel, about.CommentLabel))
      assertEquals(label.getPreferredSize().width, (int) onEdt(() -> label.getVisibleRect().width),
          label.getText() + " shows whole in a box " + about.getWidth() + " wide");
    // Paints the trademark pane off screen and polls up to 20 times, 200 ms apart (about 4 seconds
    // in all), until the pixels differ from the first frame.
    int[] first = onEdt(() -> pixels(trademark));
    boolean moved = false;
    for (int i = 0; i < 20 && !moved; i++) {
      Thread.sleep(200);
      moved = !Arrays.equals(first, onEdt(() -> pixels(trademark)));
    }
    assertTrue(moved, "the trademark moves");

    onEdt(() -> about.OKButton.doClick());
    assertTrue(waitFor(() -> !about.isDisplayable()));
    assertFalse(trademark.timer.isRunning(), "closing stops the trademark timer");
  }

  @Test
  void enclosureWindowOpensFromItsMenuAndIsReusedAfterOk() throws Exception {
    onEdt(() -> frame.Enclosure_Config.doClick());
    SIIEnclosureFrame enclosure = (SIIEnclosureFrame) showing(SIIEnclosureFrame.class::isInstance);
    assertEquals("Enclosure Configuration", enclosure.getTitle());
    onEdt(() -> enclosure.jButton1.doClick());
    assertFalse(onEdt(() -> enclosure.isShowing()));
    onEdt(() -> frame.Enclosure_Config.doClick());
    // Opening from the menu again must show the same window instance, not a new one.
    assertSame(enclosure, showing(SIIEnclosureFrame.class::isInstance));
    onEdt(() -> enclosure.jButton2.doClick());
    assertFalse(onEdt(() -> enclosure.isShowing()));
  }

  @Test
  void exitAnsweredNoKeepsTheProgramRunning() throws Exception {
    SwingUtilities.invokeLater(() -> frame.File_Exit.doClick());
    answerNo();
    // The WINDOW_CLOSING event is expected to bring up the same confirmation as File > Exit.
    SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    answerNo();

    assertTrue(onEdt(() -> frame.isShowing()));
    // After two declined exits, the test expects neither the tray record nor the event table's
    // third column to show an exit.
    assertFalse(trayReceived.toString().contains("exit"), trayReceived.toString());
    JTable events = onEdt(() -> find(SIIEventPane.getInstance(), JTable.class).get(0));
    assertFalse(onEdt(() -> column(events, 2)).contains(ObjectFactory.getString("NORVATEC_CLOSE_MESSAGE")));
  }

  private static int[] pixels(JComponent c) {
    // Builds an RGB image of the component's current size, paints into it and reads it back row by
    // row; a zero width or height makes the BufferedImage constructor throw.
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    c.paint(image.getGraphics());
    return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
  }

  private static void answerNo() throws Exception {
    // Looks for the dialog holding a JOptionPane; its No button is matched by the look and feel's
    // text, not by position.
    JDialog confirm = (JDialog) showing(w -> w instanceof JDialog && !find(w, JOptionPane.class).isEmpty());
    assertEquals(ObjectFactory.getString("CONFIRM_EXIT_MESSAGE"),
        onEdt(() -> find(confirm, JOptionPane.class).get(0).getMessage()));
    onEdt(() -> find(confirm, JButton.class).stream()
        .filter(b -> b.getText().equals(UIManager.getString("OptionPane.noButtonText"))).findFirst().get().doClick());
    assertTrue(waitFor(() -> !confirm.isShowing()));
  }

  private static Window showing(Predicate<Window> which) throws Exception {
    // A one-element array lets the lambda hand back the window it found; waitFor must see a
    // non-null match.
    Window[] found = new Window[1];
    assertTrue(waitFor(() -> (found[0] = Arrays.stream(Window.getWindows())
        .filter(w -> w.isShowing() && which.test(w)).findFirst().orElse(null)) != null));
    return found[0];
  }
}
