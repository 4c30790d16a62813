/*
 * Builds and runs the application's single main window: a toolbar and menu bar along the top, a
 * status bar along the bottom, and nested split panes in the centre holding the hardware tree, the
 * content area and the event pane. Toolbar buttons and menu items both send their events to shared
 * do* methods, which open the wizard, send-config, configuration, enclosure, system-view, about
 * and save dialogs, or copy the configuration to the clipboard. Selecting a node in the tree
 * drives the content area through a listener that the content panel supplies. Outside Linux,
 * right-clicking a drive node opens a popup that switches the drive's state through
 * FirmwareHandler. Exiting shuts down the messenger, monitor and event collector before the JVM
 * stops.
 */
package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.tree.TreePath;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.DeviceClass;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;

/**
 * Singleton main window; getInstance builds it once, and every action runs on the instance's own
 * fields.
 */
public class NorvaTecFrame extends JFrame {
	JPanel contentPane;
/* Menu Items */
  JMenuBar MainMenuBar = new JMenuBar();
  JMenu FileMenu = new JMenu();
  JMenu AdvancedMenu = new JMenu();
  JMenu HelpMenu = new JMenu();
  JMenu EnclosureMenu = new JMenu();

  JMenuItem File_Save = new JMenuItem();
  JMenuItem File_Copy = new JMenuItem();
  JMenuItem File_Exit = new JMenuItem();

  JMenuItem Advanced_RAID = new JMenuItem();
  JMenuItem Advanced_System = new JMenuItem();
  JMenuItem Advanced_Configure = new JMenuItem();
  JMenuItem Advanced_Send = new JMenuItem();

  JMenuItem Help_OnlineHelp = new JMenuItem();
  JMenuItem Help_About = new JMenuItem();

  JMenuItem Enclosure_Config = new JMenuItem();
  
/* Task Toolbar Items */
  ImageIcon ManageRaidIcon = new ImageIcon(getClass().getResource("/norvatec/image/RaidManage.gif"));
  ImageIcon ViewSystemIcon = new ImageIcon(getClass().getResource("/norvatec/image/SystemView.gif"));
  ImageIcon ConfigSystemIcon = new ImageIcon(getClass().getResource("/norvatec/image/Configuration.gif"));
  ImageIcon EmailConfigIcon = new ImageIcon(getClass().getResource("/norvatec/image/Email.gif"));
  ImageIcon SaveConfigIcon = new ImageIcon(getClass().getResource("/norvatec/image/Save.gif"));
  ImageIcon CopyConfigIcon = new ImageIcon(getClass().getResource("/norvatec/image/Copy.gif"));
  ImageIcon GetHelpIcon = new ImageIcon(getClass().getResource("/norvatec/image/Help.gif"));

/* Menu Icons */
  ImageIcon menuSaveIcon = new ImageIcon(getClass().getResource("/norvatec/image/save.jpg"));
  ImageIcon menuCopyIcon = new ImageIcon(getClass().getResource("/norvatec/image/copy.jpg"));
  ImageIcon menuManageIcon = new ImageIcon(getClass().getResource("/norvatec/image/manage.jpg"));
  ImageIcon menuViewIcon = new ImageIcon(getClass().getResource("/norvatec/image/view.jpg"));
  ImageIcon menuConfigIcon = new ImageIcon(getClass().getResource("/norvatec/image/config.jpg"));
  ImageIcon menuSendIcon = new ImageIcon(getClass().getResource("/norvatec/image/send.jpg"));
  ImageIcon menuHelpIcon = new ImageIcon(getClass().getResource("/norvatec/image/help.jpg"));
  ImageIcon menuAboutIcon = new ImageIcon(getClass().getResource("/norvatec/image/about.jpg"));

  JToolBar TaskToolBar = new JToolBar();
  /**
   * Toolbar buttons are created during field initialisation by adding anonymous Actions to
   * TaskToolBar, so TaskToolBar and the icons must stay declared above these fields or the
   * initialisers will read null. Each Action only forwards to the matching *_actionPerformed
   * method.
   */
  JButton ManageRaidButton = TaskToolBar.add(new AbstractAction(null, ManageRaidIcon) {
	public void actionPerformed(ActionEvent e) {
	    ManageRaidButton_actionPerformed(e);
	}
  });

  JButton ViewSystemButton = TaskToolBar.add(new AbstractAction(null, ViewSystemIcon) {
	public void actionPerformed(ActionEvent e) {
	    ViewSystemButton_actionPerformed(e);
	}
  });

  JButton ConfigSystemButton = TaskToolBar.add(new AbstractAction(null, ConfigSystemIcon) {
	public void actionPerformed(ActionEvent e) {
	    ConfigSystemButton_actionPerformed(e);
	}
  });

  JButton EmailConfigButton = TaskToolBar.add(new AbstractAction(null, EmailConfigIcon) {
	public void actionPerformed(ActionEvent e) {
	    EmailConfigButton_actionPerformed(e);
	}
  });

  JButton SaveConfigButton = TaskToolBar.add(new AbstractAction(null, SaveConfigIcon) {
	public void actionPerformed(ActionEvent e) {
	    SaveConfigButton_actionPerformed(e);
	}
  });

  JButton CopyConfigButton = TaskToolBar.add(new AbstractAction(null, CopyConfigIcon) {
	public void actionPerformed(ActionEvent e) {
	    CopyConfigButton_actionPerformed(e);
	}
  });

  JButton GetHelpButton = TaskToolBar.add(new AbstractAction(null, GetHelpIcon) {
	public void actionPerformed(ActionEvent e) {
	    GetHelpButton_actionPerformed(e);
	}
  });

  /**
   * The tree, event pane and content panel are shared singletons, and the split panes below take
   * them as children, so these fields must be initialised before SplitPane2 and SplitPane1.
   */
  HardwareTree HWTree = HardwareTree.getInstance();
  JScrollPane FWScrollPane = new JScrollPane();
  SIIEventPane EventPane = SIIEventPane.getInstance();
  SIIContentAreaPanel ContentAreaPanel = SIIContentAreaPanel.getInstance();

  JLabel StatusBar = new JLabel();
  JPanel MainPanel = new JPanel();

  /**
   * SplitPane2 puts the tree (left) beside the content area (right); SplitPane1 stacks SplitPane2
   * above the event pane.
   */
  JSplitPane SplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, FWScrollPane,
                                      ContentAreaPanel);
  JSplitPane SplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, SplitPane2,
                                      EventPane);

// DialogBox objects
  NorvaTecFrame_SendConfig sendconfig;
  /**
   * Built eagerly, so the null check in doConfiguration_Window only matters if this field is later
   * cleared.
   */
  NorvaTecFrame_Configuration configuration = new NorvaTecFrame_Configuration();
  /**
   * Created on the first call to doEnclosureConfig_Window and then reused.
   */
  SIIEnclosureFrame enclosureconfig;
  
  /**
   * Holds the single instance handed out by getInstance.
   */
  private static NorvaTecFrame theFrame = null;

  //Construct the frame
  private NorvaTecFrame() {
    // Turns on window events so that this frame's window processing, and with it the listeners
    // added in jbInit, receives close and iconify events.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      jbInit();
    }
    catch(Exception e) {
      // If jbInit fails, the trace is printed and the frame is still returned, possibly only
      // partly built.
      e.printStackTrace();
    }
  }

  /**
   * Synchronized lazy creation, so concurrent first calls still build only one frame; the
   * constructor is private, so this is the only way to obtain it.
   */
  public static synchronized NorvaTecFrame getInstance() {
  	if (theFrame == null) {
  		theFrame = new NorvaTecFrame();
  	}
  	return theFrame;
  }
  
  //Component initialization
  private void jbInit() throws Exception  {
    // On Linux only closing is intercepted. On other systems, iconifying also hides the window
    // entirely.
    if (SystemSetting.LinuxOS) {
        addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) 
          {
            // doFileExit returns only when the user declines, because accepting ends in
            // System.exit. The listener runs before JFrame applies its default close operation, so
            // switching to DO_NOTHING_ON_CLOSE here keeps the window from being hidden after a
            // "No".
            if (!doFileExit())
            	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          }
        });    	
    } else {
        addWindowListener(new WindowAdapter()
        {
          public void windowIconified(WindowEvent e)
          {
            hide();
          }
          
          public void windowClosing(WindowEvent e) 
          {
            if (!doFileExit())
            	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
          }
        });
    }
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    this.setSize(new Dimension(570, 630));
    this.setTitle(ObjectFactory.getString("MAIN_WINDOW_TITLE"));
    this.setIconImage(new ImageIcon(getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
    StatusBar.setBorder(BorderFactory.createEtchedBorder());
    // A single space, not an empty string, so the label keeps its text height while there is no
    // status to show.
    StatusBar.setText(" ");

    ManageRaidButton.setToolTipText(ObjectFactory.getString("RAID_TOOLBAR_ITEM"));
    ViewSystemButton.setToolTipText(ObjectFactory.getString("SYSVIEW_TOOLBAR_ITEM"));
    ConfigSystemButton.setToolTipText(ObjectFactory.getString("CONFIG_TOOLBAR_ITEM"));
    EmailConfigButton.setToolTipText(ObjectFactory.getString("SEND_TOOLBAR_ITEM"));
    SaveConfigButton.setToolTipText(ObjectFactory.getString("SAVE_TOOLBAR_ITEM"));
    CopyConfigButton.setToolTipText(ObjectFactory.getString("COPY_TOOLBAR_ITEM"));
    GetHelpButton.setToolTipText(ObjectFactory.getString("HELP_TOOLBAR_ITEM"));
    // On Linux the toolbar help button also opens JavaHelp through the broker held by
    // NorvaTecMain, but only when that broker exists.
    if (SystemSetting.LinuxOS && NorvaTecMain.mainHB != null) {
        GetHelpButton.addActionListener(new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB));    	
    	
    }
    // The layout in TaskToolBar_Shown depends on the toolbar staying fixed in the north slot.
    TaskToolBar.setFloatable(false);

    contentPane.add(StatusBar, BorderLayout.SOUTH);
    contentPane.add(TaskToolBar, BorderLayout.NORTH);

    FileMenu.setText(ObjectFactory.getString("FILE_MENU"));
    FileMenu.setMnemonic('F');
    File_Exit.setText(ObjectFactory.getString("FILE_EXIT_MENUITEM"));
    File_Exit.setMnemonic('E');
    File_Exit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        File_Exit_actionPerformed(e);
      }
    });
    File_Save.setText(ObjectFactory.getString("FILE_SAVE_MENUITEM"));
    File_Save.setMnemonic('S');
    File_Save.setIcon(menuSaveIcon);
    File_Save.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        File_Save_actionPerformed(e);
      }
    });
    File_Copy.setText(ObjectFactory.getString("FILE_COPY_MENUITEM"));
    File_Copy.setIcon(menuCopyIcon);
    File_Copy.setMnemonic('C');
    File_Copy.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        File_Copy_actionPerformed(e);
      }
    });

    AdvancedMenu.setText(ObjectFactory.getString("ADVANCED_MENU"));
    AdvancedMenu.setMnemonic('A');
    Advanced_RAID.setText(ObjectFactory.getString("ADVANCED_RAID_MENUITEM"));
    Advanced_RAID.setIcon(menuManageIcon);
    Advanced_RAID.setMnemonic('M');
    Advanced_RAID.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Advanced_RAID_actionPerformed(e);
      }
    });
    // RAID management is turned off on Win98 and Linux. TaskToolBar_Shown applies the same rule to
    // the toolbar button.
    if ((SystemSetting.IsWin98) || (SystemSetting.LinuxOS)) {
      Advanced_RAID.setEnabled(false);
    }
    Advanced_System.setText(ObjectFactory.getString("ADVANCED_SYSVIEW_MENUITEM"));
    Advanced_System.setIcon(menuViewIcon);
    Advanced_System.setMnemonic('V');
    Advanced_System.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doViewSystem_Button();
      }
    });
    Advanced_Configure.setText(ObjectFactory.getString("ADVANCED_CONFIG_MENUITEM"));
    Advanced_Configure.setIcon(menuConfigIcon);
    Advanced_Configure.setMnemonic('G');
    Advanced_Configure.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Advanced_Configure_actionPerformed(e);
      }
    });
    Advanced_Send.setText(ObjectFactory.getString("ADVANCED_SEND_MENUITEM"));
    Advanced_Send.setIcon(menuSendIcon);
    Advanced_Send.setMnemonic('D');
    Advanced_Send.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Advanced_Send_actionPerformed(e);
      }
    });

    // Unlike the other menus, these labels are literal text and are not looked up through
    // ObjectFactory.getString.
    EnclosureMenu.setText("Enclosure");
    EnclosureMenu.setMnemonic('E');
    Enclosure_Config.setText("Enclosure Configuration");
    Enclosure_Config.setMnemonic('N');
    Enclosure_Config.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        EnclosureConfig_actionPerformed(e);
      }
    });
    
    HelpMenu.setText(ObjectFactory.getString("HELP_MENU"));
    HelpMenu.setMnemonic('H');
    Help_About.setText(ObjectFactory.getString("HELP_ABOUT_MENUITEM"));
    Help_About.setIcon(menuAboutIcon);
    Help_About.setMnemonic('B');
    Help_About.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Help_About_actionPerformed(e);
      }
    });
    Help_OnlineHelp.setText(ObjectFactory.getString("HELP_MENUITEM"));
    Help_OnlineHelp.setIcon(menuHelpIcon);
    Help_OnlineHelp.setMnemonic('P');
    // Off Linux help comes from FirmwareHandler; on Linux it goes through the JavaHelp broker in
    // NorvaTecMain, when its help set was found.
    if (!SystemSetting.LinuxOS)
       Help_OnlineHelp.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
	   FirmwareHandler.ShowHelp();
         }
       });
    else if (NorvaTecMain.mainHB != null)
       Help_OnlineHelp.addActionListener(new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB));
       
    FileMenu.add(File_Save);
    FileMenu.add(File_Copy);
    FileMenu.addSeparator();
    FileMenu.add(File_Exit);
    AdvancedMenu.add(Advanced_RAID);
    AdvancedMenu.add(Advanced_System);
    AdvancedMenu.add(Advanced_Configure);
    AdvancedMenu.add(Advanced_Send);
    EnclosureMenu.add(Enclosure_Config);
    HelpMenu.add(Help_OnlineHelp);
    HelpMenu.add(Help_About);
    this.setJMenuBar(MainMenuBar);
    MainMenuBar.add(FileMenu);
    MainMenuBar.add(AdvancedMenu);
    MainMenuBar.add(EnclosureMenu);
    MainMenuBar.add(HelpMenu);

    // Attaches the drive popup to the tree; on Linux no listener is added.
    createPopupMenu();
    SplitPane1.setOneTouchExpandable(true);
    SplitPane1.setContinuousLayout(true);
    SplitPane1.setDividerSize(8);
    SplitPane2.setOneTouchExpandable(true);
    SplitPane2.setContinuousLayout(true);
    SplitPane2.setDividerSize(8);

    // The tree becomes the view of FWScrollPane, which is the left side of SplitPane2.
    FWScrollPane.getViewport().add(HWTree, null);

    HWTree.setBackground(Color.white);
    // Tree selections are passed to the content area, so selecting a node changes what the
    // right-hand panel shows.
    HWTree.addTreeSelectionListener(ContentAreaPanel.getSelectionListener());

    // Sets the tree column to 120 px wide and the top half (tree plus content) to 350 px tall,
    // within the 570x630 frame set above.
    SplitPane2.setDividerLocation(120);
    SplitPane1.setDividerLocation(350);

    MainPanel.setLayout(new BorderLayout());
    MainPanel.setBorder(BorderFactory.createEtchedBorder());
    MainPanel.add(SplitPane1, BorderLayout.CENTER);
    contentPane.add(MainPanel, BorderLayout.CENTER);

    // Sends the opening status to the messenger: SETNORMAL if SystemSetting reports the array
    // state as OK, SETWARNING otherwise.
    Messenger messenger = ObjectFactory.GetMessenger();
    if (SystemSetting.arrayStateOk)
      messenger.HandleEvent(EventCommand.SETNORMAL, null);
    else
      messenger.HandleEvent(EventCommand.SETWARNING, null);

  }

  //File | Exit action performed
  public void File_Exit_actionPerformed(ActionEvent e) {
    doFileExit();
  }

  //File | Copy action performed
  public void File_Copy_actionPerformed(ActionEvent e) {
  	doCopyConfig(e);
  }

  /**
   * Asks for confirmation; on "No" nothing is shut down and false is returned. On "Yes" it
   * broadcasts EXIT, pauses 100 ms, stops the member monitor if it was initialised and is running,
   * stops the event collector, then ends the JVM.
   */
  public boolean doFileExit() {
    if (JOptionPane.showConfirmDialog(this, ObjectFactory.getString("CONFIRM_EXIT_MESSAGE"),
    								  ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"),	JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      Messenger messenger = ObjectFactory.GetMessenger();
      messenger.HandleEvent(EventCommand.EXIT, null);
		try {
			// Short pause after broadcasting EXIT before the monitor and collector are stopped; an
			// interruption only cuts the pause short.
			Thread.sleep(100) ;
		} catch (InterruptedException e) {
		}
      // The IsInitialized check comes first, so getInstance is only called on a monitor that
      // already exists.
      if (MemberMonitor.IsInitialized){
        if (MemberMonitor.getInstance().isRunning())
          MemberMonitor.getInstance().stop();
      }
      ObjectFactory.GetEventCollector().stop();
      System.exit(0);
    }
    return false;
  }
  
  /**
   * Places the text from ObjectFactory.GetConfiguration on the system clipboard. With a null
   * owner, no notice is sent when other content replaces it.
   */
  public void doCopyConfig(ActionEvent e) {
  	Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
  	StringSelection contents = new StringSelection(ObjectFactory.GetConfiguration());
  	cb.setContents(contents, null);
  }

  //Help | About action performed
  public void Help_About_actionPerformed(ActionEvent e) {
    // Centres the modal About box over the frame. Example: a 570x630 frame at (100,50) and a
    // 300x200 dialog give ((570-300)/2+100, (630-200)/2+50) = (235,265).
    NorvaTecFrame_AboutBox dlg = new NorvaTecFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.show();
  }

  //RAID Manage action performed
  void Advanced_RAID_actionPerformed(ActionEvent e) {
    this.doRAIDManagement_Window();
  }

  void ManageRaidButton_actionPerformed(ActionEvent e) {
    this.doRAIDManagement_Window();
  }

  /**
   * Opens a modal 530x420 wizard centred on the screen; on a 1024x768 screen it sits at
   * ((1024-530)/2, (768-420)/2) = (247,174). A new dialog is built on every call.
   */
  void doRAIDManagement_Window() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    SIIWizardDialog dialog = new SIIWizardDialog(this,
      ObjectFactory.getString("WIZARD_TITLE"), true);
    dialog.setSize(530, 420);
    dialog.setLocation((screenSize.width - 530) / 2,
                      (screenSize.height - 420) / 2);
    dialog.showDialog();
  }

  //Send Email action performed
  void Advanced_Send_actionPerformed(ActionEvent e) {
    this.doSendConfig_Window();
  }

  void EnclosureConfig_actionPerformed(ActionEvent e) {
    this.doEnclosureConfig_Window();
  }

  void EmailConfigButton_actionPerformed(ActionEvent e) {
    this.doSendConfig_Window();
  }

  /**
   * Reads the SMTP server, address list and subject from the system settings on every call, with
   * "" when a key is absent, so the dialog always shows the current values.
   */
  void doSendConfig_Window() {
    Properties Prop = SystemSetting.GetSystemSetting();
    String smtp = Prop.getProperty("smtp_server", "");
    String touser = Prop.getProperty("notify_addrlist", "");
    String topic = Prop.getProperty("email_subject", "");

    // The first call builds and centres the dialog. Later calls reuse it, push in the fresh
    // settings through SetParams, and show it at its last position.
    if (sendconfig == null) {
      sendconfig = new NorvaTecFrame_SendConfig(smtp, touser, topic);
      Dimension screenSize =
        Toolkit.getDefaultToolkit().getScreenSize();
      // getSize returns a copy, so clamping changes only the centring maths and not the dialog's
      // real size. A dialog taller than the screen (900 vs 768) is clamped to 768, which places it
      // at y = 0 instead of a negative offset.
      Dimension sendconfigSize = sendconfig.getSize();
      if (sendconfigSize.height > screenSize.height) {
        sendconfigSize.height = screenSize.height;
      }
      if (sendconfigSize.width > screenSize.width) {
        sendconfigSize.width = screenSize.width;
      }
      sendconfig.setLocation( (screenSize.width - sendconfigSize.width) / 2 ,
                            (screenSize.height - sendconfigSize.height) / 2);
      sendconfig.setVisible(true);
    }
    else {
      sendconfig.SetParams(smtp, touser, topic);
      sendconfig.show();
    }
  }

  /**
   * Same create-once and centre pattern as doSendConfig_Window, but the reused window is shown
   * again without any refresh of its contents.
   */
  void doEnclosureConfig_Window() {
    
    if (enclosureconfig == null) {
      enclosureconfig = new SIIEnclosureFrame();
      Dimension screenSize =Toolkit.getDefaultToolkit().getScreenSize();
      Dimension configSize = enclosureconfig.getSize();
      if (configSize.height > screenSize.height) {
        configSize.height = screenSize.height;
      }
      if (configSize.width > screenSize.width) {
        configSize.width = screenSize.width;
      }
      enclosureconfig.setLocation( (screenSize.width - configSize.width) / 2 ,
                            (screenSize.height - configSize.height) / 2);
      enclosureconfig.setVisible(true);
    }
    else {
      enclosureconfig.show();
    }
  }
//Save action performed
  void File_Save_actionPerformed(ActionEvent e) {
    this.doSaveConfig();
  }

  void SaveConfigButton_actionPerformed(ActionEvent e) {
    this.doSaveConfig();
  }

//Copy action performed
  void CopyConfigButton_actionPerformed(ActionEvent e) {
    this.doCopyConfig(e);
  }

  void ViewSystemButton_actionPerformed(ActionEvent e) {
    this.doViewSystem_Button();
  }

  // Lays the toolbar buttons out as squares sized to the toolbar height
  void TaskToolBar_Shown() {
    JButton Buttons[] = {
                        ManageRaidButton, ViewSystemButton,
                        ConfigSystemButton, EmailConfigButton,
                        SaveConfigButton, CopyConfigButton,
                        GetHelpButton
    };

    int buttonwidth = TaskToolBar.getHeight();
    int buttonx = TaskToolBar.getX();
    int buttony = TaskToolBar.getY();

    for (int i = 0; i < Buttons.length; i++) {
      Buttons[i].setSize(buttonwidth, buttonwidth);
      Buttons[i].setLocation(buttonx + i * buttonwidth, buttony);
    }

    if ((SystemSetting.IsWin98) || (SystemSetting.LinuxOS)) {
      ManageRaidButton.setEnabled(false);
    }
  }

  /**
   * Positions the toolbar buttons before the normal painting, so the window never draws them in
   * their default layout.
   */
  public void paint(Graphics g) {
    this.TaskToolBar_Shown();
    super.paint(g);
  }

  /**
   * Shows a modal save dialog. Cancelling leaves getFile null, and nothing is saved.
   */
  void doSaveConfig() {
  		FileDialog dialog = new FileDialog(this, ObjectFactory.getString("SAVE_WINDOW_TITLE"), FileDialog.SAVE);
		dialog.show();
		String file = dialog.getFile();
		if (file == null)
			return;
		String path = dialog.getDirectory();
		if (path == null)
			return;
		// Adds the platform separator between the directory and the name only when the directory
		// lacks one: "/home/u" plus "cfg.txt" becomes "/home/u/cfg.txt", while "/home/u/" plus
		// "cfg.txt" is joined as is.
		if (path.endsWith(System.getProperties().getProperty("file.separator"))) {
			file = path + file;
		} else {
			file = path + System.getProperties().getProperty("file.separator")
						 + file;
		}
		if (file == null)
			return;
        Messenger messenger = ObjectFactory.GetMessenger();
        // The write is done by the messenger's SAVECONFIG handler, which gets the full path and
        // the current configuration text.
        messenger.HandleEvent(EventCommand.SAVECONFIG, new Object[] {file, ObjectFactory.GetConfiguration()});
  }

//Advanced | Configure action performed
  void Advanced_Configure_actionPerformed(ActionEvent e) {
    this.doConfiguration_Window();
  }

  void ConfigSystemButton_actionPerformed(ActionEvent e) {
    this.doConfiguration_Window();
  }

  /**
   * Off Linux this calls FirmwareHandler.ShowHelp. On Linux the ActionListener that jbInit added
   * to this button opens JavaHelp.
   */
  void GetHelpButton_actionPerformed(ActionEvent e) {
    if (!SystemSetting.LinuxOS) {
    	FirmwareHandler.ShowHelp();
    }
    else if (NorvaTecMain.mainHB != null) {
    	new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
    }
  }

  /**
   * The configuration dialog is reused, but it is centred again on the screen every time it is
   * shown, with the same clamping as the send-config dialog.
   */
  void doConfiguration_Window() {
    if (configuration == null) {
      configuration = new NorvaTecFrame_Configuration();
    }
      Dimension screenSize =
        Toolkit.getDefaultToolkit().getScreenSize();
      Dimension configurationSize = configuration.getSize();
      if (configurationSize.height > screenSize.height) {
        configurationSize.height = screenSize.height;
      }
      if (configurationSize.width > screenSize.width) {
        configurationSize.width = screenSize.width;
      }
      configuration.setLocation( (screenSize.width - configurationSize.width) / 2 ,
                            (screenSize.height - configurationSize.height) / 2);
      configuration.show();
  }

  /**
   * A new system-view frame is built and centred on every call, so repeated clicks can open
   * several at once.
   */
  void doViewSystem_Button() {
    SIISystemViewFrame systemview = new SIISystemViewFrame();
    Dimension screenSize =
      Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = systemview.getSize();
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    systemview.setLocation( (screenSize.width - frameSize.width) / 2 ,
                          (screenSize.height - frameSize.height) / 2);
    systemview.show();
  }

  /**
   * The popup starts with one placeholder item so that maybeShowPopup can always remove index 0
   * before adding the real item.
   */
  public void createPopupMenu() {
    JPopupMenu popupMenu = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("******");

    popupMenu.add(menuItem);

    if (!SystemSetting.LinuxOS) {
        MouseListener popupListener = new PopupListener(popupMenu);
        HWTree.addMouseListener(popupListener);
    }
  }

  /**
   * Shows an enable/disable menu for drive nodes in the hardware tree. The drive's address and
   * target state from the last popup are kept in fields, and EnableDisableDrive reads them when
   * the item is clicked.
   */
  class PopupListener extends MouseAdapter {
    JPopupMenu popup;
    /**
     * Controller, channel and target ids of the drive under the last popup.
     */
    int idxController, idxChan, idxDev;
    /**
     * Holds the state to apply, not the current one: it is flipped before the popup is shown.
     */
    int deviceState;

    PopupListener(JPopupMenu popupMenu) {
      popup = popupMenu;
    }

    // On X11 the popup trigger is the press, elsewhere the release
    public void mousePressed(MouseEvent e) {
      mouseReleased(e);
    }

    /**
     * Clicks that do not land on a tree row (-1) are ignored, so no selection changes and no popup
     * appears.
     */
    public void mouseReleased(MouseEvent e) {
      int selRow = HWTree.getRowForLocation(e.getX(), e.getY());
      if (selRow == -1)
        return;
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        // Selects the node under the cursor first, so the tree selection (and with it the content
        // area) matches the drive the popup is about.
        TreePath tp = HWTree.getClosestPathForLocation(e.getX(), e.getY());
        Object nodeObject = tp.getLastPathComponent();
        HWTree.setSelectionPath(tp);
        HardwareTreeNode htn = (HardwareTreeNode) (nodeObject);
        int index = htn.GetKindIndex();
        // Only device nodes get the popup; controllers and other kinds return here.
        if (index != HardwareTreeNode.KindOfDevice)
          return;
        // The node's tag is the key for looking the DeviceClass up in ObjectFactory's entity
        // registry.
        long cookie = htn.getComponentTag();
        DeviceClass dev = (DeviceClass) ObjectFactory.QueryEntity(cookie);
        dev.card.GetRAIDSet();
        dev.card.getSpareDevIndex();
        idxController = dev.ControllerId;
        idxChan = dev.PathId;
        idxDev = dev.TargetId;
        
        // The firmware is asked for the live state each time rather than using a cached value.
        // Zero leads to the enable offer; any other value leads to the disable offer.
        deviceState = FirmwareHandler.GetDriveState(idxController, idxChan,
                                                    idxDev);
        // Offer the opposite of the drive's current state
        popup.remove(0);
        JMenuItem menuItem;
        // Example: state 0 shows the "enable" item and stores 1 as the target; state 1 shows
        // "disable" and stores 0.
        if (deviceState == 0) {
          menuItem = popup.add(ObjectFactory.getString("POPUP_MENUITEM_ENABLE"));
          deviceState = 1;
        } else {
          menuItem = popup.add(ObjectFactory.getString("POPUP_MENUITEM_DISABLE"));
          deviceState = 0;
        }
        // Each popup gets a new item with its own listener; the item added on the previous popup
        // was removed above, so only one is ever present.
        menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            EnableDisableDrive();
          }
        });
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    /**
     * Sends the stored ids and target state to the firmware, then repaints the tree so the drive's
     * new state can be drawn.
     */
    void EnableDisableDrive() {
    	FirmwareHandler.SetDriveState(idxController, idxChan, idxDev,
                deviceState);
    	HWTree.repaint();    }
  }
}
