/*
 * Runs the tray helper protocol end to end. The test's socket peer, traySocket, acts as the
 * helper: it writes ASCII commands, and whatever the program sends back collects in trayReceived.
 * The three tests run in a fixed order over one started program: open and hide, then event and set
 * state notices, then the exit message. The exit test is placed last because it posts the
 * program's exit.
 */
package norvatec;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.mp.EventCommand;
import norvatec.ui.NorvaTecFrame;

/**
 * The tray helper's jobs through TrayIconHandler, with the test's own socket peer as the helper
 * (trayicon_event_level 2, so the level 1 start event is not sent).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrayTest {

  @BeforeAll
  static void startProgram() throws Exception {
    start(new String[0], "trayicon_event_level=2");
    // The tests below write to traySocket, so they must wait until the program has connected to
    // the peer.
    assertTrue(waitFor(() -> traySocket != null));
  }

  /**
   * Sends the bare word with no terminator and flushes at once; the caller then waits for the
   * visible effect.
   */
  static void helperSends(String command) throws Exception {
    traySocket.getOutputStream().write(command.getBytes(StandardCharsets.US_ASCII));
    traySocket.getOutputStream().flush();
  }

  @Test
  @Order(1)
  void openShowsAndHideHidesTheMainWindow() throws Exception {
    assertFalse(onEdt(() -> NorvaTecFrame.getInstance().isVisible()));
    helperSends("open");
    assertTrue(waitFor(() -> NorvaTecFrame.getInstance().isVisible()));
    helperSends("hide");
    assertTrue(waitFor(() -> !NorvaTecFrame.getInstance().isVisible()));
  }

  @Test
  @Order(2)
  void eventsAtTheTrayLevelAndTheSetStateReachTheHelper() throws Exception {
    // The set state 'normal' arrives at start, while the level 1 start event is held back by
    // trayicon_event_level 2.
    assertTrue(waitFor(() -> trayReceived.indexOf("normal") >= 0), trayReceived.toString());
    assertFalse(trayReceived.toString().contains("event"), "a level 1 event below level 2 is not sent");
    // A member removal is a level 2 event, so it does reach the helper.
    controllerEvents("RAID_MEMBER_REMOVED 0 0 0 0 1");
    assertTrue(waitFor(() -> trayReceived.indexOf("event") >= 0), trayReceived.toString());

    // a member rebuilds: warning, then normal once MemberMonitor sees it done
    CardClass card = onEdt(() -> (CardClass) ObjectFactory.QueryComputer().GetCards().get(0));
    RAIDArraySet mirror = onEdt(() -> (RAIDArraySet) card.GetRAIDSet().get(0));
    // Later searches start from mark, because 'normal' and 'warning' may already be in the buffer.
    int mark = trayReceived.length();
    onEdt(() -> {
      // Removing a member from the mirror and adding the card's third device back to it starts a
      // rebuild, which the helper sees as 'warning'.
      ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER,
          new Object[] {Long.valueOf(mirror.GetTag()), Byte.valueOf((byte) 1)});
      ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER,
          new Object[] {mirror, card.GetDevices().get(2)});
    });
    assertTrue(waitFor(() -> trayReceived.indexOf("warning", mark) >= 0), trayReceived.substring(mark));
    int warned = trayReceived.lastIndexOf("warning");
    // Straight after the warning, no 'normal' may follow yet; only the member monitor clears it.
    assertFalse(trayReceived.indexOf("normal", warned) >= 0, trayReceived.substring(mark));
    // The monitor is run by hand on the EDT instead of waiting for it to be scheduled.
    for (int i = 0; i < 6; i++)
      onEdt(() -> MemberMonitor.getInstance().run());
    // The search starts from the newest warning, so the earlier 'normal' at start does not count.
    assertTrue(waitFor(() -> trayReceived.indexOf("normal", trayReceived.lastIndexOf("warning")) >= 0),
        trayReceived.substring(mark));
  }

  @Test
  @Order(3)
  void closingTheProgramSendsExit() throws Exception {
    // what a confirmed File > Exit posts before System.exit
    onEdt(() -> ObjectFactory.GetMessenger().HandleEvent(EventCommand.EXIT, null));
    // endsWith requires 'exit' to be the last thing the helper received.
    assertTrue(waitFor(() -> trayReceived.toString().endsWith("exit")), trayReceived.toString());
  }
}
