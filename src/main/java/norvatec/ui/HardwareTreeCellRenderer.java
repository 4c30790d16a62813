/*
 * Draws each hardware tree row with an icon chosen by the node's kind, and paints the selection
 * background only behind the text. getTreeCellRendererComponent sets text, font, tooltip and icon
 * and records the selection state, which paint then reads, so it must run before each paint.
 * Device nodes also consult the firmware drive state, which can swap in the RIO device icon.
 */
package norvatec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;

class HardwareTreeCellRenderer extends DefaultTreeCellRenderer {

    // icon resource
    //
    private static final String ComputerGIF		  = "/norvatec/image/computer.gif";
    private static final String CardGIF 		  = "/norvatec/image/card.gif";
    private static final String ChannelGIF		  = "/norvatec/image/channel.gif";
    private static final String DeviceGIF 		  = "/norvatec/image/device.gif";
    private static final String RaidSetsGIF	      = "/norvatec/image/raidsets.gif";
    private static final String RaidGIF	          = "/norvatec/image/raidset.gif";
    private static final String SpareDeviceGIF    = "/norvatec/image/sparedevice.gif";
    private static final String RaidDeviceIcon	  = "/norvatec/image/icon_dis.gif";


    // Icons
    //
    private ImageIcon[] icons = new ImageIcon[8];
    private boolean selected = false;

    // Display properties
    //
    private static Font defaultFont = null;
    static {
        try {
            // If this fails, defaultFont stays null.
            defaultFont = new Font("SansSerif", Font.PLAIN, 12);
        } catch (Exception e) {
        }
    }
    private static final Color SelectedBackgroundColor = Color.lightGray;

    public HardwareTreeCellRenderer() {
        super();

        // Get icons
        //
        try {
            // Images load in kind order; if one fails, its slot and all later ones stay null, and
            // those rows show no icon.
            icons[HardwareTreeNode.KindOfComputer] = new ImageIcon(getClass().getResource(ComputerGIF));
            icons[HardwareTreeNode.KindOfCard] = new ImageIcon(getClass().getResource(CardGIF));
            icons[HardwareTreeNode.KindOfChannel] = new ImageIcon(getClass().getResource(ChannelGIF));
            icons[HardwareTreeNode.KindOfDevice] = new ImageIcon(getClass().getResource(DeviceGIF));
            icons[HardwareTreeNode.KindOfRaidSets] = new ImageIcon(getClass().getResource(RaidSetsGIF));
            icons[HardwareTreeNode.KindOfRaidSet] = new ImageIcon(getClass().getResource(RaidGIF));
            icons[HardwareTreeNode.KindOfSpareDevice] = new ImageIcon(getClass().getResource(SpareDeviceGIF));
            icons[HardwareTreeNode.KindOfRioDevice] = new ImageIcon(getClass().getResource(RaidDeviceIcon));
        } catch (Exception ex) {
            System.out.println("Couldn't load images: " + ex);
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
        ImageIcon icon = null;

        // The superclass sets its own colors and icon; text, font, tooltip and icon are then
        // overwritten.
        super.getTreeCellRendererComponent(tree, value, selected, expanded,leaf, row, hasFocus);

        this.setText(stringValue);
        this.setFont(defaultFont);
        this.setToolTipText(stringValue);

        //
        // Determine which icon to use
        //
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if(node instanceof HardwareTreeNode) {
            icon = icons[((HardwareTreeNode)node).GetKindIndex()];
            if(((HardwareTreeNode)node).GetKindIndex() == HardwareTreeNode.KindOfDevice) {
            	// a device whose drive state is 0 gets the RIO device icon
            	long tag = ((HardwareTreeNode)node).getComponentTag();
            	DeviceClass dev = (DeviceClass)ObjectFactory.QueryEntity(tag);
            	int idxController = dev.ControllerId;
            	int idxChan = dev.PathId;
            	int idxDev = dev.TargetId;
            	int deviceState = FirmwareHandler.GetDriveState(idxController, idxChan,idxDev);
            	if(deviceState == 0)
            		icon = icons[HardwareTreeNode.KindOfRioDevice];
            }
        } else {
            // Values that are not HardwareTreeNode instances get the RAID sets icon.
            icon = icons[HardwareTreeNode.KindOfRaidSets];
        }

        this.setIcon(icon);

        // Kept for paint, which runs after this method.
        this.selected = selected;

        return(this);
    }

    public void paint(Graphics g) {
        // Paint selection color the whole
        // space.
        //
        Icon currentI = this.getIcon();
        Color bColor;

        // Selected rows use light gray; others take the parent container's background, or this
        // label's own when it has no parent.
        if(selected) {
            bColor = SelectedBackgroundColor;
        } else if(getParent() != null) {
            bColor = getParent().getBackground();
        } else {
            bColor = getBackground();
        }
        g.setColor(bColor);
        // With both icon and text, the fill starts past the icon and gap so the highlight covers
        // only the text. For example, a 16-pixel icon with a 4-pixel gap starts the fill at x 20.
        if(currentI != null && getText() != null) {
            int offset = currentI.getIconWidth() + getIconTextGap();
            g.fillRect(offset,0,getWidth()-1-offset, getHeight()-1);
        } else {
            g.fillRect(0,0,getWidth()-1,getHeight()-1);
        }
        // Draws icon and text over the filled background.
        super.paint(g);
    }

}
