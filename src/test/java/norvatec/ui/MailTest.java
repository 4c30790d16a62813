package norvatec.ui;

import static norvatec.AppTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import norvatec.entity.ObjectFactory;

/** Mail over JavaMail to an SMTP server on 127.0.0.1:25, as smtp_server=localhost names it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MailTest {

  static GreenMail smtp;
  static NorvaTecFrame frame;

  @BeforeAll
  static void startServerAndProgram() throws Exception {
    smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
    start();
    frame = NorvaTecFrame.getInstance();
  }

  @AfterAll
  static void stopServer() {
    smtp.stop();
  }

  /**
   * Casts the content to String, so it holds only for single-part text messages; SMTP carries
   * lines ending in CRLF, which are folded to LF so they compare with the program's own text.
   */
  static String text(MimeMessage m) throws Exception {
    return ((String) m.getContent()).replace("\r\n", "\n");
  }

  /**
   * Recipients come in header order; getAllRecipients returns null for a message with none, which
   * would make the loop throw.
   */
  static List<String> to(MimeMessage m) throws Exception {
    List<String> to = new ArrayList<>();
    for (Address a : m.getAllRecipients())
      to.add(a.toString());
    return to;
  }

  @Test
  @Order(1)
  void sendConfigurationMailsTheConfigurationToEachAddressWithItsSubject() throws Exception {
    onEdt(() -> frame.Advanced_Send.doClick());
    NorvaTecFrame_SendConfig send = onEdt(() -> frame.sendconfig);
    assertEquals("localhost", onEdt(() -> send.jTextField1.getText()));
    onEdt(() -> {
      // The trailing semicolon leaves an empty entry that must not become a third recipient.
      send.jTextField2.setText("a@localhost;b@localhost;");
      send.jTextField3.setText("Configuration of the test");
      send.jButton1.doClick();
    });
    assertFalse(onEdt(() -> send.isShowing()));

    // GreenMail keeps one copy per recipient, so one message to two addresses gives two entries,
    // each listing both addresses.
    MimeMessage[] got = smtp.getReceivedMessages();
    assertEquals(2, got.length, "one delivery to each address");
    for (MimeMessage m : got) {
      assertEquals("Configuration of the test", m.getSubject());
      assertEquals("raid@localhost", m.getFrom()[0].toString());
      assertEquals(Arrays.asList("a@localhost", "b@localhost"), to(m));
      assertEquals(undated(ObjectFactory.GetConfiguration()).stripTrailing(), undated(text(m)).stripTrailing());
    }
  }

  @Test
  @Order(2)
  void anEventAtOrAboveTheConfiguredNotifyLevelIsMailedAndOneBelowIsNot() throws Exception {
    NorvaTecFrame_Configuration dlg = onEdt(() -> frame.configuration);
    onEdt(() -> {
      frame.Advanced_Configure.doClick();
      dlg.NotifySubjectTextField.setText("RAID trouble");
      dlg.NotifyAddressTextField.setText("ops@localhost");
      dlg.AddAddressButton.doClick();
      dlg.EventLevelSlider.setValue(2);
      dlg.PopupLevelSlider.setValue(0);
      dlg.OKButton.doClick();
    });
    // Purged after OK, so that only mail caused by the events below is counted.
    smtp.purgeEmailFromAllMailboxes();

    // Of the two events only the one at or above level 2 is mailed, with Severity 3 in its text;
    // it goes to admin@localhost, already in the list, and to the added ops address, giving two
    // deliveries.
    controllerEvents("ARRAY_CREATED 0 1\nUNKNOWN\n");
    MimeMessage[] got = smtp.getReceivedMessages();
    assertEquals(2, got.length, "the error event to each notify address, the information event to none");
    for (MimeMessage m : got) {
      assertEquals("RAID trouble", m.getSubject());
      assertEquals(Arrays.asList("admin@localhost", "ops@localhost"), to(m));
      assertTrue(text(m).contains("Severity: 3"), text(m));
    }
  }

  @Test
  @Order(3)
  void aServerThatCannotBeReachedIsReportedAndNothingIsSent() throws Exception {
    smtp.purgeEmailFromAllMailboxes();
    onEdt(() -> frame.Advanced_Send.doClick());
    NorvaTecFrame_SendConfig send = onEdt(() -> frame.sendconfig);
    onEdt(() -> send.jTextField1.setText("127.0.0.2"));
    // The error must name the unreachable host, and pressing its first button must also close the
    // send dialog.
    JOptionPane error = opened(send.jButton1::doClick, JOptionPane.class);
    assertTrue(String.valueOf(error.getMessage()).contains("127.0.0.2"), String.valueOf(error.getMessage()));
    onEdt(() -> find(error, JButton.class).get(0).doClick());
    assertTrue(waitFor(() -> !send.isShowing()));
    assertEquals(0, smtp.getReceivedMessages().length);
  }
}
