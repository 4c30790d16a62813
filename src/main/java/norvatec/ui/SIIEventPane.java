/*
 * Shows incoming events in a split pane, with a category tree on the left and a table on the right
 * that changes with the tree selection. Events arrive through a property-change listener
 * registered with ObjectFactory under "EVENT". Each event is routed by severity into one per-level
 * table and also into the combined table. The tree's node order (root, then info, warning, error)
 * must stay aligned with the order of the tables vector, because one preorder index selects both
 * the tree icon and the table to show. The pane is a lazily created singleton, and building it
 * registers the listener and starts event delivery.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import norvatec.cp.EventStructure;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;
import norvatec.mp.OperationListener;

/**
 * This class is the Event Pane. All the Event information will be shown in this pane.
 */
public class SIIEventPane extends JPanel {

  DefaultMutableTreeNode Root = new DefaultMutableTreeNode(ObjectFactory.getString("EVENT_ROOT_NODE"));
  SIIEventTree EventTree = new SIIEventTree(Root);
  SIIEventTablePane EventScrollPane = new SIIEventTablePane();
  JScrollPane tree = new JScrollPane(EventTree);
  JSplitPane SplitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, EventScrollPane);
  /**
   * Row cap per table; once a table holds this many rows, its oldest row is dropped before each
   * new one is inserted.
   */
  final static int MAX_EVENT_NUMBER = 200;
  private static SIIEventPane theInstance = null;

  /**
   * The first call builds the pane, which registers the event listener, so event delivery starts
   * only once some caller asks for the instance.
   */
  public static SIIEventPane getInstance() {

    if (theInstance == null) {
      theInstance = new SIIEventPane();
    }
    return theInstance;
  }

  private SIIEventPane() {
    SplitPane1.setContinuousLayout(true);
    SplitPane1.setOneTouchExpandable(false);
    SplitPane1.setDividerSize(3);
    SplitPane1.setDividerLocation(120);
    this.setLayout(new BorderLayout());
    this.add(SplitPane1, BorderLayout.CENTER);
    // Selecting a tree node makes the table pane swap in the matching table.
    EventTree.addTreeSelectionListener(EventScrollPane);
    EventTree.setShowsRootHandles(true);
    EventTree.collapseRow(0);
  }

  /**
   * Returns the node's index in a depth-first walk from start, or -1 if the node is not below
   * start. In this one-level tree the root gives 0 and its children give 1, 2 and 3.
   */
  private int GetNodeIndex(TreeNode start, TreeNode node) {
    TreeNode pnode = start;

    // find
    if (pnode == node) {
      return 0;
    }
    // not find
    int count = pnode.getChildCount();
    // For example, with the Warning node as the target: Info has no children and returns -1, and
    // then the second child matches with j = 0, giving 2 + 0 = 2.
    for (int i = 1; i <= count; i++) {
      TreeNode cnode = pnode.getChildAt(i - 1);
      int j = GetNodeIndex(cnode, node);
      if (j >= 0) {
        return i + j;
      }
    }
    // not found
    return -1;
  }

  public void clearEvents() {
    EventScrollPane.clearEvents();
    // Selecting row 0 (the root) makes the selection listener show the combined table again.
    EventTree.setSelectionRow(0);
  }

  // inner class
  class SIIEventTree extends JTree {

    public SIIEventTree(DefaultMutableTreeNode root) {

      // JTree
      super(root);
      setCellRenderer(new EventTreeCellRenderer());
      setEditable(false);
      // Node
      DefaultMutableTreeNode InfoChild = new DefaultMutableTreeNode(ObjectFactory.getString("EVENT_INFO_NODE"));
      DefaultMutableTreeNode WrningChild = new DefaultMutableTreeNode(ObjectFactory.getString("EVENT_WARN_NODE"));
      DefaultMutableTreeNode ErrorChild = new DefaultMutableTreeNode(ObjectFactory.getString("EVENT_ERROR_NODE"));

      // The order in which the children are added fixes their indices 1, 2 and 3, which pick the
      // icon and the table.
      root.add(InfoChild);
      root.add(WrningChild);
      root.add(ErrorChild);
    }
  }

  // inner class
  class EventTreeCellRenderer extends DefaultTreeCellRenderer {

    ImageIcon[] icons = {
      new ImageIcon(getClass().getResource("/norvatec/image/allevent.gif")),
      new ImageIcon(getClass().getResource("/norvatec/image/info.gif")),
      new ImageIcon(getClass().getResource("/norvatec/image/warning.gif")),
      new ImageIcon(getClass().getResource("/norvatec/image/error.gif"))
    };
    private Font defaultFont;
    private Color SelectedBackgroundColor = Color.lightGray;

    public EventTreeCellRenderer() {

      try {
        defaultFont = new Font("SansSerif", Font.PLAIN, 12);
      } catch (Exception ex) {
      }
    }

    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean selected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
      String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
      ImageIcon icon = null;

      super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      setText(stringValue); // maybe should not be necessary (?)
      setFont(defaultFont);
      setToolTipText(stringValue);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      // The node's preorder index (0 to 3) picks the matching icon from icons.
      icon = icons[GetNodeIndex(node.getRoot(), node)];
      setIcon(icon);
      // The paint method reads this flag to choose the background colour.
      this.selected = selected;
      return this;
    }

    /**
     * Paints the background only to the right of the icon, so the icon sits on the plain parent
     * background while the label area shows the selection colour.
     */
    public void paint(Graphics g) {
      Icon currentI = getIcon();
      Color bColor;

      if (selected) {
        bColor = SelectedBackgroundColor;
      } else if (getParent() != null) {
        bColor = getParent().getBackground();
      } else {
        bColor = getBackground();
      }

      g.setColor(bColor);
      if ((currentI != null) && (getText() != null)) {
        // The fill starts after the icon width plus the icon-to-text gap.
        int offset = (currentI.getIconWidth() + getIconTextGap());

        g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      } else {
        g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
      super.paint(g);
    }
  }

  class SIIEventTablePane extends JScrollPane implements TreeSelectionListener, OperationListener {

    /**
     * The order here (All, Info, Warning, Error) must match the tree's preorder indices 0 to 3.
     */
    Vector tables = new Vector();
    SIIEventTable EventTable = new SIIEventTable("All");
    SIIEventTable InfoEventTable = new SIIEventTable("Info");
    SIIEventTable WarningEventTable = new SIIEventTable("Warning");
    SIIEventTable ErrorEventTable = new SIIEventTable("Error");
    PropertyChangeListener Listener = new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent evt) {

        // Every event fired on this channel is expected to carry an EventStructure as its new
        // value.
        EventStructure event = (EventStructure) evt.getNewValue();
        AddEvent(event);
      }
    };

    public PropertyChangeListener GetListener() {

      return Listener;
    }

    public SIIEventTablePane() {

      init();
    }

    private void init() {

      tables.add(EventTable);
      tables.add(InfoEventTable);
      tables.add(WarningEventTable);
      tables.add(ErrorEventTable);

      // The combined table is shown until the user selects a node.
      getViewport().add(EventTable, null);

      // add event listener
      ObjectFactory.Register(0L, "EVENT", GetListener());
      // The listener is registered before events are started, so no event is sent before a
      // receiver exists.
      ObjectFactory.StartEvent();
    }

    protected void finalize() {

      try {
        super.finalize();
      } catch (Throwable t) {
        System.err.println(t.getMessage());
      }
    }

    private void AddEvent(EventStructure event) {

      // Each event goes into its level table and then into the combined table.
      switch (event.Severity) {
        case EventCommand.INFORMATIONLEVEL:
          InfoEventTable.AddEvent(event);
          break;
        case EventCommand.WARNINGLEVEL:
          WarningEventTable.AddEvent(event);
          break;
        case EventCommand.ERRORLEVEL:
          ErrorEventTable.AddEvent(event);
          break;
        default:
          // An unknown severity returns here, so the event appears in no table, not even the
          // combined one.
          return;
      }
      EventTable.AddEvent(event);
    }

    public void valueChanged(TreeSelectionEvent e) {

      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
      // if node is null then return
      if (node == null) {
        return;
      }
      TreeNode root = node.getRoot();
      // The selected node's index picks the table from tables.
      SetChildVisible((Component) tables.elementAt(GetNodeIndex(root, node)));
    }

    public void clearEvents() {

      for (int i = 0; i < tables.size(); i++) {
        ((SIIEventTable) tables.get(i)).clearEvents();
      }
    }

    private void SetChildVisible(Component child) {

      if (child == null) {
        return;
      }
      JViewport port = getViewport();
      // The viewport shows one table at a time, so the old one is removed before the new one is
      // added.
      port.removeAll();
      port.add(child, null);
      // Hiding and showing the viewport again makes it lay out and paint the newly added table.
      port.setVisible(false);
      port.setVisible(true);
    }
  }

  // inner class
  class SIIEventTable extends JTable {

    /**
     * The header strings also act as column identifiers for the getColumn lookups in init and
     * resizeColumnWidth.
     */
    final String[] names = {
      ObjectFactory.getString("EVENT_TABLE_TYPE_HEADER"),
      ObjectFactory.getString("EVENT_TABLE_TIME_HEADER"),
      ObjectFactory.getString("EVENT_TABLE_DESCRIBE_HEADER")
    };
    /**
     * Minimum pixel widths per column; they only grow, and clearEvents leaves them unchanged.
     */
    int[] col = {0, 0, 0};
    String[] levels = {"Information", "Warning", "Error"};
    Vector events = new Vector();
    // declare table model
    TableModel dataModel = new AbstractTableModel() {

      public int getColumnCount() {
        return names.length;
      }

      public int getRowCount() {
        return events.size();
      }

      // Cells come from the events vector, where each row is an Object[3] holding the level, time
      // and description.
      public Object getValueAt(int row, int col) {
        return GetEvent(row, col);
      }

      public String getColumnName(int column) {
        return names[column];
      }

      public Class getColumnClass(int c) {

        return String.class;
      }

      public boolean isCellEditable(int row, int col) {
        return false;
      }

      public void setValueAt(Object aValue, int row, int column) {
      }
    };

    public SIIEventTable() {

      this("");
    }

    public void clearEvents() {

      events.clear();
      // as in AddEvent: the model fires no change, so the table is made to show the empty list
      setVisible(false);
      setVisible(true);
    }

    public SIIEventTable(String name) {

      init();
      setName(name);
      // A JTable normally moves between its cells on Tab; this handler consumes the key and moves
      // focus to the next component instead.
      addKeyListener(new KeyAdapter() {

        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_TAB) {
            e.consume(); // if it's the tab key
            transferFocus();
          }
        };
      });
    }

    private void init() {


      // With auto-resize turned off, the minimum widths set in resizeColumnWidth decide how wide
      // each column is.
      setModel(dataModel);
      getTableHeader().setReorderingAllowed(false);
      setShowHorizontalLines(true);
      setShowVerticalLines(false);
      setRowSelectionAllowed(true);
      setAutoResizeMode(AUTO_RESIZE_OFF);

      //Coloured Table Cell Renderer for the purpose of putting different colors
      TableCellRenderer coloredTableCellRenderer = new ColoredEvent();
      TableCellRenderer coloredTableCellRenderer1 = new ColoredEvent();
      TableCellRenderer coloredTableCellRenderer2 = new ColoredEvent();

      // add table cell
      TableColumn Type = getColumn(names[0]);
      Type.setCellRenderer(coloredTableCellRenderer);

      TableColumn Time = getColumn(names[1]);
      Time.setCellRenderer(coloredTableCellRenderer1);

      TableColumn Describe = getColumn(names[2]);
      Describe.setCellRenderer(coloredTableCellRenderer2);


      // start event Collector
      ObjectFactory.GetEventCollector().start();
    }

    private void resizeColumnWidth() {

      String val0, val1, val2;
      Object[] obj;
      int count = events.size();

      if (count == 0) {
        return;
      }

      for (int i = 0; i < count; i++) {
        obj = (Object[]) events.elementAt(i);
        val0 = (String) obj[0];
        val1 = (String) obj[1];
        val2 = (String) obj[2];
        // The width is estimated at 8 pixels per character, so "Warning" gives 56 px.
        col[0] = Math.max(val0.length() * 8, col[0]);
        col[1] = Math.max(val1.length() * 8, col[1]);
        col[2] = Math.max(val2.length() * 8, col[2]);
      }

      TableColumn Type = getColumn(names[0]);
      TableColumn Time = getColumn(names[1]);
      TableColumn Describe = getColumn(names[2]);

      Type.setMinWidth(col[0]);
      Time.setMinWidth(col[1]);
      Describe.setMinWidth(col[2]);
    }

    public void AddEvent(EventStructure event) {

      // New rows go in at index 0, so the row removed at index 199 is the oldest one, and the size
      // never goes over the cap.
      if (events.size() == MAX_EVENT_NUMBER) {
        events.remove(MAX_EVENT_NUMBER - 1);
      }

      Object[] data = new Object[3];
      // The date pattern is read from the string resources; Time is taken as epoch milliseconds.
      SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
      // Severity counts from 1: 1 gives "Information", 2 gives "Warning" and 3 gives "Error".
      data[0] = levels[event.Severity - 1];
      data[1] = formatter.format(new Date(event.Time));
      data[2] = event.Description;
      events.add(0, data); // insert at top
      resizeColumnWidth();
      setVisible(false);
      setVisible(true);
    }

    private Object GetEvent(int row, int column) {

      // Rows past the end of the list show as empty cells.
      if (row >= events.size()) {
        return null;
      }
      Object[] data = (Object[]) events.elementAt(row);

      if (data == null) {
        return null;
      }
      return data[column];
    }

    
  }

  class ColoredEvent extends DefaultTableCellRenderer {

    String[] levels = {"Information", "Warning", "Error"};
    /**
     * The colours line up with levels: beige for Information, yellow for Warning and dark red for
     * Error.
     */
    Color[] colors = {new Color(245, 245, 220), Color.yellow, Color.red.darker()};

    public Color getTextColor(Color bgColor) {

      int r = bgColor.getRed();
      int g = bgColor.getGreen();
      int b = bgColor.getBlue();

      // White text is used only when both red and green are at most 240. The beige and yellow
      // backgrounds give black text, and the darker red (178, 0, 0) gives white text.
      if (r <= 240 && g <= 240) {
        return Color.white;
      } else {
        return Color.black;
      }
    }

    public ColoredEvent() {
    }

    public String toString() {
      return getName();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Every cell in a row takes its colour from that row's level text in column 0.
      setBgColor(table.getModel().getValueAt(row, 0));

      // Passing false for hasFocus keeps the focus border off the cell.
      return super.getTableCellRendererComponent(table, value, isSelected,
              /*hasFocus*/false, row, column);
    }

    public void setBgColor(Object value) {
      if (value instanceof String) {
        int index;
        Color bgColor;
        String text = (String) value;

        if (text.equals(levels[0])) {
          index = 0;
        } else if (text.equals(levels[1])) {
          index = 1;
        } else {
          // Any text other than the first two levels falls back to the Error colour.
          index = 2;
        }

        bgColor = colors[index];
        setBackground(bgColor);
        setForeground(getTextColor(bgColor));
      }
    }
  }
}
