/*
 * Base tab for one hardware entity view: it builds a single tab with a content area above a bottom
 * strip, and it reacts to UI commands that arrive as property-change events. A static table shared
 * by all panels maps entity tags to panels. Registering a tag with ObjectFactory wires this
 * panel's Listener to that entity. The Create methods walk a card's channels, devices and RAID
 * sets, storing one new panel per item in Table, and the Delete methods walk the same tree
 * removing those entries and detaching Listener.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.mp.OperationListener;
import norvatec.mp.UICommand;

public abstract class SIIEntityPanel extends JTabbedPane implements OperationListener, UIComponentTag {
  protected JPanel BasePanel=new JPanel();
  protected JPanel ContentPanel=new JPanel();
  protected JPanel BottomPanel=new JPanel();
  protected JPanel ButtonPanel=new JPanel();
  /**
   * Stays zero unless SetTag runs; the single-argument constructor never calls it.
   */
  protected long tag=0;

  /**
   * Must be assigned before AddToTable or any Create or Delete method runs, because they all use
   * it directly.
   */
  public static Hashtable Table;

  // Dispatches UI commands: 1 = add device, 2 = update, 3 = remove device
  PropertyChangeListener Listener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      // The event's new value must be a UICommand, or the cast throws ClassCastException. Command
      // codes other than the three cases are ignored.
      UICommand cmd = (UICommand)e.getNewValue();
      switch(cmd.getCmd()) {
        case UICommand.UIADD:
          {
            AddDevice(cmd.GetParam());
            break;
          }
        case UICommand.UIUPDATE:
          {
            UpdateUI();
            break;
          }
        case UICommand.UIREMOVE:
        {
          RemoveDevice();
          break;
          }
        }

    }
  };

  public PropertyChangeListener GetListener() {
    return Listener;
  }

  /**
   * Adds BasePanel as the only tab, titled kind. The 50-pixel vertical strut keeps a fixed-height
   * strip below ContentPanel.
   */
  public SIIEntityPanel(String kind) {
    add(BasePanel,kind);
    BasePanel.setLayout(new BorderLayout());
    BasePanel.add(ContentPanel, BorderLayout.CENTER);
    BasePanel.add(BottomPanel, BorderLayout.SOUTH);
    BottomPanel.setLayout(new BorderLayout());
    BottomPanel.add(Box.createVerticalStrut(50), BorderLayout.CENTER);
  }
  public SIIEntityPanel(String kind, long t) {
    // Listener is set by a field initializer, so it already exists when SetTag registers it here.
    SetTag(t);
    add(BasePanel, kind);
    BasePanel.setLayout(new BorderLayout());
    BasePanel.add(ContentPanel, BorderLayout.CENTER);
    BasePanel.add(BottomPanel, BorderLayout.SOUTH);
    BottomPanel.setLayout(new BorderLayout());
    BottomPanel.add(Box.createVerticalStrut(50), BorderLayout.CENTER);
  }

  public void AddToTable(Hashtable table) {
    // Keyed by tag. Putting a second panel with the same tag replaces the earlier entry.
    table.put(new Long(tag), this);
  }

  protected void SetTag(long t) {
    tag=t;
    // Negative tags are stored but not registered. For example, SetTag(-3) only stores -3, while
    // SetTag(3) also registers Listener under the kind "UI".
    if (tag>=0) ObjectFactory.Register(tag, "UI", Listener);
  }

  public long getComponentTag() {
    return tag;
  }

  /**
   * Builds panels depth first: the card, then each channel with its devices, then the card's RAID
   * set panel, then one panel per RAID set. A card with 2 channels of 3 devices each and 1 RAID
   * set gives 1+2+6+1+1 = 11 puts. These panels are reachable only through Table.
   */
  protected void CreateCardPane(CardClass Card) {
    SIICardPanel CardPanel=new SIICardPanel(Card);
    CardPanel.AddToTable(SIIEntityPanel.Table);
    ArrayList channels = Card.GetChannels();
    int k = channels.size();
    int i;
    for (i=0; i<k; i++){
      ChannelClass Channel = (ChannelClass) channels.get(i);
      CreateChannelPane(Channel);
    }
    CreateRAIDSetPane(Card);
    ArrayList raidsets = Card.GetRAIDSet();
    k = raidsets.size();
    int j;
    for (j=0; j<k; j++) {
      RAIDArraySet raid = (RAIDArraySet) raidsets.get(j);
      CreateRAIDBlockPane(raid);
    }
  }
  protected void CreateChannelPane(ChannelClass Channel) {
    SIIChannelPanel ChannelPanel = new SIIChannelPanel(Channel);
    ChannelPanel.AddToTable(SIIEntityPanel.Table);
    ArrayList devices = Channel.GetDevices();
    int k = devices.size();
    int i;
    for (i=0; i<k; i++){
      DeviceClass Device = (DeviceClass) devices.get(i);
      CreateDevciePane(Device);
    }
  }
  protected void CreateDevciePane(DeviceClass Device) {
    SIIDevicePanel DevicePanel = new SIIDevicePanel(Device);
    DevicePanel.AddToTable(SIIEntityPanel.Table);
  }

  protected void CreateRAIDSetPane(CardClass Card){
    SIIRAIDSetPanel RAIDSetPanel = new SIIRAIDSetPanel(Card);
    RAIDSetPanel.AddToTable(SIIEntityPanel.Table);
  }

  protected void CreateRAIDBlockPane(RAIDArraySet RaidBlock){
    SIIRAIDBlockPanel RAIDBlockPanel = new SIIRAIDBlockPanel(RaidBlock);
    RAIDBlockPanel.AddToTable(SIIEntityPanel.Table);
  }

  /**
   * Mirrors CreateCardPane in the same order, removing entries by each entity's tag. A new Long
   * built from the same value finds the entry because Long compares by value. Cards, channels,
   * devices and RAID sets also drop this panel's Listener.
   */
  protected void DeleteCardPane(CardClass Card) {
    SIIEntityPanel.Table.remove(new Long(Card.GetTag()));
    Card.RemoveUIListener(Listener);
    ArrayList channels = Card.GetChannels();
    int k = channels.size();
    int i;
    for (i=0; i<k; i++){
      ChannelClass Channel = (ChannelClass) channels.get(i);
      DeleteChannelPane(Channel);
    }
    DeleteRAIDSetPane(Card);
    ArrayList raidsets = Card.GetRAIDSet();
    k = raidsets.size();
    int j;
    for (j=0; j<k; j++) {
      RAIDArraySet raid = (RAIDArraySet) raidsets.get(j);
      DeleteRAIDBlockPane(raid);
    }
  }
  protected void DeleteChannelPane(ChannelClass Channel) {
    SIIEntityPanel.Table.remove(new Long(Channel.GetTag()));
    Channel.RemoveUIListener(Listener);
    ArrayList devices = Channel.GetDevices();
    int k = devices.size();
    int i;
    for (i=0; i<k; i++){
      DeviceClass Device = (DeviceClass) devices.get(i);
      DeleteDevciePane(Device);
    }
  }
  protected void DeleteDevciePane(DeviceClass Device) {
    SIIEntityPanel.Table.remove(new Long(Device.GetTag()));
    Device.RemoveUIListener(Listener);
  }

  // The RAID set pane of a card is stored under the negated card tag
  protected void DeleteRAIDSetPane(CardClass Card){
    SIIEntityPanel.Table.remove(new Long(-Card.GetTag()));
  }

  protected void DeleteRAIDBlockPane(RAIDArraySet RaidBlock){
    SIIEntityPanel.Table.remove(new Long(RaidBlock.GetTag()));
    RaidBlock.RemoveUIListener(Listener);
  }

 }
