/*
 * Builds a fixed-size settings window whose tabs edit the mail server, the e-mail address and
 * subject, the notification subject and recipient list, several event-level sliders, an event time
 * interval, the event log file and one sound file per event level. The constructor lays out every
 * tab in jbInit, which ends by calling init to fill the controls from the properties that
 * SystemSetting returns. Each stored key maps to one control, and GetSetting writes the controls
 * back under the same keys. OK sends that table and the time slider value to the Messenger and
 * closes the window; Cancel only closes it. Purging the log works on the disk at once, apart from
 * both buttons.
 */
package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import norvatec.cp.SystemSetting;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;

/**
 * Field initializers run in declaration order before the constructor body. The four level sliders
 * and the mail icon therefore exist before jbInit starts, but EventTimeSlider stays null until
 * jbInit creates it.
 */
public class NorvaTecFrame_Configuration extends JFrame
{
    /**
     * Tabs are added in the order jbInit reaches them: tray icon (only on some systems), event
     * table, event time, SMTP, e-mail, notify, event level, log, audio, popup. Tab indices
     * therefore shift with the SystemSetting flags.
     */
    JTabbedPane ContentTabbedPanel = new JTabbedPane();

    /**
     * Joins the two log radio buttons so that selecting one clears the other. jbInit adds them to
     * the group after their listeners are attached.
     */
    ButtonGroup buttonGroup1 = new ButtonGroup();
    /**
     * GetSetting reads only this button to choose between "0" and "1" for event_log_enable.
     */
    JRadioButton DisableRadioButton = new JRadioButton();
    JRadioButton EnableRadioButton = new JRadioButton();
    JButton AddAddressButton = new JButton();
    JButton RemoveAddressButton = new JButton();
    JButton BrowseLogButton = new JButton();
    JButton PurgeLogButton = new JButton();
    JButton BrowseInfoAudioButton = new JButton();
    JButton DisableInfoAudioButton = new JButton();
    JButton DisableWrngAudioButton = new JButton();
    JButton BrowseWrngAudioButton = new JButton();
    JButton DisableErrorAudioButton = new JButton();
    JButton BrowseErrorAudioButton = new JButton();
    JButton OKButton = new JButton();
    JButton CancelButton = new JButton();

    /**
     * Each border is created in jbInit before any panel uses it. The event-level info and config
     * borders are reused by the tray icon and event table panels, so those panels show the same
     * titles.
     */
    TitledBorder SMTPInfoTitledBorder, SMTPConfigTitledBorder, EmailInfoTitledBorder, EmailConfigTitledBorder,
            NotifyInfoTitledBorder, NotifySubjectTitledBorder, NotifyAddressTitledBorder, EventLevelInfoTitledBorder,
            EventLevelConfigTitledBorder, LogInfoTitledBorder, LogConfigTitledBorder, AudioInfoTitleBorder,
            AudioConfigTitleBorder, PopupInfoTitledBorder, PopupLevelConfigTitledBorder, EventTimeInfoTitledBorder,
            EventTimeConfigTitledBorder;

    JPanel SMTPPanel = new JPanel();
    JPanel EmailPanel = new JPanel();
    JPanel NotifyPanel = new JPanel();
    JPanel EventLevelPanel = new JPanel();
    JPanel LogPanel = new JPanel();
    JPanel AudioPanel = new JPanel();
    JPanel PopupLevelPanel = new JPanel();
    JPanel TrayIconLevelPanel = new JPanel();
    JPanel ETableLevelPanel = new JPanel();
    JPanel EventTimePanel = new JPanel();

    JPanel SMTPInfoPanel = new JPanel();
    JPanel SMTPConfigPanel = new JPanel();
    JPanel EmailInfoPanel = new JPanel();
    JPanel EmailConfigPanel = new JPanel();
    JPanel NotifyInfoPanel = new JPanel();
    JPanel NotifySubjectPanel = new JPanel();
    JPanel NotifyAddressPanel = new JPanel();
    JPanel EventLevelInfoPanel = new JPanel();
    JPanel EventLevelConfigPanel = new JPanel();
    JPanel AudioInfoPanel = new JPanel();
    JPanel AudioConfigPanel = new JPanel();
    JPanel LogInfoPanel = new JPanel();
    JPanel LogConfigPanel = new JPanel();
    JPanel PopupLevelConfigPanel = new JPanel();
    JPanel PopupLevelInfoPanel = new JPanel();
    JPanel TrayIconLevelInfoPanel = new JPanel();
    JPanel TrayIconLevelConfigPanel = new JPanel();
    JPanel ETableLevelInfoPanel = new JPanel();
    JPanel ETableLevelConfigPanel = new JPanel();
    JPanel EventTimeInfoPanel = new JPanel();
    JPanel EventTimeConfigPanel = new JPanel();

    /**
     * Runs after JFrame's constructor, so the content pane already exists. The cast relies on
     * Swing's default content pane being a JPanel.
     */
    JPanel contentPane = (JPanel)this.getContentPane();
    Border SMTPInfoEtchedBorder, SMTPConfigEtchedBorder, EmailInfoEtchedBorder, EmailConfigEtchedBorder,
            NotifyInfoEtchedBorder, NotifySubjectEtchedBorder, NotifyAddressEtchedBorder, EventLevelInfoEtchedBorder,
            EventLevelConfigEtchedBorder, LogInfoEtchedBorder, AudioInfoEtchedBorder, AudioConfigEtchedBorder,
            PopupInfoEtchedBorder, PopupLevelConfigEtchedBorder, LogConfigEtchedBorder, EventTimeInfoEtchedBorder,
            EventTimeConfigEtchedBorder;

    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel6 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JLabel jLabel8 = new JLabel();

    JTextField MailServerTextField = new JTextField();
    JTextField EmailAddressTextField = new JTextField();
    JTextField EmailSubjectTextField = new JTextField();
    JTextField NotifySubjectTextField = new JTextField();
    JTextField NotifyAddressTextField = new JTextField();
    /**
     * Each audio field holds either an absolute file path or the literal text "Disabled".
     * GetSetting stores whichever one is shown.
     */
    JTextField WrningAudioFileTextField = new JTextField();
    JTextField InfoAudioFileTextField = new JTextField();
    JTextField ErrorAudioFileTextField = new JTextField();
    /**
     * Together, the two log fields hold event_log_file split at its last separator: the name here
     * and the directory, with its trailing separator, in LogFilePathTextField. GetSetting and
     * PurgeLog join them again.
     */
    JTextField LogFileTextField = new JTextField();
    JTextField LogFilePathTextField = new JTextField();

    JTextPane SMTPInfo1TextPanel = new JTextPane();
    JTextPane SMTPInfo2TextPanel = new JTextPane();
    JTextPane EmailInfo1TextPanel = new JTextPane();
    JTextPane EventLevelInfo1TextPanel = new JTextPane();
    JTextPane EventLevelInfo2TextPanel = new JTextPane();
    JTextPane LogInfoTextPanel = new JTextPane();
    JTextPane PopupInfoTextPanel = new JTextPane();
    JTextPane NotifyInfoTextPanel = new JTextPane();
    JTextPane AudioInfo1TextPanel = new JTextPane();
    JTextPane AudioInfo2TextPanel = new JTextPane();
    JTextPane EventLevelInfo3TextPanel = new JTextPane();
    JTextPane TrayIconLevelInfo1TextPanel = new JTextPane();
    JTextPane TrayIconLevelInfo2TextPanel = new JTextPane();
    JTextPane ETableLevelInfo1TextPanel = new JTextPane();
    JTextPane ETableLevelInfo2TextPanel = new JTextPane();
    JTextPane EventTimeInfo1TextPanel = new JTextPane();
    JTextPane EventTimeInfo2TextPanel = new JTextPane();

    /**
     * Loaded while the fields are initialized, before the constructor's try block, so a missing
     * resource makes construction fail. Every address list cell shows this one icon through
     * AddressListCellRenderer.
     */
    ImageIcon mailIcon = new ImageIcon(getClass().getResource("/norvatec/image/mail.jpg"));

    /**
     * jbInit gives this list a DefaultListModel. init, AddAddress, RemoveAddress and GetSetting
     * all cast the model to that type.
     */
    JList AddressList = new JList();

    /**
     * Each call builds a separate slider with the same level range and level labels. jbInit later
     * sets each one vertical and adds a border.
     */
    JSlider EventLevelSlider = GetSlider();
    JSlider PopupLevelSlider = GetSlider();
    JSlider TrayIconLevelSlider = GetSlider();
    JSlider ETableLevelSlider = GetSlider();
    /**
     * Created in jbInit with its own range of 0 to 100, unlike the level sliders.
     */
    JSlider EventTimeSlider;

   public NorvaTecFrame_Configuration()
   {
       // Lets window events reach this frame's event processing even when no window listener is
       // registered.
       enableEvents(AWTEvent.WINDOW_EVENT_MASK);
       // Any exception from jbInit is only printed, so the frame can still be returned half built.
       // In that case init may not have run.
       try
       {
           jbInit();
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
   }

   /**
    * Runs in this order: borders, window properties, control setup, the tab contents and the south
    * button bar, then read-only flags on the text panes, and init last. init must come last
    * because it writes into controls that must already exist.
    */
   private void jbInit() throws Exception
    {
        contentPane.setLayout(new BorderLayout());
        // All etched borders use the same highlight and shadow colours. The titles come from
        // ObjectFactory string keys.
        SMTPInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        SMTPInfoTitledBorder = new TitledBorder(SMTPInfoEtchedBorder, ObjectFactory.getString("SMTP_INFO_GRPBOX"));
        SMTPConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        SMTPConfigTitledBorder = new TitledBorder(SMTPConfigEtchedBorder, ObjectFactory.getString("SMTP_CONFIG_GRPBOX"));
        EmailInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EmailInfoTitledBorder = new TitledBorder(EmailInfoEtchedBorder, ObjectFactory.getString("EMAIL_INFO_GRPBOX"));
        EmailConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EmailConfigTitledBorder = new TitledBorder(EmailConfigEtchedBorder, ObjectFactory.getString("EMAIL_CONFIG_GRPBOX"));
        NotifyInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        NotifyInfoTitledBorder = new TitledBorder(NotifyInfoEtchedBorder, ObjectFactory.getString("NOTIFY_INFO_GRPBOX"));
        NotifySubjectEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        NotifySubjectTitledBorder = new TitledBorder(NotifySubjectEtchedBorder, ObjectFactory.getString("NOTIFY_SUBJECT_GRPBOX"));
        NotifyAddressEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        NotifyAddressTitledBorder = new TitledBorder(NotifyAddressEtchedBorder, ObjectFactory.getString("NOTIFY_ADDRLST_GRPBOX"));
        EventLevelInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EventLevelInfoTitledBorder = new TitledBorder(EventLevelInfoEtchedBorder, ObjectFactory.getString("EVENTLVL_INFO_GRPBOX"));
        EventLevelConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EventLevelConfigTitledBorder = new TitledBorder(EventLevelConfigEtchedBorder, ObjectFactory.getString("EVENTLVL_CONFIG_GRPBOX"));
        LogInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        LogInfoTitledBorder = new TitledBorder(LogInfoEtchedBorder, ObjectFactory.getString("LOGFILE_INFO_GRPBOX"));
        LogConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        LogConfigTitledBorder = new TitledBorder(LogConfigEtchedBorder, ObjectFactory.getString("LOGFILE_CONFIG_GRPBOX"));
        AudioInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        AudioInfoTitleBorder = new TitledBorder(AudioInfoEtchedBorder, ObjectFactory.getString("AUDIO_INFO_GRPBOX"));
        AudioConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        AudioConfigTitleBorder = new TitledBorder(AudioConfigEtchedBorder, ObjectFactory.getString("AUDIO_CONFIG_GRPBOX"));
        PopupInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        PopupInfoTitledBorder = new TitledBorder(PopupInfoEtchedBorder, ObjectFactory.getString("POPUP_INFO_GRPBOX"));
        PopupLevelConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        PopupLevelConfigTitledBorder = new TitledBorder(PopupLevelConfigEtchedBorder, ObjectFactory.getString("POPUP_CONFIG_GRPBOX"));
        EventTimeInfoEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EventTimeInfoTitledBorder = new TitledBorder(EventTimeInfoEtchedBorder, ObjectFactory.getString("EVENT_TIMEINFO_GRPBOX"));
        EventTimeConfigEtchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
        EventTimeConfigTitledBorder = new TitledBorder(EventTimeConfigEtchedBorder, ObjectFactory.getString("EVENT_TIME_CONFIG_GRPBOX"));

        setIconImage((new ImageIcon(getClass().getResource("/norvatec/image/NorvaTec.gif"))).getImage());
        // The window is fixed at 400 by 500. The SMTP and e-mail tabs place their children by
        // absolute pixel bounds chosen for this size.
        this.setResizable(false);
        this.setSize(new Dimension(400, 500));
        this.setTitle(ObjectFactory.getString("CONFIG_WINDOW_TITLE"));


        OKButton.setText(ObjectFactory.getString("OKBUTTON"));
        OKButton.addActionListener(new ActionListener()
                                   {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                           OKButton_actionPerformed(e);
                                       }
                                   });
        CancelButton.setText(ObjectFactory.getString("CANCELBUTTON"));
        CancelButton.addActionListener(new ActionListener()
                                       {
                                           public void actionPerformed(ActionEvent e)
                                           {
                                               CancelButton_actionPerformed(e);
                                           }
                                       });

        // With a null layout, the SMTP and e-mail tabs position children only by the setBounds
        // calls below. The null layout set on EventLevelPanel is replaced by a BorderLayout later
        // in this method.
        SMTPPanel.setLayout(null);
        EmailPanel.setLayout(null);
        EventLevelPanel.setLayout(null);

        SMTPInfoPanel.setBorder(SMTPInfoTitledBorder);
        SMTPInfoPanel.setBounds(new Rectangle(12, 15, 342, 115));
        SMTPInfoPanel.setLayout(null);
        SMTPConfigPanel.setBorder(SMTPConfigTitledBorder);
        SMTPConfigPanel.setBounds(new Rectangle(15, 147, 338, 116));
        SMTPConfigPanel.setLayout(null);
        SMTPInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        SMTPInfo1TextPanel.setBounds(new Rectangle(9, 15, 325, 60));
        SMTPInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        SMTPInfo1TextPanel.setText(ObjectFactory.getString("SMTP_INFO_COMMENT_TEXT"));
        SMTPInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        SMTPInfo2TextPanel.setBounds(new Rectangle(71, 77, 197, 25));
        SMTPInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        SMTPInfo2TextPanel.setText(ObjectFactory.getString("SMTP_EXAMPLE_TEXT"));
        jLabel1.setText(ObjectFactory.getString("SMTP_SERVER_LABEL_TITLE"));
        jLabel1.setBounds(new Rectangle(9, 32, 87, 25));
        MailServerTextField.setFont(new Font("Dialog", Font.PLAIN, 12));
        // init replaces this text with smtp_server, or with an empty string when that key is
        // missing. The same applies to the subject texts set below.
        MailServerTextField.setText("SMTP.company.domain");
        MailServerTextField.setBounds(new Rectangle(98, 33, 226, 24));
        EmailInfoPanel.setBorder(EmailInfoTitledBorder);
        EmailInfoPanel.setBounds(new Rectangle(11, 17, 344, 102));
        EmailInfoPanel.setLayout(null);
        EmailConfigPanel.setBorder(EmailConfigTitledBorder);
        EmailConfigPanel.setBounds(new Rectangle(16, 138, 339, 122));
        EmailConfigPanel.setLayout(null);
        EmailInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EmailInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EmailInfo1TextPanel.setBounds(new Rectangle(7, 16, 331, 64));
        EmailInfo1TextPanel.setText(ObjectFactory.getString("EMAIL_INFO_COMMENT_TEXT"));
        jLabel2.setText(ObjectFactory.getString("EMAIL_ADDRESS_LABEL_TITLE"));
        jLabel2.setBounds(new Rectangle(11, 26, 96, 27));
        jLabel3.setText(ObjectFactory.getString("EMAIL_SUBJECT_LABEL_TITLE"));
        jLabel3.setBounds(new Rectangle(12, 63, 97, 32));
        EmailAddressTextField.setBounds(new Rectangle(104, 23, 224, 27));
        EmailSubjectTextField.setText("Medley - Configuration information from");
        EmailSubjectTextField.setBounds(new Rectangle(104, 67, 224, 26));

        NotifyInfoPanel.setBorder(NotifyInfoTitledBorder);
        NotifySubjectPanel.setBorder(NotifySubjectTitledBorder);
        NotifyAddressPanel.setBorder(NotifyAddressTitledBorder);
        NotifyInfoTextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        NotifyInfoTextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        NotifyInfoTextPanel.setText(ObjectFactory.getString("NOTIFY_INFO_COMMENT_TEXT"));
        NotifySubjectTextField.setText("Medley - Event from system CMD.");
        AddressList.setBorder(BorderFactory.createEtchedBorder());
        AddressList.setModel(new DefaultListModel());
        // The renderer is static, so it receives the frame in order to reach mailIcon.
        AddressList.setCellRenderer(new AddressListCellRenderer(this));

        AddAddressButton.setText(ObjectFactory.getString("NOTIFY_ADDR_ADD_BUTTON"));
        AddAddressButton.addActionListener(new ActionListener()
                                           {
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   AddAddress();
                                               }
                                           });
        RemoveAddressButton.setText(ObjectFactory.getString("NOTIFY_ADDR_REMOVE_BUTTON"));
        RemoveAddressButton.addActionListener(new ActionListener()
                                              {
                                                  public void actionPerformed(ActionEvent e)
                                                  {
                                                      RemoveAddress();
                                                  }
                                              });

        EventLevelInfoPanel.setBorder(EventLevelInfoTitledBorder);
        EventLevelConfigPanel.setBorder(EventLevelConfigTitledBorder);
        EventLevelInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EventLevelInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EventLevelInfo1TextPanel.setText(ObjectFactory.getString("EVENTLVL_INFO_COMMENT_TEXT"));
        EventLevelInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EventLevelInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EventLevelInfo2TextPanel.setText(ObjectFactory.getString("EVENTLVL_CONFIG_SLIDER_COMMENT"));
        EventLevelSlider.setOrientation(SwingConstants.VERTICAL);
        EventLevelSlider.setBorder(BorderFactory.createEtchedBorder());

        // Uses the same comment key as EventLevelInfo2TextPanel. This pane is placed beside the
        // popup slider, not on the event level tab.
        EventLevelInfo3TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EventLevelInfo3TextPanel.setToolTipText("");
        EventLevelInfo3TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EventLevelInfo3TextPanel.setText(ObjectFactory.getString("EVENTLVL_CONFIG_SLIDER_COMMENT"));
        TrayIconLevelInfoPanel.setBorder(EventLevelInfoTitledBorder);
        TrayIconLevelConfigPanel.setBorder(EventLevelConfigTitledBorder);
        TrayIconLevelInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        TrayIconLevelInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        TrayIconLevelInfo1TextPanel.setText(ObjectFactory.getString("TRAYICON_EVTCOMMENT_TEXT"));
        TrayIconLevelInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        TrayIconLevelInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        TrayIconLevelInfo2TextPanel.setText(ObjectFactory.getString("TRAYICON_SLIDER_COMMENT_TEXT"));
        TrayIconLevelSlider.setOrientation(SwingConstants.VERTICAL);
        TrayIconLevelSlider.setBorder(BorderFactory.createEtchedBorder());

        // The tray icon tab is built whenever the system is not Win98, but it is added only when
        // the system is also not Linux. On Win98 the tray slider is never placed in the window,
        // yet init still sets it and GetSetting still reports its value.
        if(!SystemSetting.IsWin98)
        {
            Box vbox12 = new Box(BoxLayout.Y_AXIS);
            vbox12.add(Box.createVerticalStrut(15));

            TrayIconLevelInfoPanel.add(TrayIconLevelInfo1TextPanel);
    	    vbox12.add(TrayIconLevelInfoPanel);

    	    vbox12.add(Box.createVerticalStrut(15));
    	    vbox12.add(TrayIconLevelPanel);
            TrayIconLevelPanel.setLayout(new BorderLayout());
            TrayIconLevelPanel.add(TrayIconLevelConfigPanel, BorderLayout.CENTER);
            TrayIconLevelConfigPanel.setLayout(new GridLayout(1, 2));
            TrayIconLevelConfigPanel.add(TrayIconLevelSlider);
            TrayIconLevelConfigPanel.add(TrayIconLevelInfo2TextPanel);
            vbox12.add(Box.createVerticalStrut(100));
            if(! SystemSetting.LinuxOS)
    	        ContentTabbedPanel.addTab(ObjectFactory.getString("TRAYICON_TAB_TITLE"), vbox12);
        }


        // This tab is always added. It comes first when the tray icon tab is skipped and second
        // otherwise.
        ETableLevelInfoPanel.setBorder(EventLevelInfoTitledBorder);
        ETableLevelConfigPanel.setBorder(EventLevelConfigTitledBorder);
        ETableLevelInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        ETableLevelInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        ETableLevelInfo1TextPanel.setText(ObjectFactory.getString("EVENT_TABLE_EVTLVL_COMMENT_TEXT"));
        ETableLevelInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        ETableLevelInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        ETableLevelInfo2TextPanel.setText(ObjectFactory.getString("EVENT_TABLE_EVTCONFIG_SLIDER_COMMENT_TEXT"));
        ETableLevelSlider.setOrientation(SwingConstants.VERTICAL);
        ETableLevelSlider.setBorder(BorderFactory.createEtchedBorder());
        Box vbox13 = new Box(BoxLayout.Y_AXIS);
        vbox13.add(Box.createVerticalStrut(15));
        ETableLevelInfoPanel.add(ETableLevelInfo1TextPanel);
        vbox13.add(ETableLevelInfoPanel);
        vbox13.add(Box.createVerticalStrut(15));
        vbox13.add(ETableLevelPanel);
        ETableLevelPanel.setLayout(new BorderLayout());
        ETableLevelPanel.add(ETableLevelConfigPanel, BorderLayout.CENTER);
        ETableLevelConfigPanel.setLayout(new GridLayout(1, 2));
        ETableLevelConfigPanel.add(ETableLevelSlider);
        ETableLevelConfigPanel.add(ETableLevelInfo2TextPanel);
        vbox13.add(Box.createVerticalStrut(100));
    	ContentTabbedPanel.addTab(ObjectFactory.getString("EVENT_TABLE_TAB_TITLE"), vbox13);

        EventTimeInfoPanel.setBorder(EventTimeInfoTitledBorder);
        EventTimeConfigPanel.setBorder(EventTimeConfigTitledBorder);
        EventTimeInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EventTimeInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EventTimeInfo1TextPanel.setText(ObjectFactory.getString("EVENT_TIME_INFO_COMMENT_TEXT"));
        EventTimeInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        EventTimeInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        EventTimeInfo2TextPanel.setText(ObjectFactory.getString("EVENT_TIME_CONFIG_COMMENT_TEXT"));
        // The time interval runs from 0 to 100 and starts at 5, with a labelled major tick every
        // 5. Snapping to ticks affects dragging. init then overwrites the starting value.
        EventTimeSlider = new JSlider(SwingConstants.HORIZONTAL, 0, 100, 5);
        EventTimeSlider.setPaintTicks(true);
        EventTimeSlider.setMajorTickSpacing(5);
        EventTimeSlider.setPaintLabels(true);
        EventTimeSlider.setSnapToTicks(true);
        EventTimeSlider.setOrientation(SwingConstants.HORIZONTAL);
        Box vbox14 = new Box(BoxLayout.Y_AXIS);
        vbox14.add(Box.createVerticalStrut(15));

        EventTimeInfoPanel.setLayout(new BorderLayout());
        EventTimeInfoPanel.add(EventTimeInfo1TextPanel, BorderLayout.CENTER);
        vbox14.add(EventTimeInfoPanel);

        vbox14.add(Box.createVerticalStrut(15));
        vbox14.add(EventTimePanel);
        EventTimePanel.setLayout(new BorderLayout());
        EventTimePanel.add(EventTimeConfigPanel, BorderLayout.CENTER);
        EventTimeConfigPanel.setLayout(new BorderLayout());
        EventTimeConfigPanel.add(EventTimeInfo2TextPanel, BorderLayout.NORTH);
        EventTimeConfigPanel.add(EventTimeSlider, BorderLayout.CENTER);
        vbox14.add(Box.createVerticalStrut(100));
        ContentTabbedPanel.addTab(ObjectFactory.getString("EVENT_TIME_TAB_TITLE"), vbox14);


        LogInfoPanel.setBorder(LogInfoTitledBorder);
        LogConfigPanel.setBorder(LogConfigTitledBorder);
        LogInfoTextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        LogInfoTextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        LogInfoTextPanel.setText(ObjectFactory.getString("LOGFILE_INFO_COMMENT_TEXT"));
        DisableRadioButton.setText(ObjectFactory.getString("LOGFILE_CONFIG_DISABLE_RADIOBOX"));
        // Disabling the log only greys out the log controls. Their text stays, so GetSetting still
        // writes the joined path under event_logfile.
        DisableRadioButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        LogFilePathTextField.setEnabled(false);
                        LogFileTextField.setEnabled(false);
                        PurgeLogButton.setEnabled(false);
                        BrowseLogButton.setEnabled(false);
                    }
                });

        // This is only the starting state. init selects one of the two radio buttons, and enables
        // or disables the controls to match, from event_log_enable.
        EnableRadioButton.setSelected(true);
        EnableRadioButton.setText(ObjectFactory.getString("LOGFILE_CONFIG_ENABLE_RADIOBOX"));
        EnableRadioButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        LogFilePathTextField.setEnabled(true);
                        LogFileTextField.setEnabled(true);
                        PurgeLogButton.setEnabled(true);
                        BrowseLogButton.setEnabled(true);
                    }
                });

        jLabel4.setText(ObjectFactory.getString("LOGFILE_CONFIG_FILE_LABEL_TITLE"));
        jLabel5.setText(ObjectFactory.getString("LOGFILE_CONFIG_PATH_LABEL_TITLE"));
        LogFileTextField.setFont(new Font("Dialog", Font.PLAIN, 12));
        // Both log fields are read-only, so their text changes only through BrowseLog or init.
        LogFileTextField.setEditable(false);
        LogFileTextField.setText("");
        LogFilePathTextField.setFont(new Font("Dialog", Font.PLAIN, 12));
        LogFilePathTextField.setEditable(false);
        LogFilePathTextField.setText("");
        BrowseLogButton.setToolTipText("");
        BrowseLogButton.setText(ObjectFactory.getString("LOGFILE_CONFIG_BROWSE_BUTTON"));
        BrowseLogButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        BrowseLog();
                    }
                });
        PurgeLogButton.setToolTipText("");
        PurgeLogButton.setText(ObjectFactory.getString("LOGFILE_CONFIG_PURGE_BUTTON"));
        PurgeLogButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        PurgeLog();
                    }
                });

        AudioInfoPanel.setBorder(AudioInfoTitleBorder);
        AudioInfo1TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        AudioInfo1TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        AudioInfo1TextPanel.setText(ObjectFactory.getString("AUDIO_INFO_COMMENT_TEXT"));
        AudioConfigPanel.setBorder(AudioConfigTitleBorder);
        AudioInfo2TextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        AudioInfo2TextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        AudioInfo2TextPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        AudioInfo2TextPanel.setText(ObjectFactory.getString("AUDIO_CONFIG_COMMENT_TEXT"));
        jLabel6.setText(ObjectFactory.getString("AUDIO_INFOEVT_LABEL_TITLE"));
        jLabel7.setText(ObjectFactory.getString("AUDIO_WRNGEVT_LABEL_TITLE"));
        jLabel8.setText(ObjectFactory.getString("AUDIO_ERREVT_LABEL_TITLE"));
        // The audio fields are read-only. Their text changes only through the Browse and Disable
        // buttons for each level, or through init.
        InfoAudioFileTextField.setEditable(false);
        InfoAudioFileTextField.setText("");
        WrningAudioFileTextField.setEditable(false);
        WrningAudioFileTextField.setText("");
        ErrorAudioFileTextField.setEditable(false);
        ErrorAudioFileTextField.setText("");
        BrowseInfoAudioButton.setText(ObjectFactory.getString("AUDIO_BROWSE_BUTTON"));
        BrowseInfoAudioButton.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        BrowseInfoAudio();
                                                    }
                                                });
        DisableInfoAudioButton.setText(ObjectFactory.getString("AUDIO_DISABLE_BUTTON"));
        DisableInfoAudioButton.addActionListener(new ActionListener()
                                                 {
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                         DisableInfoAudio();
                                                     }
                                                 });
        DisableWrngAudioButton.setText(ObjectFactory.getString("AUDIO_DISABLE_BUTTON"));
        DisableWrngAudioButton.addActionListener(new ActionListener()
                                                 {
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                             DisableWrngAudio();
                                                     }
                                                 });
        BrowseWrngAudioButton.setText(ObjectFactory.getString("AUDIO_BROWSE_BUTTON"));
        BrowseWrngAudioButton.addActionListener(new ActionListener()
                                                {
                                                    public void actionPerformed(ActionEvent e)
                                                    {
                                                        BrowseWrngAudio();
                                                    }
                                                });
        DisableErrorAudioButton.setText(ObjectFactory.getString("AUDIO_DISABLE_BUTTON"));
        DisableErrorAudioButton.addActionListener(new ActionListener()
                                                  {
                                                      public void actionPerformed(ActionEvent e)
                                                      {
                                                              DisableErrorAudio();
                                                      }
                                                  });
        BrowseErrorAudioButton.setText(ObjectFactory.getString("AUDIO_BROWSE_BUTTON"));
        BrowseErrorAudioButton.addActionListener(new ActionListener()
                                                 {
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                             BrowseErrorAudio();
                                                     }
                                                 });
        PopupLevelInfoPanel.setBorder(PopupInfoTitledBorder);
        PopupLevelInfoPanel.setLayout(new BorderLayout());
        PopupLevelConfigPanel.setBorder(PopupLevelConfigTitledBorder);
        PopupLevelConfigPanel.setLayout(new BorderLayout());
        PopupInfoTextPanel.setBackground(UIManager.getColor("CheckBox.background"));
        PopupInfoTextPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
        PopupInfoTextPanel.setText(ObjectFactory.getString("POPUP_INFO_COMMENT_TEXT"));
        PopupLevelSlider.setOrientation(SwingConstants.VERTICAL);
        PopupLevelSlider.setBorder(BorderFactory.createEtchedBorder());

        //add lower panel
        contentPane.add(ContentTabbedPanel, BorderLayout.CENTER);
        JPanel ControlPanel = new JPanel();
        ControlPanel.setLayout(new GridLayout(1, 2));
        ControlPanel.add(OKButton);
        ControlPanel.add(CancelButton);

        // The 15-pixel strut adds a gap above the buttons. The 200-pixel horizontal strut,
        // followed by glue, pushes the two buttons toward the right.
        Box vbox1 = new Box(BoxLayout.Y_AXIS);
        Box hbox1 = new Box(BoxLayout.X_AXIS);

        vbox1.add(Box.createVerticalStrut(15));
        vbox1.add(hbox1);

        hbox1.add(Box.createHorizontalStrut(200));
        hbox1.add(Box.createHorizontalGlue());
        hbox1.add(ControlPanel);
        hbox1.add(Box.createHorizontalGlue());

        contentPane.add(vbox1, BorderLayout.SOUTH);

        //add SMTP config tabbed panel
        ContentTabbedPanel.addTab(ObjectFactory.getString("SMTP_TAB_TITLE"), SMTPPanel);
        SMTPPanel.add(SMTPConfigPanel);
        SMTPConfigPanel.add(jLabel1);
        SMTPConfigPanel.add(MailServerTextField);
        SMTPPanel.add(SMTPInfoPanel);
        SMTPInfoPanel.add(SMTPInfo1TextPanel);
        SMTPInfoPanel.add(SMTPInfo2TextPanel);

        //add Email config tabbed panel
        ContentTabbedPanel.addTab(ObjectFactory.getString("EMAIL_TAB_TITLE"),
                                  EmailPanel);
        EmailPanel.add(EmailInfoPanel);
        EmailInfoPanel.add(EmailInfo1TextPanel);
        EmailPanel.add(EmailConfigPanel);
        EmailConfigPanel.add(EmailAddressTextField);
        EmailConfigPanel.add(jLabel2);
        EmailConfigPanel.add(jLabel3);
        EmailConfigPanel.add(EmailSubjectTextField);

        //add notify config tabbed panel
        NotifyPanel.setLayout(new BorderLayout());
        Box vbox7 = new Box(BoxLayout.Y_AXIS);
        vbox7.add(Box.createVerticalStrut(15));
        vbox7.add(NotifyInfoPanel);
        NotifyInfoPanel.setLayout(new BorderLayout());
        NotifyInfoPanel.add(NotifyInfoTextPanel, BorderLayout.CENTER);

        vbox7.add(Box.createVerticalStrut(15));
        vbox7.add(NotifySubjectPanel);
        // The struts of 15 and 75 pixels give the subject field fixed margins on its left and
        // right.
        Box hbox2 = new Box(BoxLayout.X_AXIS);
        hbox2.add(Box.createHorizontalStrut(15));
        hbox2.add(NotifySubjectTextField);
        hbox2.add(Box.createHorizontalStrut(75));
        NotifySubjectPanel.setLayout(new BorderLayout());
        NotifySubjectPanel.add(hbox2, BorderLayout.CENTER);

        vbox7.add(Box.createVerticalStrut(15));
        Box vbox10 = new Box(BoxLayout.Y_AXIS);
        vbox10.add(Box.createVerticalStrut(3));
        vbox10.add(NotifyAddressTextField);
        vbox10.add(Box.createVerticalStrut(3));
        // Inside the address group, the entry field sits above the list, and 15-pixel struts pad
        // both sides.
        JPanel aPanel = new JPanel();
        Box aBox = new Box(BoxLayout.X_AXIS);
        aPanel.setLayout(new BorderLayout());

        aPanel.add(vbox10, BorderLayout.NORTH);
        aPanel.add(AddressList, BorderLayout.CENTER);
        aPanel.add(Box.createHorizontalStrut(15), BorderLayout.SOUTH);
        aBox.add(Box.createHorizontalStrut(15));
        aBox.add(aPanel);
        aBox.add(Box.createHorizontalStrut(15));

        // The Add and Remove buttons get equal height in a two-row grid. The 100-pixel strut under
        // them keeps them near the top of the group's east side.
        Box vbox9 = new Box(BoxLayout.Y_AXIS);
        JPanel adrPanel = new JPanel();
        adrPanel.setLayout(new GridLayout(2, 1));
        adrPanel.add(AddAddressButton);
        adrPanel.add(RemoveAddressButton);
        vbox9.add(adrPanel);
        vbox9.add(Box.createVerticalStrut(100));

        NotifyAddressPanel.setLayout(new BorderLayout());
        NotifyAddressPanel.add(aBox, BorderLayout.CENTER);
        NotifyAddressPanel.add(vbox9, BorderLayout.EAST);
        vbox7.add(NotifyAddressPanel);
        NotifyPanel.add(vbox7, BorderLayout.CENTER);

        ContentTabbedPanel.addTab(ObjectFactory.getString("NOTIFY_TAB_TITLE"),
                                  NotifyPanel);

        //add event level config tabbed panel
        Box vbox4 = new Box(BoxLayout.Y_AXIS);
        vbox4.add(Box.createVerticalStrut(15));
        EventLevelInfoPanel.add(EventLevelInfo1TextPanel);
        vbox4.add(EventLevelInfoPanel);
        vbox4.add(Box.createVerticalStrut(15));
        vbox4.add(EventLevelPanel);
        EventLevelPanel.setLayout(new BorderLayout());
        EventLevelPanel.add(EventLevelConfigPanel, BorderLayout.CENTER);
        EventLevelConfigPanel.setLayout(new GridLayout(1, 2));
        EventLevelConfigPanel.add(EventLevelSlider);
        EventLevelConfigPanel.add(EventLevelInfo2TextPanel);
        vbox4.add(Box.createVerticalStrut(100));
        ContentTabbedPanel.addTab(ObjectFactory.getString("EVENTLVL_TAB_TITLE"),
                                  vbox4);

        //add Logfile config tabbed panle
        Box vbox5 = new Box(BoxLayout.Y_AXIS);
        vbox5.add(Box.createVerticalStrut(15));
        LogInfoPanel.setLayout(new BorderLayout());
        LogInfoPanel.add(LogInfoTextPanel, BorderLayout.NORTH);
        vbox5.add(LogInfoPanel);

        vbox5.add(Box.createVerticalStrut(15));
        buttonGroup1.add(DisableRadioButton);
        buttonGroup1.add(EnableRadioButton);

        // Rows of the log config grid: row 0 holds an empty label as a spacer, rows 1 and 2 hold
        // the radio buttons, and rows 3 and 4 hold the path and file block. Every cell gets weight
        // 1, so the rows share extra height evenly.
        LogConfigPanel.setLayout(new GridBagLayout());
        addToGridBag(LogConfigPanel, new JLabel(""), 0, 0, GridBagConstraints.REMAINDER, 1, 1d, 1d);
        addToGridBag(LogConfigPanel, DisableRadioButton, 0, 1, GridBagConstraints.REMAINDER, 1, 1d, 1d);
        addToGridBag(LogConfigPanel, EnableRadioButton, 0, 2, GridBagConstraints.REMAINDER, 1, 1d, 1d);

        // The labels, fields and buttons sit in three two-row columns, so each row pairs up: the
        // path label, path field and Browse in the first row, and the file label, file field and
        // Purge in the second.
        JPanel Bottom = new JPanel();
        Bottom.setLayout(new BorderLayout());
        JPanel BottomLeft = new JPanel();
        JPanel BottomCenter = new JPanel();
        JPanel BottomRight = new JPanel();

        BottomLeft.setLayout(new GridLayout(2, 1));
        BottomLeft.add(jLabel5);
        BottomLeft.add(jLabel4);
        BottomCenter.setLayout(new GridLayout(2, 1));
        BottomCenter.add(LogFilePathTextField);
        BottomCenter.add(LogFileTextField);
        BottomRight.setLayout(new GridLayout(2, 1));
        BottomRight.add(BrowseLogButton);
        BottomRight.add(PurgeLogButton);

        Bottom.add(BottomLeft, BorderLayout.WEST);
        Bottom.add(BottomCenter, BorderLayout.CENTER);
        Bottom.add(BottomRight, BorderLayout.EAST);

        addToGridBag(LogConfigPanel, Bottom, 0, 3, GridBagConstraints.REMAINDER, 2, 1d, 1d);

        vbox5.add(LogConfigPanel);
        vbox5.add(Box.createVerticalStrut(100));
        ContentTabbedPanel.addTab(ObjectFactory.getString("LOGFILE_TAB_TITLE"),
                                  vbox5);

        //add audio config tabbed panle
        AudioPanel.setLayout(new BorderLayout());
        AudioPanel.add(AudioInfoPanel, BorderLayout.NORTH);
        Box vbox6 = new Box(BoxLayout.Y_AXIS);
        vbox6.add(Box.createVerticalStrut(15));
        vbox6.add(AudioConfigPanel);
        vbox6.add(Box.createVerticalStrut(100));
        AudioPanel.add(vbox6, BorderLayout.CENTER);

        AudioInfoPanel.setLayout(new BorderLayout());
        AudioInfoPanel.add(AudioInfo1TextPanel, BorderLayout.CENTER);
        AudioConfigPanel.setLayout(new GridBagLayout());
        // These five empty panels fill columns 0 to 4 of row 0, each with weight 1, so those
        // columns take equal width. The file fields below span columns 0 to 3, Browse sits in
        // column 4 and Disable in column 5.
        addToGridBag(AudioConfigPanel, new JPanel(), 0, 0, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, new JPanel(), 1, 0, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, new JPanel(), 2, 0, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, new JPanel(), 3, 0, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, new JPanel(), 4, 0, 1, 1, 1d, 1d);
        // The explanation spans every column over rows 1 and 2. Each level then uses two rows: its
        // label, then its field, Browse and Disable.
        addToGridBag(AudioConfigPanel, AudioInfo2TextPanel, 0, 1, GridBagConstraints.REMAINDER, 2, 1d, 1d);
        addToGridBag(AudioConfigPanel, jLabel6, 0, 3, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, BrowseInfoAudioButton, 4, 4, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, DisableInfoAudioButton, 5, 4, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, InfoAudioFileTextField, 0, 4, 4, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, jLabel7, 0, 5, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, WrningAudioFileTextField, 0, 6, 4, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, BrowseWrngAudioButton, 4, 6, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, DisableWrngAudioButton, 5, 6, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, jLabel8, 0, 7, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, ErrorAudioFileTextField, 0, 8, 4, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, BrowseErrorAudioButton, 4, 8, 1, 1, 1d, 1d);
        addToGridBag(AudioConfigPanel, DisableErrorAudioButton, 5, 8, 1, 1, 1d, 1d);

        // The audio tab is wrapped in a vertical box only to add a 15-pixel gap above it, like the
        // other tabs.
        Box vbox3 = new Box(BoxLayout.Y_AXIS);
        vbox3.add(Box.createVerticalStrut(15));
        vbox3.add(AudioPanel);
        ContentTabbedPanel.addTab(ObjectFactory.getString("AUDIO_TAB_TITLE"), vbox3);

        // The tab is added before its layout and children are set. Swing lays out the panel only
        // when it is shown, so this order still works.
        ContentTabbedPanel.addTab(ObjectFactory.getString("POPUP_TAB_TITLE"), PopupLevelPanel);
        PopupLevelPanel.setLayout(new BorderLayout());
        PopupLevelInfoPanel.add(PopupInfoTextPanel, BorderLayout.CENTER);
        PopupLevelConfigPanel.setLayout(new GridLayout(1, 2));
        PopupLevelConfigPanel.add(PopupLevelSlider);
        PopupLevelConfigPanel.add(EventLevelInfo3TextPanel);

        Box vbox2 = new Box(BoxLayout.Y_AXIS);
        vbox2.add(Box.createVerticalStrut(15));
        vbox2.add(PopupLevelInfoPanel);
        vbox2.add(Box.createVerticalStrut(15));
        vbox2.add(PopupLevelConfigPanel);
        vbox2.add(Box.createVerticalStrut(100));
        PopupLevelPanel.add(vbox2, BorderLayout.CENTER);

        // These text panes serve as multi-line captions. Making them read-only stops users from
        // editing the help text.
        SMTPInfo1TextPanel.setEditable(false);
        SMTPInfo2TextPanel.setEditable(false);
        EmailInfo1TextPanel.setEditable(false);
        EventLevelInfo1TextPanel.setEditable(false);
        EventLevelInfo2TextPanel.setEditable(false);
        LogInfoTextPanel.setEditable(false);
        PopupInfoTextPanel.setEditable(false);
        NotifyInfoTextPanel.setEditable(false);
        AudioInfo1TextPanel.setEditable(false);
        AudioInfo2TextPanel.setEditable(false);
        EventLevelInfo3TextPanel.setEditable(false);
        TrayIconLevelInfo1TextPanel.setEditable(false);
        TrayIconLevelInfo2TextPanel.setEditable(false);

        ETableLevelInfo1TextPanel.setEditable(false);
        ETableLevelInfo2TextPanel.setEditable(false);

        EventTimeInfo1TextPanel.setEditable(false);
        EventTimeInfo2TextPanel.setEditable(false);

        init();
    }

    /**
     * Places a component in a panel that already uses GridBagLayout, so the cast fails for any
     * other layout.
     */
    private void addToGridBag(JPanel panel, Component comp, int x, int y, int w, int h, double weightx, double weighty)
    {
        // The cast throws ClassCastException unless the caller set a GridBagLayout first, as
        // jbInit does for the log and audio config panels.
        GridBagLayout bag = (GridBagLayout)panel.getLayout();
        // A fresh constraints object is built on each call. GridBagLayout stores its own copy in
        // setConstraints, so no state carries over between components.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = w;
        constraints.gridheight = h;
        constraints.weightx = weightx;
        constraints.weighty = weighty;
        bag.setConstraints(comp, constraints);
        // The add passes no constraints, so the layout uses the ones stored just above.
        panel.add(comp);
    }

    /**
     * Copies each stored setting into its control. Every missing key falls back to a default, so a
     * first run with empty properties still fills every control.
     */
    private void init()
    {
        int k;
        // Only read here. Nothing in this class writes the Properties back. Saving goes through
        // the Messenger in OKButton_actionPerformed.
        Properties Prop = SystemSetting.GetSystemSetting();

        MailServerTextField.setText(Prop.getProperty("smtp_server", ""));
        EmailAddressTextField.setText(Prop.getProperty("email_address", ""));
        EmailSubjectTextField.setText(Prop.getProperty("email_subject", ""));
        NotifySubjectTextField.setText(Prop.getProperty("notify_subject", ""));
        // The field first shows the stored text. An empty value, or "disabled" in any letter case,
        // is then shown as "Disabled" with the field greyed out. For example, "DISABLED"
        // lowercases to "disabled" and is shown that way. This matches the text the Disable
        // buttons write, so the value survives a save and reload.
        String file = Prop.getProperty("info_notify_audio_file", "");
        InfoAudioFileTextField.setText(file);
        if(file.length() == 0 || file.toLowerCase().equals("disabled"))
        {
            InfoAudioFileTextField.setText("Disabled");
            InfoAudioFileTextField.setEnabled(false);
        }
        file = Prop.getProperty("warning_notify_audio_file", "");
        WrningAudioFileTextField.setText(file);
        if(file.length() == 0 || file.toLowerCase().equals("disabled"))
        {
            WrningAudioFileTextField.setText("Disabled");
            WrningAudioFileTextField.setEnabled(false);
        }
        file = Prop.getProperty("error_notify_audio_file", "");
        ErrorAudioFileTextField.setText(file);
        if(file.length() == 0 || file.toLowerCase().equals("disabled"))
        {
            ErrorAudioFileTextField.setText("Disabled");
            ErrorAudioFileTextField.setEnabled(false);
        }
        String log = Prop.getProperty("event_logfile", "");
        // The value is split at its last separator. For example, "/var/log/app.log" gives k = 8,
        // so the path field gets "/var/log/" and the file field gets "app.log". With no separator,
        // k is -1, so the path field is empty and the whole value goes to the file field.
        k = log.lastIndexOf(System.getProperties().getProperty("file.separator"));
        LogFileTextField.setText(log.substring(k + 1, log.length()));
        LogFilePathTextField.setText(log.substring(0, k + 1));
        // A non-numeric "event_log_enable" selects Disable, as for the levels below. Any nonzero
        // value selects Enable.
        try
        {
            k = Integer.parseInt(Prop.getProperty("event_log_enable", "0"));
        }
        catch (NumberFormatException ne1)
        {
            k = 0;
        }
        // Zero selects Disable and greys out the path, name, Browse and Purge controls, just as
        // the radio button listeners do.
        if(k == 0)
        {
            DisableRadioButton.setSelected(true);
            EnableRadioButton.setSelected(false);
            LogFilePathTextField.setEnabled(false);
            LogFileTextField.setEnabled(false);
            BrowseLogButton.setEnabled(false);
            PurgeLogButton.setEnabled(false);
        }
        else
        {
            DisableRadioButton.setSelected(false);
            EnableRadioButton.setSelected(true);
            LogFilePathTextField.setEnabled(true);
            LogFileTextField.setEnabled(true);
            BrowseLogButton.setEnabled(true);
            PurgeLogButton.setEnabled(true);
        }

        try
        {
            // A missing or non-numeric level becomes 0. The slider's model keeps any value inside
            // the range set by GetSlider, so out-of-range numbers are clamped.
            k = Integer.parseInt(Prop.getProperty("notify_event_level", "0"));
        }
        catch (NumberFormatException ne1)
        {
            k = 0;
        }
        EventLevelSlider.setValue(k);
        try
        {
            k = Integer.parseInt(Prop.getProperty("popup_event_level", "0"));
        }
        catch (NumberFormatException ne1)
        {
            k = 0;
        }
        PopupLevelSlider.setValue(k);
        try
        {
            k = Integer.parseInt(Prop.getProperty("trayicon_event_level", "0"));
        }
        catch (NumberFormatException ne1)
        {
            k = 0;
        }
        TrayIconLevelSlider.setValue(k);
        try
        {
            k = Integer.parseInt(Prop.getProperty("event_table_level", "0"));
        }
        catch (NumberFormatException ne1)
        {
            k = 0;
        }
        ETableLevelSlider.setValue(k);
        try
        {
            // A missing key or a stored 0 gives 5, and a non-numeric value gives 20. For example,
            // "abc" shows 20, while "0" and no value both show 5.
            k = Integer.parseInt(Prop.getProperty("event_time_interval", "0"));
            if(k == 0)
                k = 5;
        }
        catch (NumberFormatException ne1)
        {
            k = 20;
        }
        EventTimeSlider.setValue(k);

        int j, i;

        // recipients are stored as a ';'-separated list
        String Receipts = Prop.getProperty("notify_addrlist", "");
        if(Receipts == null)
            return;
        // Only the ends of the whole list are trimmed. Spaces next to an inner ';' stay part of
        // the neighbouring addresses.
        Receipts = Receipts.trim();
        if(Receipts.length() <= 0)
            return;

        // For "a@x;b@y", indexOf gives 3, so "a@x" is added and i becomes 4. The next search from
        // 4 returns -1, which ends the loop. The tail "b@y" is then added after the loop. A list
        // with no ';' skips the loop and is added whole. An address that itself contains ';' comes
        // back as separate entries.
        for(i = 0, j = Receipts.indexOf(";"); j > 0; j = Receipts.indexOf(";", i))
        {
            ((DefaultListModel)AddressList.getModel()).addElement(Receipts.substring(i, j));
            i = j + 1;
        }

        ((DefaultListModel)AddressList.getModel()).addElement(Receipts.substring(i,
                Receipts.length()));
    }

    /**
     * Used by the four level sliders. The range runs from DISABLEDLEVEL to ERRORLEVEL and starts
     * at INFORMATIONLEVEL, with one major tick per integer step.
     */
    private JSlider GetSlider()
    {
        JSlider slider = new JSlider(EventCommand.DISABLEDLEVEL, EventCommand.ERRORLEVEL, EventCommand.INFORMATIONLEVEL);
        // setMajorTickSpacing and setPaintLabels must run before getLabelTable. Together they make
        // the slider build its standard numeric label table; without them getLabelTable can return
        // null and the puts below would fail.
        slider.setPaintTicks(true);
        slider.setMajorTickSpacing(1);
        slider.setPaintLabels(true);
        slider.setSnapToTicks(true);

        // These entries replace the numeric labels at the four level values with the text names
        // from ObjectFactory, right-aligned. Any other values in the range keep their numbers.
        slider.getLabelTable().put(new Integer(EventCommand.DISABLEDLEVEL),
                                   new JLabel(ObjectFactory.getString("SLIDE_DISABLE_TITLE"), SwingConstants.RIGHT));
        slider.getLabelTable().put(new Integer(EventCommand.INFORMATIONLEVEL),
                                   new JLabel(ObjectFactory.getString("SLIDE_INFO_TITLE"), SwingConstants.RIGHT));
        slider.getLabelTable().put(new Integer(EventCommand.WARNINGLEVEL),
                                   new JLabel(ObjectFactory.getString("SLIDE_WARN_TITLE"), SwingConstants.RIGHT));
        slider.getLabelTable().put(new Integer(EventCommand.ERRORLEVEL),
                                   new JLabel(ObjectFactory.getString("SLIDE_ERROR_TITLE"), SwingConstants.RIGHT));
        // Setting the same table again makes the slider pick up the replaced entries and update
        // its labels.
        slider.setLabelTable(slider.getLabelTable());

        return slider;
    }

    /**
     * Runs on the event thread. It gathers every control into the table, passes it on, and closes
     * the window.
     */
    void OKButton_actionPerformed(ActionEvent e)
    {
        Hashtable table = GetSetting();
        Messenger messenger = ObjectFactory.GetMessenger();
        // The settings are sent first under PUTSETTING, then the time interval goes separately as
        // an Integer under SETDELAY. The interval also appears in the table as text under
        // event_time_interval.
        messenger.HandleEvent(EventCommand.PUTSETTING, table);
        Integer delay = new Integer(EventTimeSlider.getValue());
  		messenger.HandleEvent(EventCommand.SETDELAY, delay);
        dispose();
    }

    /**
     * Only throws away changes still held in the controls. A log purge done while the window was
     * open is not undone.
     */
    void CancelButton_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    /**
     * Draws each address with the frame's mail icon. It holds the frame only to read mailIcon.
     */
    static class AddressListCellRenderer extends DefaultListCellRenderer
    {
        private final NorvaTecFrame_Configuration frame;

        AddressListCellRenderer(NorvaTecFrame_Configuration frame)
        {
            this.frame = frame;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
        {
            // DefaultListCellRenderer returns itself here, so setting the icon on this renderer
            // changes the component that is returned. The text, colours and selection state come
            // from the superclass.
            Component retValue = super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            setIcon(frame.mailIcon);
            return retValue;
        }

    }

    /**
     * An empty field shows an error dialog and adds nothing. The text is not trimmed, so an
     * address made of spaces only is accepted.
     */
    private void AddAddress()
    {
        String val = NotifyAddressTextField.getText();
        if(val == null || val.equals(""))
        {
            JOptionPane.showMessageDialog(this,
                                          ObjectFactory.getString("INVALID_EMAIL_ADDRESS"), ObjectFactory.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        DefaultListModel model = (DefaultListModel)AddressList.getModel();
        // Duplicates are found with equals on the exact text, so "A@x" and "a@x" both go in. A
        // duplicate is dropped without a message, and the field keeps its text. Only a successful
        // add clears the field.
        int i = model.indexOf(val);
        if(i >= 0)
            return;
        model.addElement(val);
        NotifyAddressTextField.setText("");
    }

    private void RemoveAddress()
    {
        DefaultListModel model = (DefaultListModel)AddressList.getModel();
        // Only the lead selected row is removed. With nothing selected the index is -1 and the
        // list stays the same.
        int i = AddressList.getSelectedIndex();
        if(i >= 0)
            model.remove(i);
    }

    /**
     * The chooser gets the log postfix and icon. Cancelling leaves both log fields as they were. A
     * chosen file replaces the path and name but does not change the enable radio buttons.
     */
    private void BrowseLog()
    {
        SIIFileChooser chooser = new SIIFileChooser();
        ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/log.jpg"));

        chooser.AddPostfix("log", icon);
        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file == null)
            return;
        String name = file.getAbsolutePath();
        // The same split as in init. For example, "/var/log/app.log" puts "/var/log/" in the path
        // field and "app.log" in the file field.
        int i = name.lastIndexOf(System.getProperties().getProperty("file.separator"));
        LogFilePathTextField.setText(name.substring(0, i + 1));
        LogFileTextField.setText(name.substring(i + 1, name.length()));
    }

    // optionally back up the log file, then empty it
    private void PurgeLog()
    {
        // Builds the full path the same way GetSetting does. A path ending in the separator is
        // joined as it is, and any other path gets one separator added. For example, "/var/log"
        // and "app.log" give "/var/log/app.log".
        String event_log_file = LogFilePathTextField.getText();
        if(event_log_file.endsWith(System.getProperties().getProperty("file.separator")))
            event_log_file = event_log_file + LogFileTextField.getText();
        else
            event_log_file = event_log_file + System.getProperties().
                             getProperty("file.separator") + LogFileTextField.getText();
        // Yes backs up the file before purging. Cancel leaves the file untouched. Any other
        // answer, such as No, purges without a backup.
        int result = JOptionPane.showConfirmDialog(this,
                                                   ObjectFactory.getString("SAVE_BACKUP_MESSAGE"),
                                                   ObjectFactory.getString("SAVE_BACKUP_TITLE"),
                                                   JOptionPane.YES_NO_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE);
        if(result == JOptionPane.YES_OPTION)
        {
            // The purge continues when the backup chooser is dismissed without a selection, and
            // stops, keeping the log, when the copy fails.
            if(!saveLogFile(event_log_file))
                return;
        }
        else if(result == JOptionPane.CANCEL_OPTION)
        {
            return;
        }
        // The log is emptied by deleting it and creating a new empty file at the same path. If
        // creating it throws, the exception is dropped and the steps below still run.
        File file = new File(event_log_file);
        file.delete();
        try
        {
            file.createNewFile();
        }
        catch (IOException e1)
        {
        }
        // After the file is emptied, the shared SIIEventPane instance is asked to clear its
        // events.
        SIIEventPane.getInstance().clearEvents();
    }

    /**
     * Returns false only when a backup target was chosen and copyFile reports the copy failed. A
     * dismissed chooser returns true.
     */
    private boolean saveLogFile(String logFile)
    {
        SIIFileChooser chooser = new SIIFileChooser();
        ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/log.jpg"));

        chooser.AddPostfix("bak", icon);
        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file != null)
        {
            String name = file.getAbsolutePath();
            return copyFile(logFile, name);
        }
        return true;
    }

    /**
     * Copies the file in blocks of 4096 bytes. Open or I/O failures are printed, and false is
     * returned when a source that could be opened was not copied whole. Both streams are closed
     * in finally, each only if it was opened.
     */
    private boolean copyFile(String source, String target)
    {
        FileInputStream from = null;
        FileOutputStream to = null;
        boolean copied = false;
        try
        {
            // The source is opened before the target. If the log cannot be opened, the target file
            // is never created and from stays null.
            from = new FileInputStream(source);
            to = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int read;
            // Copies until read returns -1, writing only the number of bytes each read returned.
            // For example, a 10000-byte file is copied as blocks of 4096, 4096 and 1808.
            while((read = from.read(buffer)) != -1)
            {
                to.write(buffer, 0, read);
            }
            // Set only after the loop reaches the end of the source. Any exception before that
            // leaves it false.
            copied = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(from != null)
                try
                {
                    from.close();
                }
                catch (IOException e)
                {
                }
            if(to != null)
                try
                {
                    to.close();
                }
                catch (IOException e)
                {
                }
        }
        // with no log to open there is nothing to lose
        return copied || from == null;
    }

    /**
     * Cancelling the chooser leaves the field as it was. Choosing a file re-enables a field that
     * Disable or init greyed out, then shows the absolute path.
     */
    private void BrowseErrorAudio()
    {
        SIIFileChooser chooser = new SIIFileChooser();
        ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/sound.jpg"));
        chooser.AddPostfix("wav", icon);

        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file == null)
            return;
        ErrorAudioFileTextField.setEnabled(true);
        ErrorAudioFileTextField.setText(file.getAbsolutePath());
    }

    /**
     * Writes the same "Disabled" text that init recognises, so a disabled sound stays disabled
     * after a save and reload.
     */
    private void DisableErrorAudio()
    {
        ErrorAudioFileTextField.setText("Disabled");
        ErrorAudioFileTextField.setEnabled(false);
    }


    /**
     * Same flow as BrowseErrorAudio, for the information-level sound field.
     */
    private void BrowseInfoAudio()
    {
        SIIFileChooser chooser = new SIIFileChooser();
        ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/sound.jpg"));
        chooser.AddPostfix("wav", icon);
        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file == null)
            return;
        InfoAudioFileTextField.setEnabled(true);
        InfoAudioFileTextField.setText(file.getAbsolutePath());
    }

    /**
     * Same as DisableErrorAudio, for the information-level field.
     */
    private void DisableInfoAudio()
    {
        InfoAudioFileTextField.setText("Disabled");
        InfoAudioFileTextField.setEnabled(false);
    }

    /**
     * Same as DisableErrorAudio, for the warning-level field.
     */
    private void DisableWrngAudio()
    {
        WrningAudioFileTextField.setText("Disabled");
        WrningAudioFileTextField.setEnabled(false);
    }

    /**
     * Same flow as BrowseErrorAudio, for the warning-level sound field.
     */
    private void BrowseWrngAudio()
    {
        SIIFileChooser chooser = new SIIFileChooser();
        ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/sound.jpg"));
        chooser.AddPostfix("wav", icon);

        chooser.showOpenDialog(this);
        File file = chooser.getSelectedFile();
        if(file == null)
            return;
        WrningAudioFileTextField.setEnabled(true);
        WrningAudioFileTextField.setText(file.getAbsolutePath());
    }

    /**
     * Returns every value as a String, under the same keys init reads. A later reload through init
     * therefore shows the same state.
     */
    public Hashtable GetSetting()
    {
        Hashtable table = new Hashtable();

        String smtp_server = MailServerTextField.getText();
        String email_address = EmailAddressTextField.getText();
        String email_subject = EmailSubjectTextField.getText();
        String notify_subject = NotifySubjectTextField.getText();
        String info_notify_audio_file = InfoAudioFileTextField.getText();
        String warning_notify_audio_file = WrningAudioFileTextField.getText();
        String error_notify_audio_file = ErrorAudioFileTextField.getText();
        // Only the radio buttons decide this value. The log fields keep their text whether logging
        // is on or off.
        String event_log_enable = DisableRadioButton.isSelected() ? "0" : "1";
        String event_log_file = LogFilePathTextField.getText();
        // When both log fields are empty, the result is the separator alone, because a separator
        // is added to any path that does not end with one.
        if(event_log_file.endsWith(System.getProperties().getProperty("file.separator")))
            event_log_file = event_log_file + LogFileTextField.getText();
        else
            event_log_file = event_log_file + System.getProperties().
                             getProperty("file.separator") + LogFileTextField.getText();
        // Each level is saved as the slider's integer value in decimal. init parses it back with
        // Integer.parseInt.
        String notify_event_level = Integer.toString(EventLevelSlider.getValue());
        String popup_event_level = Integer.toString(PopupLevelSlider.getValue());
        String trayicon_event_level = Integer.toString(TrayIconLevelSlider.
                getValue());
        String event_table_level = Integer.toString(ETableLevelSlider.getValue());
        String event_time_interval = Integer.toString(EventTimeSlider.getValue());
        String notify_addrlist = "";

        DefaultListModel model = (DefaultListModel)AddressList.getModel();
        int count = model.size();
        // Each address is written after a ';'. For example, "a@x" and "b@y" give ";a@x;b@y", and
        // removing the first character gives "a@x;b@y". An empty list stays as an empty string,
        // which init loads as no addresses.
        for(int i = 0; i < count; i++)
            notify_addrlist += ";" + (String)model.elementAt(i);
        if(count > 0)
            notify_addrlist = notify_addrlist.substring(1, notify_addrlist.length());

        // Every key is put on every call, including levels for controls that are never shown, such
        // as the tray icon slider on some systems.
        table.put("smtp_server", smtp_server);
        table.put("email_address", email_address);
        table.put("email_subject", email_subject);
        table.put("notify_subject", notify_subject);
        table.put("info_notify_audio_file", info_notify_audio_file);
        table.put("warning_notify_audio_file", warning_notify_audio_file);
        table.put("error_notify_audio_file", error_notify_audio_file);
        table.put("event_log_enable", event_log_enable);
        table.put("event_logfile", event_log_file);
        table.put("notify_event_level", notify_event_level);
        table.put("popup_event_level",popup_event_level);
        table.put("notify_addrlist", notify_addrlist);
        table.put("trayicon_event_level",trayicon_event_level);
        table.put("event_table_level",event_table_level);
        table.put("event_time_interval",event_time_interval);

        return table;
   }
}
