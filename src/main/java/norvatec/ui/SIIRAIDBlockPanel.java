/*
 * Shows one RAID array, looked up by its tag, as a summary grid of type, state, member count,
 * location, metadata version and capacity, plus a member table, a SMART/spare panel and, in debug
 * mode only, a hex table of identify data. UpdateUI re-reads the array from ObjectFactory and
 * pushes its values into the labels, the rebuild-rate slider and each sub-panel's refresh. jbInit
 * lays out the summary, and the array type decides its row count and whether the rebuild-rate
 * control appears. Settings the user applies (rebuild rate, spare enable, member removal) are sent
 * as hardware commands through the shared Messenger. The member panel starts and stops the shared
 * MemberMonitor as it is shown or hidden.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayBlockClass;
import norvatec.entity.RioArrayMemberClass;
import norvatec.mp.Messenger;

public class SIIRAIDBlockPanel
    extends SIIEntityPanel {

  /**
   * Created by field initializers, so they exist before the constructor's UpdateUI fills their
   * text and before jbInit places them in the grid.
   */
  private JLabel TypeLabel = new JLabel(),
      StateLabel = new JLabel(),
      MembersLabel = new JLabel(),
      LocationLabel = new JLabel(),
      MetaVerLabel = new JLabel(),
      CapacityLabel = new JLabel(),
      lblStripeSize = new JLabel();
  /**
   * Stays null unless the array type is 2 or 3, which is why UpdateUI checks it before setting the
   * rate.
   */
  private RebuildRatePanel pnlRate;

  /**
   * Raw identify words copied from the array by UpdateUI; IdentifyDataPanel.refresh formats them
   * sixteen per row.
   */
  private int[] IdentifyData;

  /**
   * Re-queries the entity each time, so the labels always show the array's current values rather
   * than those from construction.
   */
  public void UpdateUI() {

    RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

    TypeLabel.setText(array.getRaidType());
    StateLabel.setText(array.getState());
    MembersLabel.setText(array.getMemberCount());
    LocationLabel.setText(array.getLocation());
    MetaVerLabel.setText(array.getMetaVer());
    CapacityLabel.setText(array.getCapacity());

    if (pnlRate != null) {
      pnlRate.setRate(array.getRebuildRate());
    }

    // Set before Identify.refresh below, which reads it, and also before jbInit builds the debug
    // tab, whose constructor reads it too.
    IdentifyData = array.getIdentify().IdentifyData;

    Members.refresh();
    Smart.refresh();
    // Identify exists only if jbInit added the debug tab, and that happens under the same
    // RunAsDebug flag.
    if (Identify != null && SystemSetting.RunAsDebug) {
      Identify.refresh();
    }

  }

  public void RemoveDevice() {

    RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

    // The entity may no longer be found by this tag, and in that case nothing is deleted.
    if (array != null) {
      DeleteRAIDBlockPane(array);
    }

  }

  /**
   * Refreshes only when the object passed is this very panel; any other object, including null, is
   * ignored.
   */
  public void AddDevice(Object enobj) {
    if (enobj != this) {
      return;
    }
    UpdateUI();
  }

  /**
   * Field initializers have already built Members and Smart, which query the entity by tag, so
   * UpdateUI can refresh them here; UpdateUI runs before jbInit so IdentifyData is ready for the
   * debug tab. An exception from jbInit is only printed, leaving the panel partly laid out.
   */
  public SIIRAIDBlockPanel(RAIDArraySet entity) {
    super(entity.GetName(), entity.GetTag());
    UpdateUI();
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    ContentPanel.setBorder(new TitledBorder(""));
    ContentPanel.setLayout(new BorderLayout());

    Box hbox = new Box(BoxLayout.X_AXIS);
    RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
    RioArrayBlockClass rb = array.getArrayBlock();

    JPanel tmp = null;

    // Six label rows are common to all types, and types 1 and 3 add a seventh stripe-size row
    // below; type 1 therefore gets a 7 by 2 grid and type 2 a 6 by 2 grid.
    if ( (rb.arrayType == 1) ||
        (rb.arrayType == 3) ) {
      tmp = new JPanel(new GridLayout(7, 2));
    }
    else if (rb.arrayType == 2) {
      tmp = new JPanel(new GridLayout(6, 2));
    }

    tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_TYPE_LABEL_TITLE")));
    tmp.add(TypeLabel);
    tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_STATE_LABEL_TITLE")));
    tmp.add(StateLabel);
    tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_MBRS_LABEL_TITLE")));
    tmp.add(MembersLabel);
    tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_LOC_LABEL_TITLE")));
    tmp.add(LocationLabel);
    tmp.add(new JLabel(ObjectFactory.getString(
        "RAIDSET_METAVER_LABEL_TITLE")));
    tmp.add(MetaVerLabel);
    tmp.add(new JLabel(ObjectFactory.getString(
        "RAIDSET_CAPACITY_LABEL_TITLE")));
    tmp.add(CapacityLabel);

    JLabel titleStripeSize = new JLabel();
    JLabel titleRebuildRate = new JLabel();

    // Only types 1 and 3 add the stripe row, so this must stay in step with the row counts chosen
    // above; for example, a stripeSize of 64 shows as "64 " followed by the unit string.
    switch (rb.arrayType) {
      case 1:
        titleStripeSize.setText(ObjectFactory.getString(
            "RAIDSET_STRIPSIE_TITLE"));
        lblStripeSize.setText("" + rb.stripeSize + " "
                              + ObjectFactory.getString(
                                  "RAIDSET_STRIPSIE_UNITNAME"));
        tmp.add(titleStripeSize);
        tmp.add(lblStripeSize);
        break;
      case 3:
        titleStripeSize.setText(ObjectFactory.getString(
            "RAIDSET_STRIPSIE_TITLE"));
        lblStripeSize.setText("" + rb.stripeSize + " "
                              + ObjectFactory.getString(
                                  "RAIDSET_STRIPSIE_UNITNAME"));
        tmp.add(titleStripeSize);
        tmp.add(lblStripeSize);
        break;
    }

    hbox.add(tmp);
    // Keeps a fixed 150-pixel gap to the right of the label grid.
    hbox.add(Box.createHorizontalStrut(150));
    ContentPanel.add(hbox, BorderLayout.CENTER);
    // Only types 2 and 3 get the rate control, and the slider starts at the array's stored rate.
    if ( (rb.arrayType == 2) ||
        (rb.arrayType == 3)) {
      pnlRate = new RebuildRatePanel();
      titleRebuildRate.setText(ObjectFactory.getString(
          "RAIDSET_REBUILDRATE_TITLE"));
      pnlRate.setRate(array.getRebuildRate());
      JPanel tmpRate = new JPanel(new BorderLayout());
      tmpRate.add(titleRebuildRate, BorderLayout.NORTH);
      tmpRate.add(pnlRate, BorderLayout.CENTER);
      ContentPanel.add(tmpRate, BorderLayout.SOUTH);
    }

    add(Members, ObjectFactory.getString("RAIDMBR_TAB_TITLE"));
    add(Smart, ObjectFactory.getString("DEVICE_SMART_TAB_TITLE"));

    // The identify tab is added only in debug mode, matching the null check in UpdateUI.
    if (SystemSetting.RunAsDebug) {
      AddOtherTabs();
    }

  }

  void AddOtherTabs() {
    Identify = new IdentifyDataPanel();
    add(Identify, ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"));
  }

  /**
   * Slider and Apply button for the array's rebuild rate; Apply is enabled by moving the slider
   * away from the stored rate.
   */
  class RebuildRatePanel
      extends JPanel {
    /**
     * The range 0 to 100 fits the byte cast used when the rate is applied.
     */
    private JSlider sliderRate = new JSlider(0, 100);
    private JButton btnApply;

    public RebuildRatePanel() {

      sliderRate.setOrientation(JSlider.HORIZONTAL);
      sliderRate.setPaintTicks(true);
      sliderRate.setMajorTickSpacing(10);
      sliderRate.setMinorTickSpacing(5);
      sliderRate.setPaintLabels(false);
      // With snapping and a minor spacing of 5, a released drag settles on a multiple of 5.
      sliderRate.setSnapToTicks(true);
      // Compares against the freshly queried stored rate, so a setRate from UpdateUI that matches
      // it leaves Apply disabled. btnApply is assigned later in this constructor, and no value
      // change happens before then.
      sliderRate.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {

          RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

          if (sliderRate.getValue() != array.getRebuildRate()) {

            btnApply.setEnabled(true);

          }

        }
      });

      // On Linux the slider cannot be moved, so user input never enables Apply.
      if (SystemSetting.LinuxOS) {
        sliderRate.setEnabled(false);
      }

      Box hbox = new Box(BoxLayout.X_AXIS);
      hbox.add(new JLabel(ObjectFactory.getString("SET_REBUILD_RATE_LOW_LABEL")));
      hbox.add(sliderRate);
      hbox.add(new JLabel(ObjectFactory.getString(
          "SET_REBUILD_RATE_HIGH_LABEL")));

      btnApply = new JButton(ObjectFactory.getString(
          "RAIDSET_APPLY_BUTTON_TITLE"));
      btnApply.setEnabled(false);
      // Sends the rebuild-rate command with the slider value as a byte and the array entity, then
      // disables Apply until the value next differs from the stored rate.
      btnApply.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {

          RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

          Messenger messenger = ObjectFactory.GetMessenger();
          messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE,
                                  new Object[] {
                                  new Byte( (byte) sliderRate.getValue()),
                                  array});

          btnApply.setEnabled(false);
        }
      });
      Box vbox = new Box(BoxLayout.Y_AXIS);
      vbox.add(hbox);
      vbox.add(btnApply);
      add(vbox);

    }

    /**
     * A value that differs from the current one fires the change listener above.
     */
    public void setRate(int rate) {
      sliderRate.setValue(rate);
    }
  }

  /**
   * Shows the identify words as a 16 by 16 grid of hex values, with a fixed row-header column of
   * offsets that stays visible while scrolling sideways.
   */
  class IdentifyDataPanel
      extends JPanel {

    private JScrollPane pane1;
    private JTable data;
    private JTable fixedTable;
    /**
     * Sixteen rows of sixteen cells, each a 4-digit hex string, or null until data is loaded.
     */
    String id[][] = new String[16][16]; // identify data
    String base[] = new String[16]; // identify main list
    String header1[] = {
        ObjectFactory.getString("DEVICE_IDENTIFY_TABLE_HEADER")};
    /**
     * Column titles "+0" through "+F", the offset within a row.
     */
    String header2[] = new String[16];

    /**
     * Entry j+k goes to row j/16, column k; for example, entry 19 lands in row 1, column 3, and a
     * value of 0x3F shows as "003F". The data must hold at most 256 entries in whole groups of 16,
     * and null data leaves the grid unchanged.
     */
    void refresh() {

      if (SIIRAIDBlockPanel.this.IdentifyData == null) {
        return;
      }

      for (int j = 0; j < SIIRAIDBlockPanel.this.IdentifyData.length; j += 16) {
        for (int k = 0; k < 16; k++) {
          id[j / 16][k] = AlignHex(Integer.toHexString(
              SIIRAIDBlockPanel.this.IdentifyData[j + k]).
                                   toUpperCase());
        }
      }
    }

    public IdentifyDataPanel() {

      // Runs before the tables are built, so the first paint already shows whatever identify data
      // exists.
      refresh();

      // For i = 10 this gives "[000A]" and the column title "+A".
      for (int i = 0; i < 16; i++) {
        base[i] = "[" +
            AlignHex(Integer.toHexString(i).toUpperCase()) +
            "]";
        header2[i] = "+" + Integer.toHexString(i).toUpperCase();
      }

      setLayout(new BorderLayout());

      // The row header shows each row's starting offset; row 3 gives 3*16 = 48, which shows as
      // "0030".
      AbstractTableModel fixedModel = new AbstractTableModel() {

        public boolean CellEditable(int row, int col) {
          return false;
        }

        public int getColumnCount() {
          return 1;
        }

        public int getRowCount() {
          return 16;
        }

        public String getColumnName(int col) {
          return "Data";
        }

        public Object getValueAt(int row, int col) {
          return AlignHex(Integer.toHexString(row * 16).toUpperCase());
        }

      };

      // Reads id directly, so values written by refresh appear at the next paint.
      AbstractTableModel model = new AbstractTableModel() {

        public boolean CellEditable(int row, int col) {
          return false;
        }

        public int getColumnCount() {
          return 16;
        }

        public int getRowCount() {
          return 16;
        }

        public String getColumnName(int col) {
          return header2[col];
        }

        public Object getValueAt(int row, int col) {
          return id[row][col];
        }

      };

      // The no-op moveColumn means header drags never reorder the columns, so each column keeps
      // matching its "+n" offset.
      data = new JTable(model) {
        protected TableColumnModel createDefaultColumnModel() {
          return new DefaultTableColumnModel() {
            public void moveColumn(int column, int targetColumn) {
              // columns can't be reordered
            }
          };
        }
      };

      data.setShowHorizontalLines(true);
      data.setShowVerticalLines(true);
      data.setRowSelectionAllowed(true);
      data.setAutoResizeMode(data.AUTO_RESIZE_OFF);
      data.getTableHeader().setResizingAllowed(false);
      SIIWizardDialog.setSingleSelectionColor(data);

      Font ft = data.getFont();
      FontMetrics m = data.getFontMetrics(ft);
      Enumeration header = data.getTableHeader().getColumnModel().getColumns();
      while (header.hasMoreElements()) {
        TableColumn col = (TableColumn) header.nextElement();
        // Each column starts as wide as four M glyphs in the table font, enough for a 4-digit
        // value.
        col.setPreferredWidth(m.stringWidth("MMMM"));
      }

      Enumeration dcol = data.getColumnModel().getColumns();
      while (dcol.hasMoreElements()) {
        TableColumn d = (TableColumn) dcol.nextElement();
        d.sizeWidthToFit();
      }

      fixedTable = new JTable(fixedModel);
      fixedTable.setShowHorizontalLines(true);
      fixedTable.setShowVerticalLines(true);
      // Disabled so the offset column cannot be selected.
      fixedTable.setEnabled(false);
      fixedTable.setAutoResizeMode(fixedTable.AUTO_RESIZE_OFF);
      fixedTable.getTableHeader().setResizingAllowed(false);
      ft = fixedTable.getFont();
      m = fixedTable.getFontMetrics(ft);
      fixedTable.getTableHeader().getColumnModel().getColumn(0).
          setPreferredWidth(m.stringWidth("MMMMM"));

      fixedTable.getColumnModel().getColumn(0).sizeWidthToFit();

      pane1 = new JScrollPane(data);
      pane1.setHorizontalScrollBarPolicy(pane1.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      // As the row header view, the offsets scroll vertically in step with the data but stay put
      // horizontally; the offset table's header fills the upper-left corner above them.
      JViewport viewport = new JViewport();
      viewport.setView(fixedTable);
      viewport.setPreferredSize(fixedTable.getPreferredSize());
      pane1.setRowHeaderView(viewport);
      pane1.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                      fixedTable.getTableHeader());
      add(pane1, BorderLayout.CENTER);
    }
  }

  /**
   * Left-pads with zeros to four characters, e.g. "3F" becomes "003F"; strings of four or more
   * characters, such as the 8 digits of a negative int, are returned unchanged.
   */
  private String AlignHex(String val) {
    String hex = "";

    for (int i = val.length(); i < 4; i++) {
      hex += "0";
    }

    return hex + val;
  }

  /**
   * SMART status labels and a spare enable/disable choice, applied to hardware through the Apply
   * button.
   */
  class SmartPanel
      extends JPanel {

    private TitledBorder titled1 = new TitledBorder(ObjectFactory.getString(
        "RAIDSMART_SMARTINFO_GRPBOX_TITLE"));
    private TitledBorder titled3 = new TitledBorder(ObjectFactory.getString(
        "RAIDSMART_SPARE_REBUILD_GRPBOX_TITLE"));

    private JPanel pane1 = new JPanel();
    private JPanel pane3 = new JPanel();
    private JPanel pane4 = new JPanel();
    JLabel SmartSupport = new JLabel(),
        SmartEnabled = new JLabel(),
        SmartStatus = new JLabel();

    JButton ApplyButton = new JButton(ObjectFactory.getString(
        "RAIDSMART_APPLY_BUTTON_TITLE"));

    JRadioButton SpareEnabled = new JRadioButton(ObjectFactory.getString(
        "DEVICE_SMART_CACHE_ENABLE")),
        SpareDisabled = new JRadioButton(ObjectFactory.getString(
            "DEVICE_SMART_CACHE_DISABLE"));

    // Refresh SmartPanel
    void refresh() {
      RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

      SmartSupport.setText(array.GetSmartSupport());
      SmartEnabled.setText(array.GetSmartEnable());
      SmartStatus.setText(array.GetSmartStatus());

      boolean enabled = array.getSpareEnable();

      // setSelected fires no action events, so a refresh never enables Apply.
      SpareEnabled.setSelected(enabled);
      SpareDisabled.setSelected(!enabled);

    }

    public SmartPanel() {
      // Fills the labels and radio buttons from the entity before the layout is built.
      refresh();

      setLayout(new BorderLayout());
      Box mainbox = new Box(BoxLayout.Y_AXIS);

      pane1.setBorder(titled1);
      pane3.setBorder(titled3);

      Box hbox1 = new Box(BoxLayout.X_AXIS);
      JPanel temp1 = new JPanel();
      hbox1.add(temp1);
      hbox1.add(Box.createHorizontalStrut(50));
      temp1.setLayout(new java.awt.GridLayout(3, 2));
      temp1.add(new JLabel(ObjectFactory.getString(
          "RAIDSMART_SMART_SUPPORT_LABEL_TITLE")));
      temp1.add(SmartSupport);
      temp1.add(new JLabel(ObjectFactory.getString(
          "RAIDSMART_SMART_ENABLED_LABEL_TITLE")));
      temp1.add(SmartEnabled);
      temp1.add(new JLabel(ObjectFactory.getString(
          "RAIDSMART_SMART_STATUS_LABEL_TITLE")));
      temp1.add(SmartStatus);
      pane1.setLayout(new BorderLayout());
      pane1.add(hbox1, BorderLayout.CENTER);
      pane3.setLayout(new BorderLayout());
      pane3.add(new JLabel(ObjectFactory.getString(
          "RAIDSMART_SPARE_COMMENT_TEXT")), BorderLayout.NORTH);

      // The group makes the two radio buttons mutually exclusive.
      ButtonGroup grp = new ButtonGroup();
      grp.add(SpareEnabled);
      grp.add(SpareDisabled);

      JPanel tmp3 = new JPanel();
      tmp3.setLayout(new GridLayout(2, 1));
      tmp3.add(SpareEnabled);
      tmp3.add(SpareDisabled);
      pane3.add(tmp3, BorderLayout.CENTER);

      pane4.setLayout(new BorderLayout());
      Box hbox4 = new Box(BoxLayout.X_AXIS);
      hbox4.add(Box.createGlue());
      hbox4.add(ApplyButton);
      pane4.add(hbox4, BorderLayout.CENTER);

      mainbox.add(pane1);
      mainbox.add(pane3);
      mainbox.add(pane4);
      add(mainbox, BorderLayout.CENTER);

      // Listener
      SpareDisabled.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ApplyButton.setEnabled(true);
        }
      });
      SpareEnabled.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          ApplyButton.setEnabled(true);
        }
      });
      ApplyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doApply();
        }
      });

      // Apply starts disabled and is enabled only by the user clicking one of the radio buttons.
      ApplyButton.setEnabled(false);
    }

    // Apply spare & rebuild
    void doApply() {
      // Sends the spare command with getComponentTag() as a Long and 1 or 0 for the chosen radio
      // button, then disables Apply again.
      Messenger messenger = ObjectFactory.GetMessenger();
      messenger.SetupHardware(FirmwareHandler.
                              IOCTL_CMD_MINIPORT_ENABLE_SPARE,
                              new Object[] {
                              new Long(getComponentTag()),
                              new Byte( (byte) (SpareEnabled.isSelected()?1:0))});

      ApplyButton.setEnabled(false);
    }
  }

  /**
   * Table of the array's members, with a Remove button whose availability depends on the RAID type
   * and the member count.
   */
  class SIIRaidMemberPanel
      extends JPanel {

    JPanel InfoPane = new JPanel(new BorderLayout());
    JPanel center = new JPanel(new GridLayout(2, 1));
    JPanel south = new JPanel(new BorderLayout());
    JScrollPane MemberPane = new JScrollPane();
    JButton RemoveButton = new JButton(ObjectFactory.getString(
        "RAIDMBR_REMOVE_BUTTON_TITLE"));

    /**
     * These titles also serve as lookup keys in MemberInfo.GetIndex, so their order fixes which
     * getter each column shows.
     */
    String header[] = {ObjectFactory.getString("RAIDMBR_MBRIDX_TITLE"),
        ObjectFactory.getString("RAIDMBR_DEVLOC_TITLE"),
        ObjectFactory.getString("RAIDMBR_STATE_TITLE"),
        ObjectFactory.getString("RAIDMBR_REBUILD_TITLE")};

    /**
     * Rebuilt from the entity by each refresh; its order is the table's row order.
     */
    Members MbrInfo = new Members();

    AbstractTableModel tblModel = new AbstractTableModel() {
      public boolean CellEditable(int row, int col) {
        return false;
      }

      public int getColumnCount() {
        return header.length;
      }

      public int getRowCount() {
        return MbrInfo.size();
      }

      public String getColumnName(int col) {
        return header[col];
      }

      // Looks up the value by the model's column name, so it stays right after the rebuild
      // column is removed or the user moves a column.
      public Object getValueAt(int row, int col) {
        MemberInfo info = MbrInfo.GetMbr(row);

        if (info == null) {
          return null;
        }

        return info.GetValue(getColumnName(col));
      }

    };

    JTable MemberTable;

    /**
     * Any selection change enables Remove; checkEnableMemberTableSelection attaches this listener
     * only while a member may be removed.
     */
    ListSelectionListener selListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        RemoveButton.setEnabled(true);
      }
    };

    public SIIRaidMemberPanel() {
      InfoPane.add(new JLabel(ObjectFactory.getString("RAIDMBR_COMMENT_TEXT")),
                   BorderLayout.CENTER);

      // Picks the renderer by the value's runtime class, so a ProgressPane value in the rebuild
      // column gets the ProgressPane renderer even though the model's column class is Object.
      MemberTable = new JTable(tblModel) {
        public TableCellRenderer getCellRenderer(int row, int column) {
          TableColumn tableColumn = getColumnModel().getColumn(column);
          TableCellRenderer renderer = tableColumn.getCellRenderer();
          if (renderer == null) {
            Class c = getColumnClass(column);
            Object o = getValueAt(row, column);

            if (o != null) {
              c = getValueAt(row, column).getClass();
            }

            renderer = getDefaultRenderer(c);
          }
          return renderer;
        }

      };

      // Returns the ProgressPane value itself as the painted cell component.
      MemberTable.
          setDefaultRenderer(ProgressPane.class,
                             new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus, int row, int column) {
          return (ProgressPane) value;
        }
      });
      MemberTable.setRowHeight(25);
      MemberTable.getColumnModel().getColumn(0).setPreferredWidth(80);
      MemberTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      MemberTable.setAutoResizeMode(MemberTable.AUTO_RESIZE_OFF);

      // Always passes hasFocus as false, so a focused cell is drawn without a focus border.
      TableCellRenderer render = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus, int row, int col) {
          return super.getTableCellRendererComponent(table, value, isSelected, false, row,
              col);
        }
      };

      // AbstractTableModel's getColumnClass returns Object for every column, so each pass
      // registers render for Object.class; String values reach it through getDefaultRenderer's
      // superclass lookup.
      for (int i = 0; i < 3; i++) {
        MemberTable.setDefaultRenderer(MemberTable.getColumnClass(i), render);
      }

      RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);

      // striped sets have no rebuild column
      if (array.getRaidType().equals("Striped Set")) {
        // Removes only the view column; the model still reports four columns.
        MemberTable.removeColumn(MemberTable.getColumnModel().getColumn(3));
      }

      MemberPane.getViewport().add(MemberTable);

      center.add(InfoPane);
      center.add(MemberPane);

      Box hbox = new Box(BoxLayout.X_AXIS);
      hbox.add(Box.createGlue());
      hbox.add(RemoveButton);
      south.add(hbox, BorderLayout.CENTER);
      RemoveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          doRemove();
        }
      });

      RemoveButton.setEnabled(false);

      setLayout(new BorderLayout());
      add(center, BorderLayout.CENTER);
      add(south, BorderLayout.SOUTH);

      // The shared MemberMonitor runs only while this panel is shown.
      addComponentListener(new ComponentAdapter() {
        public void componentShown(ComponentEvent e) {
          this_componentShown(e);
        }

        public void componentHidden(ComponentEvent e) {
          this_componentHidden(e);
        }
      });

      // Any bound property change rechecks visibility and starts or stops the monitor to match.
      addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
          this_propertyChange(e);
        }
      });

    }

    /**
     * After the user confirms, removes the selected member; for a mirrored striped set,
     * validateRemove must pass first or an error is shown and the selection is reset. The command
     * carries the array tag as a Long and the member's MemberIdx as a byte, and refresh then
     * rebuilds the rows from the entity.
     */
    private void doRemove() {
      if (JOptionPane.
          showConfirmDialog(this, ObjectFactory.getString(
          "CONFIRM_REMOVE_DEVICE"),
                            ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"),
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
      int row = MemberTable.getSelectedRow();

      MemberInfo info = MbrInfo.GetMbr(row);

      if (info.RaidType.equals("Mirrored Striped Set")) {

        if (validateRemove(row) == false) {

          JOptionPane.showMessageDialog(this,
                                        ObjectFactory.getString(
              "RAIDMBR_REMOVE_ERROR_MESSAGE"),
                                        ObjectFactory.getString(
              "ERROR_MESSAGE_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);

          MemberTable.clearSelection();

          RemoveButton.setEnabled(false);

          return;
        }

      }
      MbrInfo.RemoveMbr(row);

      Messenger messenger = ObjectFactory.GetMessenger();
      messenger.SetupHardware(FirmwareHandler.
                              IOCTL_CMD_RIO_REMOVE_MEMBER,
                              new Object[] {new Long(
          SIIRAIDBlockPanel.this.tag),
                              new Byte( (byte) info.MemberIdx)});

      MemberTable.clearSelection();

      RemoveButton.setEnabled(false);

      refresh();

    }

    /**
     * Returns true once two of the remaining rows (all rows except the chosen one) have different
     * MemberIdx parity. For example, with indices 0,1,2,3 and row 0 chosen, the remaining parities
     * are 1 then 0, giving true; with 0,2,3 and row 2 chosen, the remaining parities are 0 and 0,
     * giving false.
     */
    private boolean validateRemove(int row) {

      boolean result = false;
      int stripeIndex = -1;
      int i;
      int index = row;

      for (i = 0; i < MbrInfo.size(); i++) {

        if (index != i) {

          if (stripeIndex == -1) {
            // The parity is the stripe index, the same second-level value that GetMbrIdx shows.
            stripeIndex = MbrInfo.GetMbr(i).MemberIdx % 2; // set stripe index
          }
          else if (stripeIndex != (MbrInfo.GetMbr(i).MemberIdx %
                                   2)) {
            result = true;
            break;
          }
        }
      }

      return result;
    }

    private void this_componentShown(ComponentEvent e) {
      startTimer();
    }

    private void this_componentHidden(ComponentEvent e) {
      stopTimer();
    }

    private void this_propertyChange(PropertyChangeEvent e) {
      if (isVisible()) {
        startTimer();
      }
      else {
        stopTimer();
      }
    }

    private void startTimer() {
      if (MemberMonitor.getInstance().isRunning() == false) {
        MemberMonitor.getInstance().start();
      }
    }

    private void stopTimer() {
      // Returns early while the monitor is uninitialized, so getInstance is reached only after
      // initialization.
      if (!MemberMonitor.IsInitialized) {
        return;
      }

      if (MemberMonitor.getInstance().isRunning() == true) {
        MemberMonitor.getInstance().stop();
      }
    }

    /**
     * Clears the list and rebuilds it from the entity's current member array; a null array leaves
     * the table empty.
     */
    public void refresh() {
      MbrInfo.clearAll();

      RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
      RioArrayBlockClass block = array.getArrayBlock();

      RioArrayMemberClass m[] = block.members;

      if (m != null) {
        for (int i = 0; i < m.length; i++) {
          // Every row carries the array's RAID type, which decides its index label and the removal
          // rules.
          MemberInfo info = new MemberInfo(m[i], array.getRaidType());
          MbrInfo.AddMbr(info);
        }
      }

      checkEnableMemberTableSelection();
      MemberTable.invalidate();
      MemberTable.repaint(0);
    }

    // rows are selectable only while a member may still be removed
    private void checkEnableMemberTableSelection() {

      MemberInfo info = MbrInfo.GetMbr(0);
      int size = MbrInfo.size();
      // held at most once: the branches below add it back while a member may be removed
      MemberTable.getSelectionModel().removeListSelectionListener(selListener);

      // A mirrored set down to one member offers no row to remove.
      if (info != null && info.RaidType.equals("Mirrored Set")) {

        if (size == 1) {
          MemberTable.setRowSelectionAllowed(false);
          MemberTable.getSelectionModel().removeListSelectionListener(
              selListener);
        }
        else {
          MemberTable.setRowSelectionAllowed(true);
          MemberTable.getSelectionModel().addListSelectionListener(
              selListener);
        }

      }
      else if (info != null && info.RaidType.equals("Mirrored Striped Set")) {

        // A mirrored striped set with only two members also blocks removal.
        if (size == 2) {
          MemberTable.setRowSelectionAllowed(false);
          MemberTable.getSelectionModel().removeListSelectionListener(
              selListener);
        }
        else {
          MemberTable.setRowSelectionAllowed(true);
          MemberTable.getSelectionModel().addListSelectionListener(
              selListener);
        }
      }
      else {
        // Any other type, or an empty list where info is null, disables selection and leaves the
        // listener detached.
        MemberTable.setRowSelectionAllowed(false);
      }

    }

    class ProgressPane
        extends JPanel {
      /**
       * Shows a rebuild percentage from 0 to 100 as text on the bar.
       */
      JProgressBar bar = new JProgressBar(0, 100);

      ProgressPane() {
        setLayout(new BorderLayout());
        bar.setStringPainted(true);
        add(bar);
      }

      public void setValue(int val) {
        bar.setValue(val);
      }
    }

    /**
     * Snapshot of one member taken at refresh; its getters turn the stored values into the table's
     * cell values.
     */
    class MemberInfo {
      int MemberIdx;
      int DevIdx;
      int RebuildPercent;
      String State;
      String RaidType;

      MemberInfo() {
      }

      MemberInfo(RioArrayMemberClass m, String raidType) {
        MemberIdx = m.memIdx;
        DevIdx = m.DevIdx;
        State = m.GetMbrState();
        RebuildPercent = m.Percent;
        RaidType = raidType;
      }

      /**
       * For a mirrored striped set, MemberIdx 5 gives the mirror name plus "2" followed by the
       * stripe name plus "1"; any unlisted RAID type gives an empty string.
       */
      String GetMbrIdx() {
        String mbrIdx = "";

        if (RaidType.equals("Striped Set")) {
          mbrIdx = ObjectFactory.getString("RAID_SET_STRIPE_NAME") +
              Integer.toString(MemberIdx);
        }
        else if (RaidType.equals("Mirrored Set")) {
          mbrIdx = ObjectFactory.getString("RAID_SET_MIRROR_NAME") +
              Integer.toString(MemberIdx);
        }
        else if (RaidType.equals("Mirrored Striped Set")) {

          mbrIdx = ObjectFactory.getString("RAID_SET_MIRROR_NAME") +
              Integer.toString(MemberIdx / 2) + // set mirror index (top level)
              ObjectFactory.getString("RAID_SET_STRIPE_NAME") +
              Integer.toString(MemberIdx % 2); //  set stripe index (second level)

        }

        return mbrIdx;

      }

      String GetDevIdx() {
        return ObjectFactory.getString("RAID_SET_CHANNEL_NAME") +
            Integer.toString(DevIdx);
      }

      String GetState() {
        return State;
      }

      /**
       * Builds a new ProgressPane on each call, so each rebuild cell is painted with the percent
       * stored at the last refresh.
       */
      ProgressPane GetRate() {
        ProgressPane bar = new ProgressPane();
        bar.setValue(RebuildPercent);
        return bar;
      }

      /**
       * Maps a column title to its getter through GetIndex; an unknown title gives null.
       */
      Object GetValue(String col) {
        int index = GetIndex(col);

        if (index < 0) {
          return null;
        }

        switch (index) {
          case 0:
            return GetMbrIdx();
          case 1:
            return GetDevIdx();
          case 2:
            return GetState();
          case 3:
            return GetRate();
          default:
            return null;
        }
      }

      /**
       * Matching ignores case and the first match wins, so two titles equal apart from case both
       * map to the earlier column.
       */
      private int GetIndex(String name) {
        for (int i = 0; i < header.length; i++) {
          if (header[i].equalsIgnoreCase(name)) {
            return i;
          }
        }

        return -1;
      }
    }

    /**
     * Vector of MemberInfo in table row order.
     */
    class Members {
      private Vector data = new Vector();

      public int size() {
        return data.size();
      }

      public void AddMbr(MemberInfo obj) {
        data.add(obj);
      }

      /**
       * Returns null for an index past the end, which is how checkEnableMemberTableSelection
       * detects an empty list.
       */
      public MemberInfo GetMbr(int i) {
        if (i >= data.size()) {
          return null;
        }

        return (MemberInfo) data.elementAt(i);
      }

      /**
       * Removes the first entry whose MemberIdx equals the argument and returns it, or returns
       * null if none matches.
       */
      public MemberInfo RemoveMbr(int MbrIdx) {
        for (int i = 0; i < data.size(); i++) {
          MemberInfo info = (MemberInfo) data.elementAt(i);
          if (info.MemberIdx == MbrIdx) {
            data.removeElement(info);
            return info;
          }

        }

        return null;
      }

      public void clearAll() {
        data.clear();
      }
    }

  }

  /**
   * Field initializers run after the superclass constructor and before the constructor body, so
   * both panels exist when the constructor calls UpdateUI.
   */
  SIIRAIDBlockPanel.SIIRaidMemberPanel Members = new
      SIIRAIDBlockPanel.SIIRaidMemberPanel();
  SIIRAIDBlockPanel.SmartPanel Smart = new SIIRAIDBlockPanel.SmartPanel();
  /**
   * Stays null unless debug mode adds the identify tab.
   */
  SIIRAIDBlockPanel.IdentifyDataPanel Identify;

}
