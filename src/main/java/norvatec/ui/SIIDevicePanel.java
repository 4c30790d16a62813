/*
 * Shows one disk device as a panel of ten label and value rows, built from the DeviceClass entity
 * that ObjectFactory returns for this panel's tag, together with a SMART panel and, in debug mode
 * only, a hex grid of the device's identify data. UpdateUI re-reads the entity, fills the labels,
 * keeps a reference to its IdentifyData array and then asks the nested panels to refresh. The
 * SMART panel records which controls the user changed, and its Apply button sends only those
 * settings through the Messenger. The hex grid reads the shared IdentifyData field, so it shows
 * fresh values only after UpdateUI has stored them.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;
import norvatec.mp.Messenger;

public class SIIDevicePanel extends SIIEntityPanel{
    
    
    private JPanel DiskPanel = new JPanel();
    
    private SmartPanel Smart = new SmartPanel();
    private TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("DEVICE_DISKINFO_GRPBOX_TITLE"));
   
 
    private JLabel DiskName = new JLabel();
    private JLabel Serial = new JLabel();
    private JLabel FWVersion = new JLabel();
    private JLabel ATAVersion = new JLabel();
    
    private JLabel MediaType = new JLabel();
    private JLabel Mode = new JLabel();
    private JLabel Int = new JLabel();
    private JLabel LookAhead = new JLabel();
    private JLabel Cache = new JLabel();
    private JLabel Capacity = new JLabel();
    
    /**
     * Holds the entity's identify words, which IdentifyDataPanel.refresh turns into hex strings;
     * it is null until UpdateUI finds a device.
     */
    private int[] IdentifyData;
    
    /**
     * Created only in debug mode by AddOtherTabs, so it stays null otherwise, and UpdateUI checks
     * for that.
     */
    private IdentifyDataPanel Identify;
    
    
    /**
     * Pulls the current DeviceClass for this panel's tag and copies each of its string getters
     * into the matching label.
     */
    public void UpdateUI(){
        
        DeviceClass d = (DeviceClass)ObjectFactory.QueryEntity(tag);
        // a device already removed keeps what the panel last showed
        if (d == null)
            return;
        
        DiskName.setText(d.GetDiskName());
        Serial.setText(d.GetSerial());
        FWVersion.setText(d.GetFirmwareVer());
        ATAVersion.setText(d.GetATAVer());
     
        MediaType.setText(d.GetMediaType());
        Mode.setText(d.GetMode());
        Int.setText(d.GetBytesInt());
        LookAhead.setText(d.GetLookAhead());
        Cache.setText(d.GetWriteCache());
        Capacity.setText(d.GetCapacity());
      
        
        // Stores the array itself rather than a copy, so the identify grid reads whatever the
        // entity holds when its refresh runs.
        IdentifyData = d.IdentifyData;
        Smart.refresh();
        // Identify is still null during the first call from the constructor, because AddOtherTabs
        // runs later in jbInit.
        if(Identify != null && SystemSetting.RunAsDebug)Identify.refresh();
    }
    
    /**
     * Only passes a device to DeleteDevciePane when the tag still resolves to an entity, so a
     * repeated removal does nothing.
     */
    public void RemoveDevice() {
        DeviceClass device = (DeviceClass)ObjectFactory.QueryEntity(tag);
        if (device != null)DeleteDevciePane(device);
    }
    public void AddDevice(Object obj) {
    }
    public SIIDevicePanel(SiIEntity device) {
        super(ObjectFactory.getString("DEVICE_TAB_TITLE"),device.GetTag());
        
        // Runs before jbInit so the labels already hold their text when they are laid out. Field
        // initializers have already created Smart, so Smart.refresh is callable here.
        UpdateUI();
        try {
            jbInit();
            
        }
        catch(Exception e) {
            // If building the layout fails, the panel stays partly built and the error is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * Fills the superclass's ContentPanel and then adds the SMART panel and, in debug mode, the
     * identify panel.
     */
    private void jbInit() throws Exception {
        
        ContentPanel.setLayout(new GridLayout(1,1));
        ContentPanel.add(DiskPanel,null);
        
        // Ten rows by two columns gives one row for each caption and value pair added below, in
        // the order they are added.
        DiskPanel.setLayout(new GridLayout(10,2));
        DiskPanel.setBorder(titledBorder1);
        
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_MODEL_TITLE")));
        DiskPanel.add(DiskName);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_SERIAL_LABEL_TITLE")));
        DiskPanel.add(Serial);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_FRMVERSION_LABEL_TITLE")));
        DiskPanel.add(FWVersion);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_ATAVERSION_LABEL_TITLE")));
        DiskPanel.add(ATAVersion);
        
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_MEDIA_LABEL_TITLE")));
        DiskPanel.add(MediaType);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_MODE_LABEL_TITLE")));
        DiskPanel.add(Mode);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_BYTES_LABEL_TITLE")));
        DiskPanel.add(Int);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_LOOKAHEAD_LABEL_TITLE")));
        DiskPanel.add(LookAhead);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_WRITECACHE_LABEL_TITLE")));
        DiskPanel.add(Cache);
        DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_CAPACITY_LABEL_TITLE")));
        DiskPanel.add(Capacity);
        
        add(Smart,ObjectFactory.getString("DEVICE_SMART_TAB_TITLE"));
        if(SystemSetting.RunAsDebug)AddOtherTabs();
       

    }
    private void AddOtherTabs(){
        Identify = new IdentifyDataPanel();
        add(Identify,ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"));
       
    }
    /**
     * Shows SMART and transfer-mode state and lets the user pick a write-cache setting and a mode
     * for the next reboot. The two flags record which of the two groups changed since the last
     * apply.
     */
    class SmartPanel extends JPanel {
        private TitledBorder titled1 = new TitledBorder(ObjectFactory.getString("DEVICE_SMARTINFO_GRPBOX_TITLE"));
        private TitledBorder titled2 = new TitledBorder(ObjectFactory.getString("DEVICE_TRANSFER_GRPBOX_TITLE"));
        private TitledBorder titled3 = new TitledBorder(ObjectFactory.getString("DEVICE_WRITECACHE_GRPBOX_TITLE"));
        private JPanel pane1 = new JPanel();
        private JPanel pane2 = new JPanel();
        private JPanel pane3 = new JPanel();
        private JPanel pane4 = new JPanel();

        JLabel SmartSupport = new JLabel();        
        JLabel SmartEnabled = new JLabel();
        JLabel SmartStatus = new JLabel();
        JLabel CurrentMode = new JLabel();
        JComboBox ModeAfterReboot = new JComboBox(new String[]{"Default","PIO0","PIO1","PIO2","PIO3","PIO4","MDMA0","MDMA1","MDMA2","UDMA0","UDMA1","UDMA2","UDMA3","UDMA4","UDMA5","UDMA6"});
        
        JButton ApplyButton = new JButton(ObjectFactory.getString("DEVICE_APPLY_BUTTON"));
        
        JRadioButton CacheEnabled = new JRadioButton(ObjectFactory.getString("DEVICE_SMART_CACHE_ENABLE"));
        JRadioButton CacheDisabled = new JRadioButton(ObjectFactory.getString("DEVICE_SMART_CACHE_DISABLE"));
        
        boolean ModeIsSelected  = false;
        boolean CacheIsSelected = false;
        
        
        /**
         * setSelected does not fire ActionEvents, so updating the radio buttons here leaves
         * CacheIsSelected and the Apply button unchanged. The combo box is not reset by this
         * method.
         */
        void refresh(){
            DeviceClass d = (DeviceClass)ObjectFactory.QueryEntity(getComponentTag());
            if (d == null)return;
            SmartSupport.setText(d.GetSmartSupport());
            SmartEnabled.setText(d.GetSmartEnable());
            CurrentMode.setText(d.GetMode());
            SmartStatus.setText(d.GetSmartStatus());
            // The cache radio buttons follow a case-insensitive match of the write-cache text
            // against "enabled"; any other text, including an empty one, takes the else branch.
            if (d.GetWriteCache().equalsIgnoreCase("enabled")){
                CacheEnabled.setSelected(true);
                CacheDisabled.setSelected(false);
            }
            else {
                CacheDisabled.setSelected(false);
                CacheDisabled.setSelected(true);
            }
        }
        public SmartPanel(){
            
            setLayout(new BorderLayout());
            Box mainbox = new Box(BoxLayout.Y_AXIS);
            pane1.setBorder(titled1);
            pane2.setBorder(titled2);
            pane3.setBorder(titled3);
            
            Box hbox1 = new Box(BoxLayout.X_AXIS);
            JPanel temp1 = new JPanel();
            hbox1.add(temp1);
            hbox1.add(Box.createHorizontalStrut(50));
            // Three caption and value rows for SMART support, enabled state and status; the strut
            // in hbox1 keeps a 50-pixel gap on the right.
            temp1.setLayout(new GridLayout(3,2));
            temp1.add(new JLabel(ObjectFactory.getString("DEVICE_SMARTSUPPORT_LABEL_TITLE")));
            temp1.add(SmartSupport);
            temp1.add(new JLabel(ObjectFactory.getString("DEVICE_SMARTENABLED_LABEL_TITLE")));
            temp1.add(SmartEnabled);
            temp1.add(new JLabel(ObjectFactory.getString("DEVICE_SMARTSTATUS_LABEL_TITLE")));
            temp1.add(SmartStatus);
            pane1.setLayout(new BorderLayout());
            pane1.add(hbox1,BorderLayout.CENTER);
            
            
            // A 2x3 grid: the blank label fills the third cell of the first row, so the mode-after
            // caption starts the second row next to the combo box.
            pane2.setLayout(new GridLayout(2,3));
            pane2.add(new JLabel(ObjectFactory.getString("DEVICE_CURMODE_LABEL_TITLE")));
            pane2.add(CurrentMode);
            pane2.add(new JLabel());
            pane2.add(new JLabel(ObjectFactory.getString("DEVICE_MODEAFTER_LABEL_TITLE")));
            Box vbox2 = new Box(BoxLayout.Y_AXIS);
            // The glue above and below hbox3 centres the combo box vertically inside its grid cell
            // instead of stretching it to the cell height.
            vbox2.add(Box.createVerticalGlue());
            Box hbox3 = new Box(BoxLayout.X_AXIS);
            hbox3.add(ModeAfterReboot);
            hbox3.add(Box.createHorizontalStrut(25));
            vbox2.add(hbox3);
            vbox2.add(Box.createVerticalGlue());
            pane2.add(vbox2);
            
            pane3.setLayout(new GridLayout(2,1));
            // The ButtonGroup keeps the two cache choices mutually exclusive.
            ButtonGroup grp = new ButtonGroup();
            grp.add(CacheEnabled);
            grp.add(CacheDisabled);
            pane3.add(CacheEnabled);
            pane3.add(CacheDisabled);
           
            pane4.setLayout(new BorderLayout());
            Box hbox4 = new Box(BoxLayout.X_AXIS);
            // The leading glue pushes the Apply button to the right edge.
            hbox4.add(Box.createGlue());
            hbox4.add(ApplyButton);
            pane4.add(hbox4,BorderLayout.CENTER);
            
            mainbox.add(pane1);
            mainbox.add(pane2);
            mainbox.add(pane3);
            mainbox.add(pane4);
     
            add(mainbox,BorderLayout.CENTER);
            
            // Each user action only marks its group as changed and enables Apply; nothing reaches
            // the hardware until doApply runs.
            CacheEnabled.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    CacheIsSelected =true;
                    ApplyButton.setEnabled(true);
                }
            });
            CacheDisabled.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    CacheIsSelected =true;
                    ApplyButton.setEnabled(true);
                }
            });
            ApplyButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    doApply();
                }
            });
            ModeAfterReboot.setBorder(BorderFactory.createEtchedBorder());
            ModeAfterReboot.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    ModeIsSelected = true;
                    ApplyButton.setEnabled(true);
                }
            });
            
            // Apply starts disabled and is enabled again only by one of the listeners above.
            ApplyButton.setEnabled(false);
            
            refresh();
        }
        /**
         * Sends a separate SetupHardware request for each group whose flag is set, with the
         * component tag as a Long as the first argument.
         */
        void doApply(){
            Messenger messenger = ObjectFactory.GetMessenger();
            if(CacheIsSelected){
                // The cache request carries byte 1 when Enabled is selected and 0 otherwise.
                messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL,new Object[] {
                    new Long(getComponentTag()),
                    new Byte((byte)(CacheEnabled.isSelected()?1:0)),
                });
            }
            if(ModeIsSelected){
                // The index is shifted down by one, so for example "UDMA5" at index 14 is sent as
                // 13.
                int i = ModeAfterReboot.getSelectedIndex();
                // index 0 is "Default", sent as -1
                if (i >=0)
                    messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE,
                        new Object[]{
                        new Long(getComponentTag()),
                        new Integer(i-1),
                    });
            }
            // Clearing both flags and disabling the button means a later Apply sends nothing until
            // the user changes a control again.
            CacheIsSelected =false;
            ModeIsSelected = false;
            ApplyButton.setEnabled(false);
        } 
    }
    
    
    /**
     * Shows IdentifyData as 16 rows of 16 hex cells, with a fixed left column that gives each
     * row's starting offset.
     */
    class IdentifyDataPanel extends JPanel{
        private JScrollPane pane1;
        private JTable data;
        private JTable fixedTable;
        /**
         * Cell text for the grid: id[r][c] holds word r*16+c as four upper-case hex digits.
         */
        String[][] id = new String[16][16];
        String[] base  = new String[16];
        String[] header1 = {ObjectFactory.getString("DEVICE_IDENTIFY_TABLE_HEADER")};
        /**
         * Column headings "+0" to "+F", giving each cell's offset within its row.
         */
        String[] header2 = new String[16];
        
        
        /**
         * Fills the rows in blocks of 16. For example, IdentifyData[17] = 0x3F goes to id[1][1] as
         * "003F". The JTable is not told to repaint here.
         */
        void refresh(){
            if (IdentifyData == null) return;
            for(int j=0; j<IdentifyData.length; j+=16){
                for (int k=0;k<16;k++){
                    id[j/16][k] = AlignHex(Integer.toHexString(IdentifyData[j+k]).toUpperCase());
                }
            }
        }
        
        
        public IdentifyDataPanel() {
            
            // IdentifyData is usually already set, because the outer constructor calls UpdateUI
            // before jbInit creates this panel.
            refresh();
            for(int i=0;i<16;i++){
                base[i] = "["+AlignHex(Integer.toHexString(i).toUpperCase())+"]";
                header2 [i] = "+"+Integer.toHexString(i).toUpperCase();
            }
            setLayout(new BorderLayout());
            
            AbstractTableModel fixedModel = new AbstractTableModel(){
               
                public boolean CellEditable(int row,int col){
                    return false;
                }
                public int getColumnCount(){
                    return 1;
                }
                public int getRowCount(){

                    return 16;
                }
                public String getColumnName(int col){
                    return "Data";
                }
                public Object getValueAt(int row,int col){
                    // Each row header is its starting offset padded to four digits, for example
                    // row 2 gives "0020".
                    return AlignHex(Integer.toHexString( row * 16).toUpperCase());
                }
                
                
            };
            
            AbstractTableModel model = new AbstractTableModel(){
               
                public boolean CellEditable(int row,int col){
                    return false;
                }
                public int getColumnCount(){
                    return 16;
                }
                public int getRowCount(){

                    return 16;
                }
                public String getColumnName(int col){
                    return header2[col];
                }
                public Object getValueAt(int row,int col){
                    return id[row][col];
                }
                
                
            };
            
            data = new JTable(model){
                protected TableColumnModel createDefaultColumnModel(){
                    return new DefaultTableColumnModel(){
                        public void moveColumn(int column,int targetColumn){
                            //prevent column move
                        }
                    };
                }
            };
            
            data.setShowHorizontalLines(true);
            data.setShowVerticalLines(true);
            data.setRowSelectionAllowed(true);
            // With auto-resize off, the 16 columns keep their own widths and the scroll pane
            // scrolls horizontally instead of squeezing them.
            data.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            data.setDragEnabled(false);
            data.getTableHeader().setResizingAllowed(false);
            
            SIIWizardDialog.setSingleSelectionColor(data);
            
            Font ft = data.getFont();
            FontMetrics m = data.getFontMetrics(ft);
            
            Enumeration header = data.getTableHeader().getColumnModel().getColumns();
            while(header.hasMoreElements()){
                TableColumn col = (TableColumn)header.nextElement();
                
                // Sets each column's preferred width to the pixel width of four "M" characters in
                // the table font, enough for a four-digit hex value.
                col.setPreferredWidth(m.stringWidth("MMMM"));
            }
            
            Enumeration dcol = data.getColumnModel().getColumns();
            while(dcol.hasMoreElements()){
                TableColumn d = (TableColumn)dcol.nextElement();
                // sizeWidthToFit then resizes each column to the width of its header cell.
                d.sizeWidthToFit();
            }
            
            
            fixedTable = new JTable(fixedModel);
           
            fixedTable.setShowHorizontalLines(true);
            fixedTable.setShowVerticalLines(true);
            // Disabling the offset column keeps it from being selected or focused.
            fixedTable.setEnabled(false);
            fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            fixedTable.getTableHeader().setResizingAllowed(false);
            
            
            ft = fixedTable.getFont();
            m = fixedTable.getFontMetrics(ft);
            // Uses five "M" widths, a little wider than the data cells.
            fixedTable.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(m.stringWidth("MMMMM"));
            fixedTable.getColumnModel().getColumn(0).sizeWidthToFit();
            
            pane1 = new JScrollPane(data);
            pane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // Putting the offset table in the row-header viewport keeps it in place while the data
            // scrolls sideways. Placing its header in the upper-left corner lines it up with the
            // data header.
            JViewport viewport = new JViewport();
            viewport.setView(fixedTable);
            viewport.setPreferredSize(fixedTable.getPreferredSize());
            pane1.setRowHeaderView(viewport);
            pane1.setCorner(JScrollPane.UPPER_LEFT_CORNER,fixedTable.getTableHeader());
            
            add(pane1,BorderLayout.CENTER); 
        }
    }
    /**
     * Left-pads a hex string with zeros to four characters, so "3F" becomes "003F". Strings of
     * four or more characters come back unchanged.
     */
    private String AlignHex(String val){
        String hex = "";
        for (int i=val.length(); i < 4; i++)             
            hex +="0";
                    
        return hex+val;

    }
    
}
