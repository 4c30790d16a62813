/*
 * Shows a fixed-size, absolutely positioned form with three text fields seeded from the
 * constructor's smtp, to and subject arguments. The first button reads the three fields, in that
 * order, and passes them with the current configuration to the messenger's Email call using
 * EmailCommand.UISENDMAIL, then disposes the frame. The second button disposes the frame without
 * sending. SetParams can overwrite the three fields after construction.
 */
package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import norvatec.entity.ObjectFactory;
import norvatec.mp.EmailCommand;
import norvatec.mp.Messenger;

public class NorvaTecFrame_SendConfig extends JFrame {

  JLabel jLabel1 = new JLabel();
  JTextField jTextField1 = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField jTextField2 = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jTextField3 = new JTextField();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();
  /**
   * These values only seed the text fields in jbInit; edits in the fields are never written back
   * here.
   */
  String smtp,to,subject;

  public NorvaTecFrame_SendConfig( String smtp , String to , String subject ) {
    this.smtp = smtp;
    this.to = to;
    this.subject = subject;
    // Window events are enabled so they are delivered to processWindowEvent even though no window
    // listener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    jLabel1.setToolTipText("");
    jLabel1.setText(ObjectFactory.getString("SEND_CONFIG_LABEL1"));
    jLabel1.setBounds(new Rectangle(32, 29, 49, 21));
    // With a null layout the setBounds calls are the only positioning, so moving or resizing one
    // control means adjusting its neighbours by hand.
    this.getContentPane().setLayout(null);
    jTextField1.setBounds(new Rectangle(109, 21, 197, 29));
    jTextField1.setText(smtp);
    jLabel2.setText(ObjectFactory.getString("SEND_CONFIG_LABEL2"));
    jLabel2.setBounds(new Rectangle(31, 65, 60, 30));
    jTextField2.setBounds(new Rectangle(109, 63, 197, 28));
    jTextField2.setText(to);
    jLabel3.setText(ObjectFactory.getString("SEND_CONFIG_LABEL3"));
    jLabel3.setBounds(new Rectangle(30, 113, 54, 18));
    jTextField3.setBounds(new Rectangle(109, 109, 197, 25));
    jTextField3.setText(subject);
    jButton1.setText(ObjectFactory.getString("SEND_CONFIG_BUTTON1"));
    jButton1.setBounds(new Rectangle(96, 160, 74, 25));
    jButton1.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e) {
            jButton1_actionPerformed(e);
        }
    });
    jButton2.setToolTipText("");
    jButton2.setText(ObjectFactory.getString("SEND_CONFIG_BUTTON2"));
    jButton2.setBounds(new Rectangle(180, 160, 73, 24));
    jButton2.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e) {
            jButton2_actionPerformed(e);
        }
    });
    // The frame is 345 by 239 and cannot be resized; the text fields run from x 109 to 306 (109 +
    // 197), leaving a margin on the right.
    this.setSize(new Dimension(345, 239));
    this.setTitle(ObjectFactory.getString("SEND_CONFIG_TITLE"));
    // ImageIcon(String) treats the path as a file relative to the working directory rather than as
    // a classpath resource.
    this.setIconImage( new ImageIcon("norvatec/image/NorvaTec.gif").getImage() );
    this.setResizable( false );
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jTextField1, null);
    this.getContentPane().add(jTextField2, null);
    this.getContentPane().add(jTextField3, null);
    this.getContentPane().add(jLabel2, null);
    this.getContentPane().add(jLabel3, null);
    this.getContentPane().add(jButton2, null);
    this.getContentPane().add(jButton1, null);
  }

  /**
   * The array order is field 1, 2, 3, matching smtp, to and subject. No result from Email is
   * checked before the frame is disposed.
   */
  void jButton1_actionPerformed(ActionEvent e) {
    Messenger messenger = ObjectFactory.GetMessenger();
    messenger.Email(EmailCommand.UISENDMAIL,ObjectFactory.GetConfiguration(),
		    new String[] { jTextField1.getText() , jTextField2.getText() , jTextField3.getText() });
    dispose();
  }

  void jButton2_actionPerformed(ActionEvent e) {
    // Any edits are discarded and nothing is sent.
    dispose();
  }

  /**
   * Only the visible fields change; the smtp, to and subject fields keep their constructor values.
   */
  void SetParams( String smtp , String touser , String topic )
  {
      jTextField1.setText( smtp );
      jTextField2.setText( touser );
      jTextField3.setText( topic );
  }
}
