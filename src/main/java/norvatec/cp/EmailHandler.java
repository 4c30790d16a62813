/*
 * Sends mail for two kinds of request arriving through Execute. The first is a UI send, whose
 * server, recipients and subject may be overridden from the command's settings. The second is a
 * notification send (FWSENDMAIL), which goes to the configured notify list only when its level
 * reaches the configured threshold. GetProperties fills static fields (server, sender, subjects,
 * recipient list) from the shared configuration file; it runs when the singleton is built and
 * again on UIPUTMAILSETTING, so changed settings reach later sends. Send builds a JavaMail session
 * per call and sends over SMTP; on failure it shows an HTML error dialog and prints the failed
 * address lists.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import norvatec.mp.Command;
import norvatec.mp.EmailCommand;

/**
 * <p>Description: This class is the Command handler to send email.</p>
 */
public class EmailHandler extends Handler {
    //send format
    private static final String TRANSPORT_PROTOCAL="SMTP";
    //email subject
    private static String EmailSubject = "";
    //notify subject
    private static String NotifySubject = "";
    //email servers
    private static String MailServer = "";
    //email addresses
    private static String Email_address = "";
    //configure file
    private static String ConfigFile = SystemSetting.ConfigFile;
    //sender address
    private static String From = "";
    //notify_address
    private static ArrayList Notify_addrlist = new ArrayList();

    /**
     * Created on the first getInstance call, which also loads the settings from the config file.
     */
    private static EmailHandler theHandler = null;

    //Properties
    private static Properties Prop = new Properties();

    /**
     * Threshold for notification mail, compared with the command's level in Execute.
     */
    private int NotifyLevel=0;

    /**
     *private constructor
     */
    private EmailHandler()
    {
      //Get configuration from configuration file
      GetProperties(ConfigFile);
    }

    /**
     *Get the singleton object
     *@return Handler EmailHandler object
     */
    public static EmailHandler getInstance()
    {
      if (theHandler == null)
        theHandler = new EmailHandler();
      return theHandler;
    }

    /**
     *Refresh Setting
     */
    public void RefreshSetting()
    {
      GetProperties(ConfigFile);
    }

    /**
     *Get configure settings from configure file
     *@param Config - configure file name
     */
    private void GetProperties(String Config)
    {
      InputStream in;
      String Receipts=null;

      // Reset before the file is opened, so a missing or unreadable config leaves the threshold at
      // 0 while the other fields keep their previous values.
      NotifyLevel = 0;

      try {
        in = new FileInputStream(Config);
      }
      catch (FileNotFoundException fe)
      {
        System.err.println("Unable to open file: " + Config);
        return;
      }

      try {
        // Prop is static and never cleared, so a key dropped from the file keeps the value from an
        // earlier load.
        Prop.load(in);
        in.close();
      }
      catch (IOException ioe)
      {
        System.err.println("Error occured for reading setting properties from file " + Config);
        return;
      }
      String value = Prop.getProperty("notify_event_level", "0");
      if (value.length() == 0)
        value = "0";
      // A level that is not a number counts as 0, as the Configuration dialog shows it.
      try
      {
        NotifyLevel = Integer.parseInt(value);
      }
      catch (NumberFormatException ne)
      {
        NotifyLevel = 0;
      }

      EmailSubject = Prop.getProperty("email_subject", "");
      NotifySubject = Prop.getProperty("notify_subject", "");
      MailServer = Prop.getProperty("smtp_server", "");
      From = Prop.getProperty("email_address", "");
      Receipts = Prop.getProperty("notify_addrlist", "");
      // The list is rebuilt on every reload. Example: "a@x;b@y" yields the entries a@x and b@y;
      // the text after the last semicolon is always added as the final entry.
      Notify_addrlist.clear();
      if(Receipts != null){
        Receipts = Receipts.trim();
        if(Receipts.length() > 0)
        {
         int i = 0;
         int j = 0;

         j = Receipts.indexOf(";");
         while ( j > 0)
         {
            Notify_addrlist.add(Receipts.substring(i, j));
            i = j + 1;
            j = Receipts.indexOf(";", i);
         }
         Notify_addrlist.add(Receipts.substring(i, Receipts.length()));

        }

      }

      Email_address = Prop.getProperty("email_address", "");
    }

    /**
     *Execute the EventCommand
     *@param cmd - Command
     */
    public void Execute(Command cmd)
    {
      // The cast expects an EmailCommand; any other Command type throws ClassCastException.
      EmailCommand command = (EmailCommand) cmd;
        switch(command.getCmd())
        {
            case EmailCommand.UIPUTMAILSETTING:
              // Rereads the config file; EventHandler sends this command after it writes new
              // settings.
              RefreshSetting();
              break;
            case EmailCommand.UISENDMAIL:
              Send(command);
              break;
            case EmailCommand.FWSENDMAIL:
               //notification, sent only at or above the configured level
               if ((NotifyLevel != EmailCommand.DISABLEDLEVEL) &&
              (command.GetLevel() >= NotifyLevel))
              {
                Send(command);
              }
              break;
             default:
              break;
        }
    }

  /**
   *Send Email
   *@param cmd - EmailCommand
   *@return true if succeed, false if failed
   */
  public synchronized boolean Send(EmailCommand cmd)
  {
    String[] Receipt=null;
    String Server = MailServer;
    String ToUser = Email_address;
    // System-info mails use email_subject and all others use notify_subject, unless a UI send
    // supplies its own email_subject below.
    String Subject = (cmd.IsEmailSysInfo() ? EmailSubject : NotifySubject);
    if (cmd.getCmd() == EmailCommand.FWSENDMAIL)
    {
      // Notification sends copy the configured notify list; an empty list gives a zero-length
      // array, and the later check then returns true without sending.
      Receipt = new String[Notify_addrlist.size()];
      for(int i = 0; i < Receipt.length; i ++)
        Receipt[i]=(String) Notify_addrlist.get(i);
      if (Receipt == null)
        return(false);
    }
    else
    {
      // Other sends start from the configured server and take overrides from the command's
      // settings; an empty smtp_server value keeps the configured one. Receipt stays null unless
      // email_address is present and non-empty.
      Hashtable set = cmd.GetSetting();
      if (set != null)
      {
        //smtp_server
        if (set.containsKey("smtp_server"))
        {
          String svr = (String) set.get("smtp_server");
          if (svr.length() > 0)
          {
            Server = svr;
          }
        }
        //email_address
        if (set.containsKey("email_address"))
        {
          String usr = (String) set.get("email_address");
          if (usr.length() > 0)
          {
            Vector v = new Vector();
            int i=0, j=0;

            // Splits on semicolons. Example: "a@x;b@y;" (length 8) adds a@x at j=3 and b@y at j=7;
            // i then becomes 8 and the loop stops, so a trailing semicolon adds no empty entry.
            j = usr.indexOf(";", i);
            while(j != -1)
            {
              v.add(usr.substring(i,j));
              i=j+1;
                  if (i >= usr.length()) break;
              j=usr.indexOf(";", i);
            }
            if (i < usr.length())
            {
              v.add(usr.substring(i));
            }
            //Get string array
            Receipt = new String[v.size()];
            for(int k=0; k < v.size(); k++)
              Receipt[k] = (String) v.elementAt(k);
          }
        }
        //email_subject
        if (set.containsKey("email_subject"))
        {
          // The subject override is used even when it is empty.
          Subject = (String)set.get("email_subject");
        }
      }
    }

    String Content = cmd.GetContent();
    Properties props = new Properties();
    props.put("mail.smtp.host", Server);

    //Create a session
    Session session = Session.getInstance(props);

    // Having no recipients counts as success: the method returns true without contacting the
    // server.
    if (Receipt == null || Receipt.length == 0)
      return(true);
    //construct the message
    try {
      InternetAddress[] address = new InternetAddress[Receipt.length];
      for(int i=0; i<Receipt.length ; i++)
      {
        address[i] = new InternetAddress(Receipt[i]);
      }

      Message msg = new MimeMessage(session);

      msg.setRecipients(Message.RecipientType.TO, address);
      //set current date
      msg.setSentDate(new Date());
      //message content
      msg.setText(Content);
      //mail title
      msg.setSubject(Subject);
      // The From header is set only when a sender address is configured.
      if (!From.equals(""))
        msg.setFrom(new InternetAddress(From));
      //send to somebody
      Transport.send(msg);
    }
    catch (MessagingException mex)
    {
      // Builds an HTML body for the dialog with one paragraph per line of the exception message.
      // Example: "Could not connect\r\nHost x" becomes <p>Could not connect</p><p>Host x</p>.
      String ex = mex.getMessage();
      String content="";
      int i=0, j=0;
      // A CRLF pair, a lone CR and a lone LF each become one "~", and i moves one past it.
      ex = ex.replace("\r\n", "~");
      ex = ex.replace('\r', '~');
      ex = ex.replace('\n', '~');
      j = ex.indexOf('~', i);
      while(j != -1)
      {
        content += "<p>" + ex.substring(i,j) + "</p>";
        i=j+1;
        if (i >= ex.length()) break;
        j=ex.indexOf('~', i);
      }
      if (i < ex.length())
        content += "<p>" + ex.substring(i) + "</p>";
      content = "<html><body>" + content + "</body></html>";
      // The dialog is modal and shown inside the synchronized Send, so other sends wait until the
      // user closes it.
      JOptionPane.showMessageDialog(null, content,"Error", JOptionPane.ERROR_MESSAGE);

      Exception ex2 = mex;
      // Only a SendFailedException carries per-address results; each non-null group is printed to
      // standard output.
      if (ex2 instanceof SendFailedException)
      {
        SendFailedException sfex = (SendFailedException)ex2;
        Address[] invalid = sfex.getInvalidAddresses();
        if (invalid != null)
        {

           System.out.println("    ** Invalid Addresses**    ");

           if (invalid != null)
           {

               for (int iii = 0; iii < invalid.length; iii++)

                 System.out.println("       " + invalid[iii]);

           }

        }
        Address[] validUnsent = sfex.getValidUnsentAddresses();
        if (validUnsent != null)
        {

           System.out.println("    ** Valid Unsent Addresses**    ");

           if (validUnsent != null)
           {

               for (int iii = 0; iii < validUnsent.length; iii++)

                 System.out.println("       " + validUnsent[iii]);

           }

        }
        Address[] validSent = sfex.getValidSentAddresses();

        if (validSent != null)
        {

           System.out.println("    ** Valid Sent Addresses**    ");

           if (validSent != null)
           {

               for (int iii = 0; iii < validSent.length; iii++)

                 System.out.println("       " + validSent[iii]);

           }


      }
    }
      // Any messaging failure ends here with false, after the dialog and the printing.
      return(false);
    }
    return(true);
 }
}
