package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;

/**
 * This is an abstract class for the panel that will be used by the different wizards to
 * collect the data from the user.
 */
public abstract class SIIPanel extends JPanel {

  JPanel TitlePanel = new JPanel();
  JPanel WizardControlPanel = new JPanel();
  JPanel ContentPanel = new JPanel();
  JPanel DataPanel = new JPanel();
  JPanel TitlePane = new JPanel();
  JPanel Cushion = new JPanel();
  JButton Back;
  JButton Next;
  JButton Cancel;
  JButton Help;

  /**
   *  Component initialization.
   */
  void jbInit() throws Exception {

    this.setLayout(new BorderLayout());
    add(TitlePanel, BorderLayout.NORTH);
    add(ContentPanel, BorderLayout.CENTER);
    add(WizardControlPanel, BorderLayout.SOUTH);
    {
      // Create the title panel
      {
        TitlePanel.setLayout(new BorderLayout());
        TitlePanel.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/wizard.jpg"))), BorderLayout.EAST);
        // Create the title
        TitlePane.setBackground(Color.white);
        TitlePanel.add(TitlePane, BorderLayout.CENTER);
        // Calls the subclass hook during init, so a subclass's own fields may not be set yet when
        // AddTitle and AddDetail run.
        AddTitle(TitlePane);
      }
      // Create the control buttons
      {
        Back = new JButton(ObjectFactory.getString("BACK_BUTTON"));
        Back.setMnemonic('B');
        Back.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

            doBack();
          }
        });
        Next = new JButton(ObjectFactory.getString("NEXT_BUTTON"));
        Next.setMnemonic('N');
        Next.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

            doNext();
          }
        });
        Cancel = new JButton(ObjectFactory.getString("CANCEL_BUTTON"));
        Cancel.setMnemonic('C');
        Cancel.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

            doCancel();
          }
        });
        Help = new JButton(ObjectFactory.getString("HELP_BUTTON"));
        Help.setMnemonic('H');
        Help.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {

            doHelp();
          }
        });
        // Put the control buttons in a fixed size panel
        Box hbox = new Box(BoxLayout.X_AXIS);
        // The fixed struts keep the buttons inset at 100 pixels from the left and 15 from the
        // right, while the 1x4 grid gives all four buttons the same width.
        hbox.add(Box.createHorizontalStrut(100));
        JPanel ButtonPanel = new JPanel();
        ButtonPanel.setLayout(new GridLayout(1, 4));
        ButtonPanel.add(Back);
        ButtonPanel.add(Next);
        ButtonPanel.add(Cancel);
        ButtonPanel.add(Help);
        hbox.add(ButtonPanel);
        hbox.add(Box.createHorizontalStrut(15));
        // Add the control buttons to the the Wizard control panel
        WizardControlPanel.setLayout(new BorderLayout());
        WizardControlPanel.add(hbox, BorderLayout.CENTER);
      }
      // Create the content panel
      {
        ContentPanel.setLayout(new BorderLayout());
        ContentPanel.setBorder(BorderFactory.createEtchedBorder());
        // Create the cushion
        Cushion.setLayout(new BorderLayout());
        // An 80-pixel empty strip on the east side keeps the data panel away from the right edge.
        Cushion.add(Box.createHorizontalStrut(80), BorderLayout.CENTER);
        ContentPanel.add(Cushion, BorderLayout.EAST);
        // Create the detail panel
        ContentPanel.add(DataPanel, BorderLayout.CENTER);
        AddDetail(DataPanel);
      }
    }
  }

  abstract void resetParams();

  abstract void doNext();

  abstract void doBack();

  abstract void doCancel();

  abstract void doHelp();

  abstract void AddDetail(JPanel detailPanel);

  abstract void AddTitle(JPanel titlePanel);

  /**
   * Adds a component to a given panel.
   * @param panel Panel.
   * @param comp Component.
   * @param x X position.
   * @param y Y position.
   * @param w Width.
   * @param h Height.
   * @param weightx Weightx.
   * @param weighty Weighty.
   */
  void addToGridBag(JPanel panel, Component comp, int x, int y,
          int w, int h, double weightx, double weighty) {

    // Throws ClassCastException unless the panel already uses a GridBagLayout.
    GridBagLayout bag = (GridBagLayout) panel.getLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = w;
    constraints.gridheight = h;
    constraints.weightx = weightx;
    constraints.weighty = weighty;
    bag.setConstraints(comp, constraints);
    panel.add(comp);
  }

  /**
   * This function removes all devices with the given device index from the list.
   * @param dev Device list.
   * @param index Device index.
   */
  void seiveRioMember(Vector dev, int index) {

    // The index advances only when nothing is removed, because removeElementAt shifts the next
    // element into position i.
    for (int i = 0; i < dev.size();) {

      if (((DeviceClass) dev.elementAt(i)).DeviceIndex == index) {
        dev.removeElementAt(i);
        continue;
      }
      i++;
    }
  }

  void setFocus() {
    requestFocus();
  }
}
