/*
 * Shows one channel's generation and port-multiplier identity values in a tab tied to the
 * channel's tag. Construction hands the title and tag to the base panel, fills the labels through
 * UpdateUI, then jbInit builds the layout. UpdateUI can be called again later to re-read the
 * channel by tag and refresh the texts in place. Only DeviceClass objects are accepted as
 * children, passed on to the base panel's device-pane creation.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;

public class SIIChannelPanel extends SIIEntityPanel {
    private JPanel ChannelPanel = new JPanel();
    private JPanel PortPanel = new JPanel();
    private TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("CHANNEL_CHANINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("CHANNEL_PORTMULT_GRPBOX_TITLE"));
    private JLabel Generation = new JLabel();
    private JLabel VenderID = new JLabel();
    private JLabel DeviceID = new JLabel();
    private JLabel PortNumber = new JLabel();
    private JLabel SpecVer = new JLabel();
    private JLabel DeviceVer = new JLabel();

    /**
     * Every getter here returns text, including the port count, so no number conversion is needed;
     * the cast assumes the tag resolves to a ChannelClass.
     */
    public void UpdateUI() {
        ChannelClass c = (ChannelClass) (ObjectFactory.QueryEntity(tag));
        Generation.setText(c.GetGeneration());
        VenderID.setText(c.GetVenderID());
        DeviceID.setText(c.GetDeviceID());
        PortNumber.setText(c.GetPortCount());
        SpecVer.setText(c.GetSpecRevision());
        DeviceVer.setText(c.GetDeviceRevision());
    }

    /**
     * A null lookup means the channel is no longer in the store, so nothing is deleted.
     */
    public void RemoveDevice() {
        ChannelClass channel = (ChannelClass) (ObjectFactory.QueryEntity(tag));
        if (channel != null) DeleteChannelPane(channel);
    }

    /**
     * Non-device objects and null return early, since instanceof is false for null.
     */
    public void AddDevice(Object obj) {
        if (!(obj instanceof DeviceClass)) return;
        else CreateDevciePane( (DeviceClass) obj);
    }

    /**
     * Labels get their text before they are laid out; a layout exception is only printed.
     */
    public SIIChannelPanel(SiIEntity channel) {
        super(ObjectFactory.getString("CHANNEL_TAB_TITLE"), channel.GetTag());
        UpdateUI();
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        ChannelPanel.setLayout(new BorderLayout());
        ChannelPanel.setBorder(titledBorder1);
        // The generation row sits in its own panel: a horizontal box with a 50-pixel strut between
        // caption and value, and an empty panel below it as a spacer.
        JPanel Top = new JPanel();
        Top.setLayout(new BorderLayout());
        Box hbox = new Box(BoxLayout.X_AXIS);
        hbox.add(new JLabel(ObjectFactory.getString("CHANNEL_CHAN_LABEL_TITLE")));
        hbox.add(Box.createHorizontalStrut(50));
        hbox.add(Generation);
        Top.add(hbox, BorderLayout.CENTER);
        Top.add(new JPanel(), BorderLayout.SOUTH);
        ChannelPanel.add(Top, BorderLayout.NORTH);
        PortPanel.setBorder(titledBorder2);
        // Five caption/value pairs fill the 5x2 grid row by row.
        PortPanel.setLayout(new GridLayout(5, 2));
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_VENDERID_LABEL_TITLE")));
        PortPanel.add(VenderID);
        // Disabled labels are drawn greyed out by Swing, marking these values as read-only.
        VenderID.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_DEVICEID_LABEL_TITLE")));
        PortPanel.add(DeviceID);
        DeviceID.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_NUMPORT_LABEL_TITLE")));
        PortPanel.add(PortNumber);
        PortNumber.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_SPECVER_LABEL_TITLE")));
        PortPanel.add(SpecVer);
        SpecVer.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_DEVICEVER_LABEL_TITLE")));
        PortPanel.add(DeviceVer);
        DeviceVer.setEnabled(false);
        ChannelPanel.add(PortPanel, BorderLayout.CENTER);
        // Only ChannelPanel goes into the base content area; PortPanel is nested in its CENTER, so
        // it takes the height left below the generation row.
        ContentPanel.setLayout(new BorderLayout());
        ContentPanel.add(ChannelPanel, BorderLayout.CENTER);
    }
}
