/*
 * Builds a fixed-size window that shows enclosure configuration figures as caption and value label
 * pairs, a titled box of power-on usage counts, a temperature status line and an enclosure status
 * list. All layout happens once, in jbInit, which the constructor calls, using absolute pixel
 * bounds on panels that have no layout manager. The value labels are created with fixed text, and
 * nothing in this class changes them or fills the list. Both buttons just dispose the frame.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SIIEnclosureFrame extends JFrame {
  /**
   * Root panel placed in the content pane. It has a null layout, so every child needs its bounds
   * set explicitly, or it has zero size and does not appear.
   */
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  /**
   * Each jLabelNV shows the value for caption jLabelN and sits to its right at x 175, which is the
   * caption's x of 16 plus its width of 155 plus a 4-pixel gap.
   */
  JLabel jLabel1V = new JLabel();
  JLabel jLabel2V = new JLabel();
  JLabel jLabel3V = new JLabel();
  JLabel jLabel4V = new JLabel();
  JLabel jLabel5V = new JLabel();
  JLabel jLabel6V = new JLabel();
  JLabel jLabel7V = new JLabel();
  JPanel jPanel2 = new JPanel();
  /**
   * Built in jbInit and used only as jPanel2's border.
   */
  TitledBorder titledBorder1;
  JLabel jLabel8 = new JLabel();
  JLabel jLabel8V = new JLabel();
  JLabel jLabel9 = new JLabel();
  JLabel jLabel9V = new JLabel();
  JLabel jLabel10 = new JLabel();
  JLabel jLabel10V = new JLabel();
  JLabel jLabel11 = new JLabel();
  JList jList1 = new JList();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();

  /**
   * Exceptions from jbInit are printed and swallowed, so the frame is still constructed but may be
   * only partly laid out.
   */
  public SIIEnclosureFrame() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    setTitle("Enclosure Configuration");
    // The leading slash makes the lookup start at the classpath root, so the image must be
    // packaged at exactly that path.
    setIconImage(new ImageIcon(getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
    setResizable(false);
    // Size is fixed and resizing is disabled because every child sits at absolute coordinates that
    // do not adapt to any other size.
    setSize(new Dimension(550, 420));
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Usage Statics");
    // With no layout manager, every component added below is drawn only at the bounds it is given.
    jPanel1.setLayout(null);
    jLabel1.setText("# of Fans:");
    // Caption rows step down 26 pixels each: y 17, 43, 69, 95, 121, 147, 173.
    jLabel1.setBounds(new Rectangle(16, 17, 155, 16));
    jLabel2.setBounds(new Rectangle(16, 43, 155, 16));
    jLabel2.setText("# of Power Supplies:");
    jLabel3.setBounds(new Rectangle(16, 69, 155, 16));
    jLabel3.setText("# of Device Slots:");
    jLabel4.setBounds(new Rectangle(16, 95, 155, 16));
    jLabel4.setText("# of Temperature Sensors:");
    jLabel5.setBounds(new Rectangle(16, 121, 155, 16));
    jLabel5.setText("# of Vendor Specific Bytes:");
    jLabel6.setBounds(new Rectangle(16, 147, 155, 16));
    jLabel6.setText("Door Lock Installed:");
    jLabel7.setBounds(new Rectangle(16, 173, 155, 16));
    jLabel7.setText("Speakers Installed:");
    jLabel1V.setText("Test1");
    jLabel1V.setBounds(new Rectangle(175, 11, 65, 22));
    jLabel2V.setBounds(new Rectangle(175, 39, 65, 22));
    jLabel2V.setText("Test2");
    jLabel3V.setBounds(new Rectangle(175, 67, 65, 22));
    jLabel3V.setText("Test3");
    jLabel4V.setBounds(new Rectangle(175, 96, 65, 22));
    jLabel4V.setText("Test4");
    jLabel5V.setBounds(new Rectangle(175, 123, 65, 22));
    jLabel5V.setText("Test5");
    jLabel6V.setBounds(new Rectangle(175, 149, 65, 22));
    jLabel6V.setText("Test6");
    jLabel7V.setBounds(new Rectangle(175, 176, 65, 22));
    jLabel7V.setText("Test7");
    jPanel2.setBorder(titledBorder1);
    // The usage box spans x 260 to 448 and y 19 to 155. The OK and Cancel buttons start at x 451,
    // just to its right, and the temperature row at y 172 sits below it.
    jPanel2.setBounds(new Rectangle(260, 19, 188, 136));
    // Children of this box are positioned relative to the box, not to jPanel1.
    jPanel2.setLayout(null);
    jLabel8.setText("Total # of Power On Minutes:");
    jLabel8.setBounds(new Rectangle(20, 27, 156, 16));
    jLabel8V.setBackground(Color.lightGray);
    jLabel8V.setBorder(null);
    jLabel8V.setText("Test8");
    jLabel8V.setBounds(new Rectangle(68, 48, 59, 16));
    jLabel9.setText("Total # of Power On Cycles:");
    jLabel9.setBounds(new Rectangle(19, 86, 156, 16));
    jLabel9V.setBackground(Color.lightGray);
    jLabel9V.setBorder(null);
    jLabel9V.setText("Test9");
    jLabel9V.setBounds(new Rectangle(74, 101, 65, 22));
    jLabel10.setText("Temperature Status:");
    jLabel10.setBounds(new Rectangle(260, 172, 126, 16));
    jLabel10V.setBackground(Color.lightGray);
    jLabel10V.setBorder(null);
    jLabel10V.setText("Test10");
    jLabel10V.setBounds(new Rectangle(381, 169, 72, 22));
    jLabel11.setText("Enclosure Status:");
    jLabel11.setBounds(new Rectangle(15, 229, 113, 16));
    jList1.setBackground(Color.lightGray);
    jList1.setBorder(BorderFactory.createEtchedBorder());
    // The list runs from y 249 to 390 and from x 17 to 472, under its caption at y 229.
    jList1.setBounds(new Rectangle(17, 249, 455, 141));
    jButton1.setBounds(new Rectangle(451, 37, 75, 25));
    jButton1.setSelected(false);
    jButton1.setText("OK");
    // Each button forwards to its own handler method, so the handlers can be changed without
    // touching the listener wiring.
    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    jButton2.setText("Cancel");
    jButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton2_actionPerformed(e);
      }
    });
    jButton2.setBounds(new Rectangle(452, 68, 75, 25));
    // No other content-pane region is used, so jPanel1 takes the whole client area.
    getContentPane().add(jPanel1, BorderLayout.CENTER);
    jPanel1.add(jLabel1, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(jLabel4, null);
    jPanel1.add(jLabel5, null);
    jPanel1.add(jLabel6, null);
    jPanel1.add(jLabel7, null);
    jPanel1.add(jLabel1V, null);
    jPanel1.add(jLabel2V, null);
    jPanel1.add(jLabel3V, null);
    jPanel1.add(jLabel4V, null);
    jPanel1.add(jLabel5V, null);
    jPanel1.add(jLabel6V, null);
    jPanel1.add(jLabel7V, null);
    // jPanel2 is nested in jPanel1, so its offset of (260, 19) is added to the positions of labels
    // 8 and 9 on screen.
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel8, null);
    jPanel2.add(jLabel8V, null);
    jPanel2.add(jLabel9V, null);
    jPanel2.add(jLabel9, null);
    jPanel1.add(jLabel10, null);
    jPanel1.add(jLabel10V, null);
    jPanel1.add(jList1, null);
    jPanel1.add(jLabel11, null);
    jPanel1.add(jButton1, null);
    jPanel1.add(jButton2, null);
  }
  /**
   * Only closes the window. Nothing is read from the labels or the list first.
   */
  void jButton1_actionPerformed(ActionEvent e) {
    dispose();
  }
  void jButton2_actionPerformed(ActionEvent e) {
    dispose();
  }
}
