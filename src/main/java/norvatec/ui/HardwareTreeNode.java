/*
 * Tree node for one hardware entity, holding its tag and a kind code that picks its icon and
 * decides which nodes the tree expands. HardwareTree registers the node's PropertyChangeListener
 * with ObjectFactory under the tag. UICommand events received there add a child entity through the
 * shared HardwareTree, reclassify a device, or remove the node with its subtree.
 */
package norvatec.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.SiIEntity;
import norvatec.mp.OperationListener;
import norvatec.mp.UICommand;

public class HardwareTreeNode
    extends DefaultMutableTreeNode implements OperationListener, UIComponentTag {

  /**
   * Entity tag, -1 until set; AddCard gives a Sets node its card's negated tag.
   */
  private long tag = -1;
  private int kind = -1;

  /**
   * Kind codes double as indexes into the renderer's 8-slot icon array.
   */
  public static final int KindOfComputer = 0;
  public static final int KindOfCard = 1;
  public static final int KindOfChannel = 2;
  public static final int KindOfDevice = 3;
  public static final int KindOfRaidSets = 4;
  public static final int KindOfRaidSet = 5;
  public static final int KindOfSpareDevice = 6;
  public static final int KindOfRioDevice = 7;

  // operation listener: 1 adds a child, 2 updates the node, 3 removes it
  PropertyChangeListener Listener = new PropertyChangeListener() {

    public void propertyChange(PropertyChangeEvent evt) {
      UICommand command = (UICommand) evt.getNewValue();
      switch (command.getCmd()) {
        case UICommand.UIADD:
          AddDevice(command.GetParam());
          break;
        case UICommand.UIUPDATE:
          UpdateUI();
          break;
        case UICommand.UIREMOVE:
          RemoveDevice();
          break;
        default:
          break;
      }
    }
  };

  public PropertyChangeListener GetListener() {
    return Listener;
  }

  /**
   * Only device kinds are reclassified, with RIO membership taking priority over spare status as
   * in the constructor. Hiding and showing the tree forces a repaint with the new icon.
   */
  public void UpdateUI() {
    if (kind == HardwareTreeNode.KindOfDevice ||
        kind == HardwareTreeNode.KindOfSpareDevice ||
        kind == HardwareTreeNode.KindOfRioDevice) {
      DeviceClass dev = (DeviceClass) ObjectFactory.QueryEntity(tag);
      RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();

      if (rad.QueryArray(dev) != null)
        kind = HardwareTreeNode.KindOfRioDevice;
      else if (dev.IsSpareEnable)
        kind = HardwareTreeNode.KindOfSpareDevice;
      else
        kind = HardwareTreeNode.KindOfDevice;

      HardwareTree.getInstance().setVisible(false);
      HardwareTree.getInstance().setVisible(true);
    }
  }

  /**
   * Removes the subtree depth first. Each child's removal takes it out of this node's children
   * through the model, so index 0 holds a new child until the list is empty. The parent is read
   * before this node is detached, since removal clears it, and the listener is unregistered last.
   */
  public void RemoveDevice() {
    //remove self and its kids
    if (children != null) {
      while (children.size() > 0) {
        HardwareTreeNode node = (HardwareTreeNode) children.elementAt(0);
        node.RemoveDevice();
      }
    }
    HardwareTreeNode prt = (HardwareTreeNode) this.getParent();
    TreePath path = new TreePath(prt.getPath());

    HardwareTreeModel model = (HardwareTreeModel) HardwareTree.getInstance().getModel();
    model.removeNodeFromParent(this);
    //select the parent node
    HardwareTree.getInstance().setSelectionPath(path);
    ObjectFactory.UnRegister(tag, Listener);

  }

  public void AddDevice(Object obj) {
    HardwareTree.getInstance().AddEntity(this, (SiIEntity) obj);
  }

  /**
   * Builds the Sets group node under a card.
   */
  public HardwareTreeNode() {
    super("Sets");
    kind = HardwareTreeNode.KindOfRaidSets;
  }

  /**
   * A device starts as spare or plain by IsSpareEnable and becomes RIO when
   * RioArrayAssociateDevice finds an array for it. Unmatched entity types keep kind -1.
   */
  public HardwareTreeNode(SiIEntity entity) {
    super(entity.GetName());
    tag = entity.GetTag();
    RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();
    if (entity instanceof Computer) {
      kind = HardwareTreeNode.KindOfComputer;
    }
    else if (entity instanceof CardClass) {
      kind = HardwareTreeNode.KindOfCard;
    }
    else if (entity instanceof ChannelClass) {
      kind = HardwareTreeNode.KindOfChannel;
    }
    else if (entity instanceof DeviceClass) {
      DeviceClass dev = (DeviceClass) entity;
      kind = dev.IsSpareEnable ? HardwareTreeNode.KindOfSpareDevice :
          HardwareTreeNode.KindOfDevice;

      if (rad.QueryArray(dev) != null)
        kind = HardwareTreeNode.KindOfRioDevice;
    }
    else if (entity instanceof RAIDArraySet) {
      kind = HardwareTreeNode.KindOfRaidSet;
    }
  }

  public int GetKindIndex() {
    return kind;
  }

  public long getComponentTag() {
    return tag;
  }

  public void setComponentTag(long val) {
    tag = val;
  }
}
