/*
 * Carries one request to the event-handling side. The constructor's code picks the action, and
 * only the fields that action needs are filled: a delay, a settings table, a file name with text
 * data, or an event record. Two formatters turn the event record into a one-line text and into an
 * HTML block for a popup. Both take their date pattern from ObjectFactory.getString, and the popup
 * also takes its labels from it.
 */
package norvatec.mp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import norvatec.cp.EventStructure;
import norvatec.entity.ObjectFactory;

public class EventCommand extends Command
{
	public static final int SETDELAY = 0;
	public static final int PUTSETTING = 1;
	public static final int SENDNOTIFICATION = 2;
	public static final int SAVESETTING = 3;
	public static final int SAVECONFIG = 4;
        public static final int SETNORMAL = 5;
        public static final int SETWARNING = 6;
        /**
         * EXIT is 0xff, which is 255, well away from the 0 to 6 range used by the other codes.
         */
        public static final int EXIT = 0xff;
	
	public static final int DISABLEDLEVEL = 0;
	public static final int INFORMATIONLEVEL = 1;
	public static final int WARNINGLEVEL = 2;
	public static final int ERRORLEVEL = 3;
	
	/**
	 * The default is 5 * 1000 = 5000, and GetDelay returns it when SetDelay is never called.
	 */
	private int Delay = 5 * 1000;
	
	private String file = null;

	private EventStructure Content;
	private String Data = null;
	
	/**
	 * Shared by PUTSETTING and SAVESETTING, which Messenger fills from a Hashtable.
	 */
	private Hashtable Setting = null;
	
	public EventCommand(int cmd)
	{
            Cmd = cmd;
	}
	
	private EventCommand()
	{
		
	}
	
	public void SetContent(EventStructure value)
	{
		Content = value;
	}
	
	public void SetFileName(String name)
	{
		file = name;
	}
	
	public EventStructure GetContent()
	{
		return Content;
	}
	
	public String GetFileName()
	{
		return file;
	}
	
	public String GetStrContent()
	{
            // Without an event record, both formatters return an empty string instead of failing.
            if(Content == null)
                return "";

            SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
            StringBuffer sb = new StringBuffer();
            // Content.Time goes to new Date, so it is read as milliseconds since the epoch.
            sb.append("Time: ").append(formatter.format(new Date(Content.Time))).append("  ");
            sb.append("Controller ID: ").append(Content.ControllerId).append("  ");
            sb.append("SeqNumber: ").append(Content.SeqNumber).append("  ");
            sb.append("Severity: ").append(Content.Severity).append("  ");
            sb.append("Description: ").append(Content.Description);
            return sb.toString();
	}
	
	public String GetPopupStr()
	{
            if(Content == null)
                return "";

            SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<body>");
            sb.append("<p>");
            sb.append(ObjectFactory.getString("EVENT_COMMAND_TIME")).append(" ").append(formatter.format(new Date(Content.Time))).append("</p>");
            sb.append("<p>");
            sb.append(ObjectFactory.getString("EVENT_COMMAND_CONTROLLER_ID")).append(" ").append(Content.ControllerId).append("</p>");
            sb.append("<p>");
            sb.append(ObjectFactory.getString("EVENT_COMMAND_SEQNUMBER")).append(" ").append(Content.SeqNumber).append("</p>");
            sb.append("<p>");
            sb.append(ObjectFactory.getString("EVENT_COMMAND_SEVERITY")).append(" ").append(Content.Severity).append("</p>");
            sb.append("<p>");
            sb.append(ObjectFactory.getString("EVENT_COMMAND_DESCRIPTION")).append(" ").append(Content.Description).append("</p>");
            sb.append("</body>");
            sb.append("</html>");
            return sb.toString();
	}
	
	public void PutSetting(Hashtable table)
	{
		Setting = table;
	}
	
	public void SetDelay(int delay)
	{
		Delay = delay;
	}
	
	public Hashtable GetSetting()
	{
		return Setting;
	}
	
	public int GetDelay()
	{
		return Delay;
	}
	
	/**
	 * Unlike the formatters, this reads Content without a null check, so SetContent must have been
	 * called first.
	 */
	public int GetEventLevel()
	{
		return Content.Severity;
	}
	public void SetData(String data)
	{
		Data = data;
	}
	public String GetData()
	{
		return Data;
	}
}
