/*
 * Builds and holds the single Swing tree of the hardware. The computer is the root, with its cards
 * under it; each card holds its channels with their devices, plus a "Sets" group for its RAID
 * array sets. CreateComputer walks the entity lists from ObjectFactory and calls the Add methods
 * top down. Each Add method makes a HardwareTreeNode and registers that node's listener under the
 * entity's tag with ObjectFactory, so later UICommand events can add, update or remove nodes. When
 * a model is set, nodes are inserted through it so views are notified; otherwise they are added
 * directly.
 */
package norvatec.ui;

import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

public class HardwareTree extends JTree {

  private DefaultMutableTreeNode Root = null;
  /**
   * Null while jbInit builds the first hierarchy, so those Add calls attach nodes directly rather
   * than through the model.
   */
  private HardwareTreeModel Model = null;
  private HardwareTreeCellRenderer Render = new HardwareTreeCellRenderer();
  private DragSource source = new DragSource();
  private TransferableTreePath transferable;
  /**
   * Shared instance; HardwareTreeNode looks it up to add, remove and repaint nodes.
   */
  private static HardwareTree theTree = null;
  
  private HardwareTree() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    setEditable(false);
    setModel(Model);
    setCellRenderer(Render);
    expandDeviceNode(Root);
  }
  
  /**
   * The first call builds the tree, which queries ObjectFactory for the computer; later calls
   * return the same tree.
   */
  static public HardwareTree getInstance() {
    if(theTree == null) {
      theTree = new HardwareTree();
    }
    return theTree;
  }

  /**
   * Opens every container that directly holds a device, spare, RIO device or RAID set: on seeing
   * such a child it expands the path to rt, and it searches other children recursively. A channel
   * with devices thus shows open, while an empty channel stays closed.
   */
  private void expandDeviceNode(DefaultMutableTreeNode rt) {
    if (rt == null)
      return;
    Enumeration child = rt.children();
    while (child.hasMoreElements()) {
      HardwareTreeNode node = (HardwareTreeNode)child.nextElement();
      int kind = node.GetKindIndex();
      if (kind == node.KindOfDevice || kind == node.KindOfSpareDevice ||
          kind == node.KindOfRioDevice || kind == node.KindOfRaidSet) {
        this.expandPath(new TreePath(rt.getPath()));
      }
      else {
        expandDeviceNode(node);
      }
    }
  }

  /**
   * Replaces Root with a node for a freshly queried computer and adds its cards in list order.
   */
  public void CreateComputer() {
    Computer computer = ObjectFactory.QueryComputer();
    ArrayList cards = computer.GetCards();
    int j = cards.size();
    Root = new HardwareTreeNode(computer);
    for (int i = 0; i < j; i++) {
      CardClass card = (CardClass) cards.get(i);
      AddCard(Root, card);
    }
    ObjectFactory.Register(computer.GetTag(),
                           "UI",
                           ( (HardwareTreeNode) Root).GetListener());
  }

  /**
   * Rebuilds the hierarchy and a new model around it, then reopens device containers as the
   * constructor does.
   */
  public void refresh() {
    this.removeAll();
    CreateComputer();
    Model=new HardwareTreeModel(Root);
    this.setModel(Model);
    this.expandDeviceNode(Root);
  }

  /**
   * A card's channels come first, then the Sets node at index j, the channel count. For example, a
   * card with 2 channels gets its Sets node as the third child.
   */
  public void AddCard(DefaultMutableTreeNode computer, CardClass entity) {
    HardwareTreeNode node = new HardwareTreeNode(entity);
    HardwareTreeNode rsets = new HardwareTreeNode();
    ArrayList channels = entity.GetChannels();
    ArrayList raidsets = entity.GetRAIDSet();
    int j = channels.size();
    int k = raidsets.size();
    if (Model != null) {
      Model.insertNodeInto(node, computer, computer.getChildCount());
    }
    else
      computer.add(node);
    for (int i = 0; i < j; i++) {
      ChannelClass channel = (ChannelClass) channels.get(i);
      AddChannel(node, channel);
    }
    //add raidsets;
    rsets.setComponentTag( -entity.GetTag());
    if (Model != null) {
      Model.insertNodeInto(rsets, node, j);
    }
    else
      node.add(rsets);
    for (int i = 0; i < k; i++) {
      RAIDArraySet raid = (RAIDArraySet) raidsets.get(i);
      AddRAID(node, raid);
    }
    ObjectFactory.Register(entity.GetTag(),
                           "UI",
                           node.GetListener());
  }

  public void AddChannel(DefaultMutableTreeNode card, ChannelClass entity) {
    HardwareTreeNode node = new HardwareTreeNode(entity);
    ArrayList devices = entity.GetDevices();
    int j = devices.size();
    if (Model != null) {
      // Through the model, channels are placed at their ChannelIndex rather than in arrival order.
      Model.insertNodeInto(node, card, entity.ChannelIndex);
    }
    else
      card.add(node);
    for (int i = 0; i < j; i++) {
      DeviceClass device = (DeviceClass) devices.get(i);
      AddDevice(node, device);
    }
    ObjectFactory.Register(entity.GetTag(),
                           "UI",
                           node.GetListener());
  }

  /**
   * Add deviceclass to channel node.
   * @param channel DefaultMutableTreeNode
   * @param entity DeviceClass
   */
  public void AddDevice(DefaultMutableTreeNode channel, DeviceClass entity) {
    HardwareTreeNode node = new HardwareTreeNode(entity);
    // A later device on the channel goes after the ones there.
    if (Model != null) {
      Model.insertNodeInto(node, channel, channel.getChildCount());
    }
    else
      channel.add(node);
    this.expandPath(new TreePath(channel.getPath()));
    ObjectFactory.Register(entity.GetTag(),
                           "UI",
                           node.GetListener());
  }

  /**
   * Scans the card's children from the first one for the Sets node tagged with the negated card
   * tag, then inserts the set at its array index. cd must be a card node built by AddCard.
   */
  public void AddRAID(DefaultMutableTreeNode cd, RAIDArraySet entity) {
    HardwareTreeNode card = (HardwareTreeNode) cd;
    HardwareTreeNode rsets = (HardwareTreeNode) card.getFirstChild();
    //find the raidsets node
    HardwareTreeNode node = new HardwareTreeNode(entity);
    for (; rsets != null; rsets = (HardwareTreeNode) rsets.getNextSibling()) {
      if (rsets.getComponentTag() == -card.getComponentTag())
        break;
    }
    if (Model != null) {
      Model.insertNodeInto(node, rsets, entity.getArrayIndex());
    }
    else
      rsets.add(node);
    this.expandPath(new TreePath(rsets.getPath()));
    ObjectFactory.Register(entity.GetTag(),
                           "UI",
                           node.GetListener());
  }

  /**
   * Dispatches by entity type to the matching Add method, with node as parent; other types are
   * ignored. HardwareTreeNode calls this on a UIADD command.
   */
  public void AddEntity(DefaultMutableTreeNode node, SiIEntity entity) {
    if (entity instanceof CardClass) {
      this.AddCard(node, (CardClass) entity);
    }
    else if (entity instanceof ChannelClass) {
      this.AddChannel(node, (ChannelClass) entity);
    }
    else if (entity instanceof DeviceClass) {
      this.AddDevice(node, (DeviceClass) entity);
    }
    else if (entity instanceof RAIDArraySet)
      this.AddRAID(node, (RAIDArraySet) entity);
  }

  private void jbInit() throws Exception {
    this.CreateComputer();
    Model = new HardwareTreeModel(Root);
  }
}
