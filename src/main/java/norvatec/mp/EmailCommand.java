/*
 * Carries one email request whose code, fixed at construction, says whether it stores settings,
 * sends a user-written mail or sends a firmware notification; the three Is methods compare that
 * code against the constants. A settings table, a message body and an event level travel with it,
 * each set and read through paired accessors. The body starts as an empty string and the table
 * starts null.
 */
package norvatec.mp;

import java.util.Hashtable;

public class EmailCommand extends Command
{
	public static final int UIPUTMAILSETTING = 0;
	public static final int UISENDMAIL = 1;
	public static final int FWSENDMAIL = 2;
	/**
	 * These level values match those in EventCommand; SetLevel stores any int without checking it
	 * against them.
	 */
	public static final int DISABLEDLEVEL = 0;
	public static final int INFORMATIONLEVEL = 1;
	public static final int WARNINGLEVEL = 2;
	public static final int ERRORLEVEL = 3;
	
	private String Content = "";
	private Hashtable TempSetting = null;
	private int FWEventLevel = 0;
	
	public EmailCommand(int cmd)
	{
            Cmd = cmd;
	}
	
	public EmailCommand(int cmd, String MailContent)
	{
            Cmd = cmd;
            Content = MailContent;
	}
	
	private EmailCommand()
	{
		
	}
	
	public void PutSetting(Hashtable table)
	{
		TempSetting = table;
	}
	
	public void SetContent(String MailContent)
	{
		Content = MailContent;
	}
	
	public void SetLevel(int level)
	{
		FWEventLevel = level;
	}
	
	public Hashtable GetSetting()
	{
		return TempSetting;
	}
	
	public String GetContent()
	{
		return Content;
	}
	
	public int GetLevel()
	{
		return FWEventLevel;
	}
	
	public boolean IsEmailSetting()
	{
		return Cmd == EmailCommand.UIPUTMAILSETTING;
	}
	
	public boolean IsEmailSysInfo()
	{
		return Cmd == EmailCommand.UISENDMAIL;
	}
	
	public boolean IsEmailNotify()
	{
		return Cmd == EmailCommand.FWSENDMAIL;
	}
}
