/*
 * Opens the system view from the Advanced menu and checks four things: it has a tab for the card
 * and one for the RAID set, picking an image and pressing Detail opens a window on that card or
 * disk, a click on empty space turns Detail off, and Close disposes the view. detail() finds the
 * newly opened window by comparing the window list before and after the click.
 */
package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import norvatec.entity.CardClass;
import norvatec.entity.ObjectFactory;

class SystemViewTest {

  @Test
  void aTabPerCardAndSetWhoseDetailOpensThePickedCardOrDisk() throws Exception {
    start();
    onEdt(() -> NorvaTecFrame.getInstance().Advanced_System.doClick());
    SIISystemViewFrame view = onEdt(() -> (SIISystemViewFrame) Arrays.stream(Window.getWindows())
        .filter(w -> w instanceof SIISystemViewFrame && w.isShowing()).findFirst().get());
    JTabbedPane tab = view.tab;
    assertEquals(List.of("SI-3112U-0", "RAID 1 Set"), onEdt(() -> List.of(tab.getTitleAt(0), tab.getTitleAt(1))));

    // card tab: the card, then the disk of each channel; set tab: the card, then its two members
    SIIEntityPanel card = detail(tab, 0, 0);
    assertTrue(card instanceof SIICardPanel);
    assertEquals(((CardClass) ObjectFactory.QueryComputer().GetCards().get(0)).GetTag(), card.getComponentTag());
    // On the card tab the card image comes first, so index 3 is a disk; on the set tab, index 2 is
    // the second member.
    SIIEntityPanel disk = detail(tab, 0, 3);
    assertTrue(labels(disk).contains("NTSIM-0000B7"), labels(disk).toString());
    assertEquals(-1, onEdt(() -> disk.indexOfTab(ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"))),
        "no Identify tab without debug");
    SIIEntityPanel member = detail(tab, 1, 2);
    assertTrue(labels(member).contains("NTSIM-0000A2"), labels(member).toString());

    // a click beside every image drops the selection, so Detail is off again
    assertFalse(onEdt(() -> {
      Container page = (Container) tab.getComponentAt(0);
      click((Container) page.getComponent(0), 1, 1);
      return button(page, "SYSTEM_VIEW_DETAIL_BUTTON").isEnabled();
    }));
    onEdt(() -> button((Container) tab.getComponentAt(1), "SYSTEM_VIEW_CLOSE_BUTTON").doClick());
    assertFalse(onEdt(() -> view.isDisplayable()), "Close shuts the whole view");
  }

  /** Clicks image i of tab page t, then Detail; returns the panel of the window Detail opened. */
  private static SIIEntityPanel detail(JTabbedPane tab, int t, int i) throws Exception {
    return onEdt(() -> {
      // A snapshot of the open windows, so that the one Detail opens can be told apart; get()
      // throws if no new showing window appears.
      List<Window> before = new ArrayList<>(Arrays.asList(Window.getWindows()));
      Container page = (Container) tab.getComponentAt(t);
      Container images = (Container) page.getComponent(0);
      Component image = images.getComponent(i);
      // Clicks the image's centre in the container's coordinates; for example, an image at x 100
      // with width 64 is clicked at x 132.
      click(images, image.getX() + image.getWidth() / 2, image.getY() + image.getHeight() / 2);
      JButton detail = button(page, "SYSTEM_VIEW_DETAIL_BUTTON");
      assertTrue(detail.isEnabled());
      detail.doClick();
      Window opened = Arrays.stream(Window.getWindows()).filter(w -> !before.contains(w) && w.isShowing())
          .findFirst().get();
      // The window is disposed at once, but its components stay in it, so the panel can still be
      // found.
      opened.dispose();
      return find(opened, SIIEntityPanel.class).get(0);
    });
  }

  private static void click(Container c, int x, int y) {
    // Sends only a MOUSE_CLICKED event, with no press or release, no modifiers, a click count of 1
    // and no popup trigger.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
  }

  private static JButton button(Container page, String key) {
    // Returns the first button whose text is the bundle string for the key, and throws if none
    // matches.
    return find(page, JButton.class).stream()
        .filter(b -> b.getText().equals(ObjectFactory.getString(key))).findFirst().get();
  }

  private static List<String> labels(Container c) throws Exception {
    return onEdt(() -> find(c, JLabel.class).stream().map(JLabel::getText).toList());
  }
}
