package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractAction;

import norvatec.cp.EventStructure;
import norvatec.cp.SystemSetting;
import norvatec.cp.TrayIconHandler;
import norvatec.mp.EmailCommand;
import norvatec.mp.EventCommand;

/**
 * All events will send to this class first when handled.<p>
 * The field tag is used by ObjectFactory to order the entities.
 */

public class EventEntity {

    /**
     * The unique tag value of the event handler, initialized with the creation time.
     */
    private long tag;

    protected EventAction theEventAction;
    protected EventMailAction theMailAction;
    protected EventTableAction theEventTableAction;
    protected TrayIconEventAction theTrayIconAction;

    /**
     * This is an initial private constructor for initializing the modules of event handling which are support now.
     */
    private EventEntity(){
        // The tag is the creation time in milliseconds; entities created in the same millisecond
        // get the same key in the shared table and replace each other.
        tag = System.currentTimeMillis();
        theEventAction = new EventAction(this);
        theMailAction = new EventMailAction(this);
        theEventTableAction = new EventTableAction(this);
        theTrayIconAction = new TrayIconEventAction(this);
    }

    private static EventEntity theEntity = null;

    /**
     * This is provided to make the EventEntity a singleton class.
     * @return An instance of EventEntity class
     */
    public static EventEntity getInstance(){
        // Creation is not synchronized, so the first call must not race with another thread.
        if (theEntity == null)
            theEntity = new EventEntity();
        return theEntity;
    }


    /**
     * Return the unique tag value of the event handler.
     * @return The unique tag value of the event handler
     */

    public long getTag(){return tag;}

    /**
     * Add this Module to a general Collection object. It will be performed by ObjectFactory.
     * @param table The Hashtable
     */

    public void AddToTable(Hashtable table){
        table.put(new Long(tag),this);
    }

    /**
     * Add an object, which implements PropertyChangeListener interface, into this event listener module.
     * @param Listener An object which implements PropertyChangeListener interface
     */

    public void AddMailListener(PropertyChangeListener Listener)
    {
        theMailAction.addPropertyChangeListener(Listener);
    }

    /**
     * Add an object, which implements PropertyChangeListener interface, into this event listener module.
     * @param Listener An object which implements PropertyChangeListener interface
     */

    public void AddEventListener(PropertyChangeListener Listener)
    {
        theEventAction.addPropertyChangeListener(Listener);
    }

    /**
     * Add an object, which implements PropertyChangeListener interface, into this event listener module. It is used
     * for populating the events in the log file to the event table in Tree/Table view.
     * @param Listener An object which implements PropertyChangeListener interface
     */

    public void AddEventTableListener(PropertyChangeListener Listener)
    {
        theEventTableAction.addPropertyChangeListener(Listener);
        // Registering a table listener replays the log file, so every registration adds the stored
        // events again.
        ShowPreviousSessions();
    }

    /**
     * Add an object, which implements PropertyChangeListener interface, into this event listener module.
     * @param Listener An object which implements PropertyChangeListener interface
     */

    public void AddTrayIconListener(PropertyChangeListener Listener)
    {
        theTrayIconAction.addPropertyChangeListener(Listener);
    }


    /**
     * Show the information of the events which happened in the previous sessions.
     */
    private void ShowPreviousSessions()
    {
        String Logfile = ObjectFactory.GetSystemSettings().getProperty("event_logfile", "");

        if(Logfile == null || Logfile.length() == 0)
            return;
        FileInputStream in = null;
        try{
            in = new FileInputStream(Logfile);
            // skip the UTF-16LE byte order mark, otherwise reopen from the start
            if(in.read() != 255 || in.read() != 254)
            {
                in.close();
                in = new FileInputStream(Logfile);
            }
        }
        catch(Exception e){
            System.out.println("Unable to open file: " + Logfile);
            return;
        }
        InputStreamReader reader = null;
        BufferedReader br = null;
        try{
            reader = new InputStreamReader(in, "UTF-16LE");
            br = new BufferedReader(reader);
        }
        catch(IOException ie){
            System.out.println("Unable to read file: " + Logfile);
            return;
        }

        try{
            String line = null;
            // Reading stops as soon as ready() reports no buffered input, not only at end of file.
            while(br.ready())
            {
                line = br.readLine();
                if(line == null)
                    break;
                int colon = 0;
                int index = 0;
                // Each field is located by its label and the colon after it; a line missing any
                // label or colon is skipped rather than stopping the load.
                if ((index = line.indexOf("Time", index)) == -1
                    || (colon = line.indexOf(":", index)) == -1)
                    continue;
                index = colon + 2;
                if ((index = line.indexOf("Controller", index)) == -1)
                    continue;
                // The time text runs from two characters past the colon up to the word
                // "Controller", so the controller part of the line is dropped.
                String tm = line.substring(colon+2, index).trim();
                if ((index = line.indexOf("Severity", index)) == -1
                    || (colon = line.indexOf(":", index)) == -1)
                    continue;
                index = colon + 2;
                // Severity ends at the next space, so only the first word after "Severity:" is
                // parsed as the number.
                if ((index = line.indexOf(" ", index)) == -1)
                    continue;
                String sev = line.substring(colon+2, index).trim();
                if ((index = line.indexOf("Description", index)) == -1
                    || (colon = line.indexOf(":", index)) == -1)
                    continue;
                String des = line.substring(colon+2).trim();
                EventStructure event = new EventStructure();
                // A severity that is not a number or a time that does not match DATE_TIME_FORMAT
                // throws out of the loop, and no later lines are loaded.
                event.Severity = Integer.parseInt(sev);
                SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
                event.Time = formatter.parse(tm).getTime();
                event.Description = des;
                // Command code 2 is the same code HandleEvent treats as a new event, so restored
                // entries reach the table through the same level filter as live ones.
                EventCommand command = new EventCommand(EventCommand.SENDNOTIFICATION);
                command.SetContent(event);
                theEventTableAction.HandleEvent(command);
            }
            in.close();
            reader.close();
            br.close();
        }
        catch(Exception e){
            e.printStackTrace();
            try{
                br.close();
            }
            catch(IOException ie){
            }
        }
    }



    /**
     * Handle the event which is accepted from this class and page it to other relative modules.
     * @param command The event command to be handled
     */

    public void HandleEvent(EventCommand command)
    {
        // Command 255 closes the application: the tray icon is removed outside Linux, and only a
        // close event goes to the general listeners, not the original command.
        if(command.getCmd() == EventCommand.EXIT) {
            if( ! SystemSetting.LinuxOS )
                TrayIconHandler.getInstance().cleanup();
            EventCommand cmdClose = new EventCommand(EventCommand.SENDNOTIFICATION);
            EventStructure closeEvent = new EventStructure();
            closeEvent.Severity = EventCommand.INFORMATIONLEVEL;
            closeEvent.Time = System.currentTimeMillis();
            closeEvent.Description = ObjectFactory.getString("NORVATEC_CLOSE_MESSAGE");
            cmdClose.SetContent(closeEvent);
            theEventAction.HandleEvent(cmdClose);
            return;
        }
        else if ( command.getCmd() == EventCommand.SENDNOTIFICATION ) {
            theEventTableAction.HandleEvent(command);
            theMailAction.HandleMail(command);
            if( ! SystemSetting.LinuxOS )
                theTrayIconAction.HandleEvent(command);
        }
        // The set state (5 normal, 6 warning) goes to the tray whatever its event level
        else if ((command.getCmd() == EventCommand.SETNORMAL || command.getCmd() == EventCommand.SETWARNING) && ! SystemSetting.LinuxOS)
            theTrayIconAction.putValue("table", command);
        // Code-2 events reach this general listener last, after the table, mail and tray modules.
        theEventAction.HandleEvent(command);
    }

    private static class EventAction extends AbstractAction{

        private final EventEntity entity;

        public EventAction(EventEntity entity) {
            this.entity = entity;
        }

        public void HandleEvent(EventCommand command)
        {
            // Listeners hear of the event through the "event" property change; AbstractAction
            // fires a change only when the new value differs from the old one.
            putValue("event",command);
        }

        public void actionPerformed(ActionEvent e) {

        }
    }

    private static class EventMailAction extends AbstractAction{

        private final EventEntity entity;

        public EventMailAction(EventEntity entity) {
            this.entity = entity;
        }

        public void HandleMail(EventCommand command)
        {

            // Mail code 2 carries an event's text and level, unlike the UI send (1) and the
            // settings request (0) in MailEntity.
            EmailCommand mail = new EmailCommand(EmailCommand.FWSENDMAIL,command.GetStrContent());
            mail.SetLevel(command.GetEventLevel());
            putValue("email",mail);
        }

        public void actionPerformed(ActionEvent e) {

        }
    }

    private static class EventTableAction extends AbstractAction
    {

        private final EventEntity entity;

        public EventTableAction(EventEntity entity) {
            this.entity = entity;
        }

        public void HandleEvent(EventCommand command)
        {
            Properties Prop = SystemSetting.GetSystemSetting();
            int Event_Table_Level = 0;
            String value = Prop.getProperty("event_table_level","0");
            // An empty, missing or non-numeric level means 0, which turns the table off.
            if(value.length()==0)
                value = "0";
            try{
                Event_Table_Level = Integer.parseInt(value);
            }
            catch(NumberFormatException ne){
                Event_Table_Level = 0;
            }
            if(Event_Table_Level == EventCommand.DISABLEDLEVEL)
                return;
            // Only events at or above the configured level are shown; for example, level 3 drops
            // level 2 events.
            if(command.GetEventLevel()<Event_Table_Level)
                return;
            putValue("table",command.GetContent());
        }

        public void actionPerformed(ActionEvent e) {
        }
    };

    private static class TrayIconEventAction extends AbstractAction
    {

        private final EventEntity entity;

        public TrayIconEventAction(EventEntity entity) {
            this.entity = entity;
        }

        public void HandleEvent(EventCommand command)
        {
            Properties Prop = SystemSetting.GetSystemSetting();
            int TrayIcon_Level = 0;

            // Same rule as the table level: 0 or empty turns tray notices off, and lower-level
            // events are dropped.
            String value = Prop.getProperty("trayicon_event_level","0");
            if(value.length()==0)
                value = "0";
            try{
                TrayIcon_Level = Integer.parseInt(value);
            }
            catch(NumberFormatException ne){
                TrayIcon_Level = 0;
            }
            if(TrayIcon_Level == EventCommand.DISABLEDLEVEL)
                return;
            if(command.GetEventLevel()<TrayIcon_Level)
                return;
            // The tray listener receives the whole command under the key "table", not just its
            // EventStructure.
            putValue("table",command);
        }

        public void actionPerformed(ActionEvent e) {

        }
    };

}
