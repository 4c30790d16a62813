/*
 * Shows the host operating system and computer name in the root tab of the panel tree. Unlike the
 * other entity panels it reads the single Computer from ObjectFactory.QueryComputer rather than by
 * tag, although the tag is still passed to the base panel. Cards are its only accepted children,
 * and it refuses removal.
 */
package norvatec.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.Computer;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;

public class SIIComputerPanel extends SIIEntityPanel {
    private JPanel SystemPanel = new JPanel();
    private JPanel ComputerPanel = new JPanel();
    private TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("COMPUTER_SYSINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("COMPUTER_COMPUTERINFO_GRPBOX_TITLE"));
    private JLabel OSName = new JLabel();
    private JLabel OSVersion = new JLabel();
    private JLabel ComputerName = new JLabel();

    public void UpdateUI() {
        Computer c = ObjectFactory.QueryComputer();
        // The computer name is upper-cased for display, so "host1" shows as "HOST1".
        ComputerName.setText(c.GetName().toUpperCase());
        OSName.setText(c.GetOSName());
        OSVersion.setText(c.GetOSVersion());
    }

    public void RemoveDevice() {
        return; //can't remove it
    }

    public void AddDevice(Object obj) {
        // Only cards can be children of the computer; anything else, and null, is dropped.
        if (! (obj instanceof CardClass)) return;
        CreateCardPane((CardClass)obj);
    }

    public SIIComputerPanel(SiIEntity computer) {
        super(ObjectFactory.getString("COMPUTER_TAB_TITLE"), computer.GetTag());
        UpdateUI();
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // GridLayout(2,1) gives both groups the same height, stacked vertically.
        ContentPanel.setLayout(new GridLayout(2,1));
        ContentPanel.add(SystemPanel, null);
        ContentPanel.add(ComputerPanel, null);
        SystemPanel.setBorder(titledBorder1);
        SystemPanel.setLayout(new GridLayout(3,2));
        SystemPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_OS_LABEL_TITLE")));
        SystemPanel.add(OSName);
        SystemPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_OS_VERSION_TiTLE")));
        SystemPanel.add(OSVersion);
        // Two blank labels fill the third row of the 3x2 grid, leaving an empty row under the two
        // real pairs.
        SystemPanel.add(new JLabel());
        SystemPanel.add(new JLabel());
        ComputerPanel.setBorder(titledBorder2);
        ComputerPanel.setLayout(new GridLayout(2,2));
        ComputerPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_NAME_LABEL_TITLE")));
        ComputerPanel.add(ComputerName);
        // A blank pair pads the 2x2 grid so the name takes only the top half of its group.
        ComputerPanel.add(new JLabel());
        ComputerPanel.add(new JLabel());
    }
}
