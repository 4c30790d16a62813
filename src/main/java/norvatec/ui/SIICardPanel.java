/*
 * Shows one adapter card's chip, driver and PCI details in a tab tied to the card's tag. The
 * constructor passes the tab title and tag to the base panel, fills the value labels through
 * UpdateUI, then jbInit lays them out in three titled grids. UpdateUI re-reads the card by tag
 * each time, so calling it again refreshes the texts without rebuilding the layout. AddDevice and
 * RemoveDevice forward child channels, RAID array sets and the card itself to the base panel's
 * pane-management methods.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

public class SIICardPanel extends SIIEntityPanel {
    private JPanel ChipPanel = new JPanel();
    private JPanel DriverPanel = new JPanel();
    private JPanel PciPanel = new JPanel();
    /**
     * Group titles come from ObjectFactory.getString lookups, evaluated once when the panel is
     * constructed.
     */
    private TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("ADAPTER_CHIPINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("ADAPTER_DRVINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder3 = new TitledBorder(ObjectFactory.getString("ADATPER_PCIINFO_GRPBOX_TITLE"));
    /**
     * Value labels stay empty until UpdateUI fills them; the caption labels beside them are
     * created in jbInit.
     */
    private JLabel ChipType = new JLabel();
    private JLabel ChipVersion = new JLabel();
    private JLabel DriverType = new JLabel();
    private JLabel Status = new JLabel();
    private JLabel FileVersion = new JLabel();
    private JLabel FileDate = new JLabel();
    private JLabel IRQ = new JLabel();
    private JLabel Bus = new JLabel();
    private JLabel Device = new JLabel();
    private JLabel IdeManagement = new JLabel();

    /**
     * Looks the card up by the tag held by the base panel and copies each getter into its label.
     * The three PCI numbers are ints and go through Integer.toString, so IRQ 11 shows as "11". The
     * cast assumes the tag resolves to a CardClass.
     */
    public void UpdateUI() {
        CardClass c = (CardClass) (ObjectFactory.QueryEntity(tag));
        ChipType.setText(c.GetChipType());
        ChipVersion.setText(c.GetChipVersion());
        DriverType.setText(c.GetDriverType());
        Status.setText(c.GetStatus());
        IRQ.setText(Integer.toString(c.GetIrqNumber()));
        Bus.setText(Integer.toString(c.GetPciBusNum()));
        Device.setText(Integer.toString(c.GetPciDevNum()));
        FileVersion.setText(c.GetFileVersion());
        FileDate.setText(c.GetModifiedDate());
        IdeManagement.setText(c.GetIdeManagement());
    }

    /**
     * Deletes this card's pane only when the tag still resolves to an entity; a null lookup leaves
     * everything untouched.
     */
    public void RemoveDevice() {
        CardClass card = (CardClass) (ObjectFactory.QueryEntity(tag));
        if (card != null) DeleteCardPane(card);
    }

    /**
     * Accepts channels and RAID array sets as a card's children; any other object, and null, is
     * ignored because instanceof is false for null.
     */
    public void AddDevice(Object obj) {
        if (obj instanceof ChannelClass) CreateChannelPane( (ChannelClass) obj);
        else if (obj instanceof RAIDArraySet) CreateRAIDBlockPane( (RAIDArraySet) obj);
        else return;
    }

    /**
     * UpdateUI runs before jbInit; this works because the labels already exist as field
     * initialisers, so text set first shows once jbInit adds them. A layout exception is only
     * printed and leaves a partly built panel.
     */
    public SIICardPanel(SiIEntity card) {
        super(ObjectFactory.getString("ADAPTER_TAB_TITLE"), card.GetTag());
        UpdateUI();
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each group is a grid of caption/value pairs added row by row, so the row count must match
     * the pairs: 2x2 holds 2 pairs, 5x2 holds 5 and 3x2 holds 3.
     */
    private void jbInit() throws Exception {
        ContentPanel.setLayout(new BorderLayout());
        ContentPanel.add(ChipPanel, BorderLayout.NORTH);
        // The driver group sits in CENTER, so it takes any extra height between the chip and PCI
        // groups.
        ContentPanel.add(DriverPanel, BorderLayout.CENTER);
        ContentPanel.add(PciPanel, BorderLayout.SOUTH);
        ChipPanel.setBorder(titledBorder1);
        ChipPanel.setLayout(new GridLayout(2,2));
        ChipPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_CHIPTYPE_LABEL_TITLE")));
        ChipPanel.add(ChipType);
        ChipPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_VERSION_LABEL_TITLE")));
        ChipPanel.add(ChipVersion);
        DriverPanel.setBorder(titledBorder2);
        DriverPanel.setLayout(new GridLayout(5, 2));
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DRVTYPE_LABEL_TITLE")));
        DriverPanel.add(DriverType);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_STATUS_LABEL_TITLE")));
        DriverPanel.add(Status);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_FILEVER_LABEL_TITLE")));
        DriverPanel.add(FileVersion);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DATE_LABEL_TITLE")));
        DriverPanel.add(FileDate);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_IDEMGMT_LABEL_TITLE")));
        DriverPanel.add(IdeManagement);
        PciPanel.setBorder(titledBorder3);
        PciPanel.setLayout(new GridLayout(3, 2));
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_IRQ_LABEL_TITLE")));
        PciPanel.add(IRQ);
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_BUS_LABEL_TITLE")));
        PciPanel.add(Bus);
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DEVICE_LABEL_TITLE")));
        PciPanel.add(Device);
    }
}
