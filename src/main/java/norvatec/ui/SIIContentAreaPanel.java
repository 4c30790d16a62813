/*
 * Holds the one panel shown for the node selected in the hardware tree, swapping it whenever the
 * selection changes. On creation or refresh it rebuilds every entity panel depth-first from
 * ObjectFactory (computer, its cards, each card's channels and their devices, then a RAID set
 * panel and RAID block panels per card). Each panel registers itself in the static Panels table,
 * which is also handed to SIIEntityPanel.Table. The tree listener maps a selected
 * HardwareTreeNode's tag to its panel through that table, and getInstance creates the single
 * instance lazily on first call.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

public class SIIContentAreaPanel extends JPanel {
    /**
     * Panels built by the last rebuild, looked up by the tag boxed as a Long; being static, each
     * rebuild replaces its whole contents.
     */
    private static Hashtable Panels = new Hashtable();
    private static SIIContentAreaPanel theInstance = null;

    /**
     * Only HardwareTreeNode selections change the view; other node types, and tags with no panel
     * (get returns null), leave the current panel shown.
     */
    private TreeSelectionListener Listener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent evt) {
            TreePath path = evt.getPath();
            if (path == null) return;
            DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) path.
                getLastPathComponent();

            if (tnode == null) return;
            if (tnode instanceof HardwareTreeNode) {
                HardwareTreeNode node = (HardwareTreeNode) tnode;
                long tag = node.getComponentTag();
                SetChildVisible( (SIIEntityPanel) Panels.get(new Long(tag)));
            }
        }
    };

    public static SIIContentAreaPanel getInstance() {
        if (theInstance == null) theInstance = new SIIContentAreaPanel();
        return theInstance;
    }

    private SIIContentAreaPanel() {
        this.setLayout(new BorderLayout());
        SetChildVisible(CreateComputerPane());
    }

    public TreeSelectionListener getSelectionListener() {
        return Listener;
    }

    /**
     * Clears the table before rebuilding so panels from the previous build are dropped; the
     * computer panel registers before its cards, so the walk fills the table top-down.
     */
    private SIIComputerPanel CreateComputerPane() {
        Panels.clear();
        SIIEntityPanel.Table = Panels;
        Computer computer = ObjectFactory.QueryComputer();
        SIIComputerPanel ComputerPanel = new SIIComputerPanel(computer);
        ArrayList cards = computer.GetCards();
        int i, j;
        j = cards.size();
        ComputerPanel.AddToTable(Panels);
        for (i = 0; i < j; i++) {
            CardClass card = (CardClass) cards.get(i);
            CreateCardPane(card);
        }
        return ComputerPanel;
    }

    /**
     * Rebuilds all panels from the current entity data and shows the new computer panel, whatever
     * node was selected before.
     */
    public void refresh() {
        SetChildVisible(CreateComputerPane());
    }

    private void CreateCardPane(CardClass card) {
        SIICardPanel CardPanel = new SIICardPanel(card);
        ArrayList channels = card.GetChannels();
        int j = channels.size();
        CardPanel.AddToTable(Panels);
        int i;
        for (i = 0; i < j; i++) {
            ChannelClass channel = (ChannelClass) channels.get(i);
            CreateChannelPane(channel);
        }

        // Each card gets one RAID set panel after its channels, then one block panel per
        // RAIDArraySet; a card with no RAID sets still gets its set panel.
        CreateRAIDSetPane(card);
        ArrayList raidsets = card.GetRAIDSet();

        // j is reused here for the RAID set count after the channel loop.
        for (j = raidsets.size(), i = 0; i < j; i++) {
            RAIDArraySet raid = (RAIDArraySet) raidsets.get(i);
            CreateRAIDBlockPane(raid);
        }
    }

    private void CreateChannelPane(ChannelClass channel) {
        SIIChannelPanel ChannelPanel = new SIIChannelPanel(channel);
        ChannelPanel.AddToTable(Panels);
        ArrayList devices = channel.GetDevices();
        int i, j = devices.size();
        for (i = 0; i < j; i++) {
            DeviceClass device = (DeviceClass) devices.get(i);
            CreateDevciePane(device);
        }
    }

    private void CreateDevciePane(DeviceClass device) {
        SIIDevicePanel DevicePanel = new SIIDevicePanel(device);
        DevicePanel.AddToTable(Panels);
    }

    private void CreateRAIDSetPane(CardClass card) {
        SIIRAIDSetPanel RAIDSetPanel = new SIIRAIDSetPanel(card);
        RAIDSetPanel.AddToTable(Panels);
    }

    private void CreateRAIDBlockPane(RAIDArraySet block) {
        SIIRAIDBlockPanel RAIDBlockPanel = new SIIRAIDBlockPanel(block);
        RAIDBlockPanel.AddToTable(Panels);
    }

    /**
     * A null child is ignored, so a failed lookup keeps the current view; otherwise the old child
     * is removed and the new one added without a constraint, which BorderLayout places in CENTER.
     */
    private void SetChildVisible(Component child) {
        if (child == null) return;
        this.removeAll();
        this.add(child);
        // toggle visibility so the new child gets laid out and painted
        this.setVisible(false);
        this.setVisible(true);
    }
}
