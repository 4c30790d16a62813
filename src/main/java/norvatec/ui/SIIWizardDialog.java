package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayMemberClass;

/**
 * The RAID management wizard. The task page comes first; its Next opens the page of the chosen
 * task, whose Next sends that task's Messenger request and closes the dialog.
 */
public class SIIWizardDialog extends JDialog {

  static final Color SelectionBackground = new Color(0, 51, 153);
  static final Color SelectionForeground = Color.white;

  SIIWizardTaskPanel TaskPanel;
  SIICreateSetPanel CreatePanel;
  SIIDeleteSetPanel DeletePanel;
  SIISparePanel SparePanel;
  SIIAddMemberPanel AddMemberPanel;
  SIIPanel CurrentPanel;

  public SIIWizardDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    try {
      // A failure while building is printed, and the dialog is still constructed.
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Closing the window does the same as Cancel.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    // Each page is built once. showPanel reloads a page's choices every time it is shown, so one
    // instance serves repeated visits.
    TaskPanel = new SIIWizardTaskPanel(this);
    CreatePanel = new SIICreateSetPanel(this);
    DeletePanel = new SIIDeleteSetPanel(this);
    SparePanel = new SIISparePanel(this);
    AddMemberPanel = new SIIAddMemberPanel(this);
    showPanel(TaskPanel);
  }

  public void showDialog() {
    setVisible(true);
  }

  /**
   * Puts the page in place of the current one, after its resetParams has reloaded its choices
   * from the entities.
   */
  void showPanel(SIIPanel panel) {
    // Choices are reloaded before the page is added, so it never shows rows from an earlier visit.
    panel.resetParams();
    if (CurrentPanel != null) {
      getContentPane().remove(CurrentPanel);
    }
    CurrentPanel = panel;
    getContentPane().add(panel, BorderLayout.CENTER);
    // The content pane changed while possibly showing, so it is laid out again. The repaint clears
    // the old page.
    validate();
    repaint();
    panel.setFocus();
  }

  /**
   * Tells the user why the page's Next was refused; nothing has been sent.
   */
  void refuse(String key) {
    JOptionPane.showMessageDialog(this, ObjectFactory.getString(key),
                                  ObjectFactory.getString("WIZARD_TITLE"),
                                  JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Single-row selection in the wizard's selection colours. The default renderers show a null
   * cell as empty.
   */
  public static void setSingleSelectionColor(JTable table) {
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setSelectionBackground(SelectionBackground);
    table.setSelectionForeground(SelectionForeground);
  }

  /**
   * Fills a page's title pane with a bold title and a one-line explanation.
   */
  static void addTitle(SIIPanel page, JPanel titlePanel, String titleKey, String textKey) {
    JLabel title = new JLabel(ObjectFactory.getString(titleKey));
    title.setFont(title.getFont().deriveFont(Font.BOLD));
    titlePanel.setLayout(new GridBagLayout());
    titlePanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
    page.addToGridBag(titlePanel, title, 0, 0, 1, 1, 1d, 1d);
    page.addToGridBag(titlePanel, new JLabel(ObjectFactory.getString(textKey)), 0, 1, 1, 1, 1d, 1d);
  }

  /**
   * A read-only table with the given header keys; with check, column 0 is an editable check box
   * column and rows are not selected.
   */
  static JTable createTable(String[] keys, final boolean check) {
    String[] header = new String[keys.length];
    for (int i = 0; i < keys.length; i++) {
      header[i] = ObjectFactory.getString(keys[i]);
    }
    JTable table = new JTable(new DefaultTableModel(header, 0) {
      public boolean isCellEditable(int row, int col) {
        // Only column 0 of a check table can be edited; every other cell is read-only.
        return check && col == 0;
      }

      public Class getColumnClass(int col) {
        // The Boolean class makes JTable render and edit column 0 as a check box.
        return (check && col == 0) ? Boolean.class : Object.class;
      }
    });
    setSingleSelectionColor(table);
    // Rows of check tables cannot be selected; their choices come from getChecked, not
    // getSelectedRow.
    table.setRowSelectionAllowed(!check);
    table.getTableHeader().setReorderingAllowed(false);
    table.setPreferredScrollableViewportSize(new Dimension(300, 60));
    if (check) {
      table.getColumnModel().getColumn(0).setMaxWidth(50);
    }
    return table;
  }

  static JTable createDiskTable(boolean check) {
    JTable table = check ? createTable(new String[] {"WIZARD_USE_COLUMN", "RAIDMBR_DEVLOC_TITLE",
                                       "WIZARD_MODEL_COLUMN", "WIZARD_CAPACITY_COLUMN"}, true)
        : createTable(new String[] {"RAIDMBR_DEVLOC_TITLE", "WIZARD_MODEL_COLUMN",
                      "WIZARD_CAPACITY_COLUMN"}, false);
    // The capacity column needs less room than the location and model columns.
    table.getColumnModel().getColumn(table.getColumnCount() - 1).setPreferredWidth(40);
    return table;
  }

  static JTable createSetTable() {
    return createTable(new String[] {"WIZARD_SET_COLUMN", "WIZARD_TYPE_COLUMN",
                       "WIZARD_MEMBERS_COLUMN", "RAIDMBR_STATE_TITLE"}, false);
  }

  /**
   * One row per disk, in the order of the vector; check rows start unchecked.
   */
  static void fillDisks(JTable table, Vector disks, boolean check) {
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    // Old rows are cleared first, so row i always matches element i of disks.
    model.setRowCount(0);
    for (int i = 0; i < disks.size(); i++) {
      DeviceClass d = (DeviceClass) disks.elementAt(i);
      String where = d.card.GetName() + " " + d.channel.GetName();
      model.addRow(check ? new Object[] {Boolean.FALSE, where, d.GetDiskName(), d.GetCapacity()}
                   : new Object[] {where, d.GetDiskName(), d.GetCapacity()});
    }
  }

  static void fillSets(JTable table, Vector sets) {
    DefaultTableModel model = (DefaultTableModel) table.getModel();
    model.setRowCount(0);
    for (int i = 0; i < sets.size(); i++) {
      RAIDArraySet set = (RAIDArraySet) sets.elementAt(i);
      model.addRow(new Object[] {set.GetName(), set.getRaidType(), set.getMemberCount(),
                   set.getState()});
    }
  }

  /**
   * The disks whose check box is set, in table order.
   */
  static Vector getChecked(JTable table, Vector disks) {
    if (table.isEditing()) {
      // A check box still being edited holds its value in the editor; stopping the edit commits
      // it, so the last click counts.
      table.getCellEditor().stopCellEditing();
    }
    Vector checked = new Vector();
    for (int i = 0; i < disks.size(); i++) {
      // equals also treats a null cell as unchecked.
      if (Boolean.TRUE.equals(table.getModel().getValueAt(i, 0))) {
        checked.add(disks.elementAt(i));
      }
    }
    return checked;
  }

  /**
   * The disks of all cards that are not members of a set; spares are left out too unless
   * withSpares is set.
   */
  static Vector getDisks(SIIPanel page, boolean withSpares) {
    Vector disks = new Vector();
    ArrayList cards = ObjectFactory.QueryComputer().GetCards();
    for (int i = 0; i < cards.size(); i++) {
      CardClass card = (CardClass) cards.get(i);
      // A copy, so what seiveRioMember does to it stays out of the card's own device collection.
      Vector dev = new Vector(card.GetDevices());
      ArrayList sets = card.GetRAIDSet();
      for (int j = 0; j < sets.size(); j++) {
        RioArrayMemberClass[] mbrs = ((RAIDArraySet) sets.get(j)).getArrayBlock().members;
        // A set without a member array contributes nothing.
        for (int k = 0; mbrs != null && k < mbrs.length; k++) {
          page.seiveRioMember(dev, mbrs[k].DevIdx);
        }
      }
      int[] spares = card.getSpareDevIndex();
      // With withSpares set, the condition fails at once and the loop never runs.
      for (int k = 0; !withSpares && spares != null && k < spares.length; k++) {
        page.seiveRioMember(dev, spares[k]);
      }
      disks.addAll(dev);
    }
    return disks;
  }

  /**
   * The sets of all cards; with incomplete, only mirrored and RAID 10 sets that lack a member.
   */
  static Vector getSets(boolean incomplete) {
    Vector sets = new Vector();
    ArrayList cards = ObjectFactory.QueryComputer().GetCards();
    for (int i = 0; i < cards.size(); i++) {
      ArrayList list = ((CardClass) cards.get(i)).GetRAIDSet();
      for (int j = 0; j < list.size(); j++) {
        RAIDArraySet set = (RAIDArraySet) list.get(j);
        // A mirror (type 2) needs 2 members and RAID 10 (type 3) needs 4. For example, a RAID 10
        // set with 3 members is listed; a striped set (type 1) never is.
        byte type = set.getArrayBlock().arrayType, n = set.getArrayBlock().numMembers;
        if (!incomplete || (type == 2 && n < 2) || (type == 3 && n < 4)) {
          sets.add(set);
        }
      }
    }
    return sets;
  }
}
