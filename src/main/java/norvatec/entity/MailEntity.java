/*
 * Holds the single mail entity, which turns mail requests from the UI into EmailCommand objects
 * and passes them on to listeners. getInstance creates it lazily and stamps it with a
 * creation-time tag. UISend and UISet wrap a command and hand it to the inner action, whose
 * putValue under "email" fires a property change to the listeners added through AddMailListener.
 * ObjectFactory.Initialize attaches the email handler's listener this way.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;

import norvatec.mp.EmailCommand;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	Class: MailEntity
//
///////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//  Entity: Provider for mail-related utility. This class is Singleton.
//
///////////////////////////////////////////////////////////////////////////////////////////////////////////
public class MailEntity 
{
	/**
	 * Millisecond clock value taken at construction; AddToTable boxes it as the Long key of the
	 * shared object table.
	 */
	private long		tag;
	protected MailAction	theMailAction;
	private static MailEntity theEntity = null;

	private MailEntity()
	{
		tag = System.currentTimeMillis();
		theMailAction = new MailAction();
	}

	public static MailEntity getInstance() {
		if (theEntity == null)
		    theEntity = new MailEntity();
		return theEntity;
	}

	public long getTag() { return tag; }

	public void AddToTable(Hashtable table)
	{
		table.put(new Long(tag), this);
	}
	
	public void AddMailListener(PropertyChangeListener Listener)
	{
		theMailAction.addPropertyChangeListener(Listener);
	}

	/**
	 * SmtpEmail holds the server at index 0, the address at 1 and the subject at 2; a null or
	 * empty array sends the command with no settings attached.
	 */
	public void UISend(String[] SmtpEmail, String SMSG)
	{
		EmailCommand EMsg = new EmailCommand(EmailCommand.UISENDMAIL, SMSG);
		if (SmtpEmail != null && SmtpEmail.length > 0)
		{
			Hashtable set = new Hashtable();
			// An array shorter than three elements leaves the missing settings out.
			if (SmtpEmail[0] != null)
			set.put("smtp_server", SmtpEmail[0]);
			if (SmtpEmail.length > 1 && SmtpEmail[1] != null)
			set.put("email_address", SmtpEmail[1]);
			if (SmtpEmail.length > 2 && SmtpEmail[2] != null)
			set.put("email_subject", SmtpEmail[2]);

			EMsg.PutSetting(set);
		}
		theMailAction.HandleMail(EMsg);
	}
	
	public void UISet()
	{
		theMailAction.HandleMail(new EmailCommand(EmailCommand.UIPUTMAILSETTING));
	}

	/**
	 * actionPerformed does nothing, so this action serves only as the source of property-change
	 * events.
	 */
	private class MailAction extends AbstractAction
	{
		public MailAction() 
		{
		}
		public void actionPerformed(ActionEvent event) {}

		public void HandleMail(EmailCommand EMsg)
		{
			// AbstractAction.putValue fires a change named "email" to every registered
			// PropertyChangeListener.
			putValue("email", EMsg);
		}
	}
}
