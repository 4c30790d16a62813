/*
 * Reacts to event commands delivered through Execute. It changes the event collector's delay,
 * writes settings files and reloads them, and writes a configuration text to a file. For each
 * notification it plays a sound, shows a popup and appends to a log, according to the current
 * settings. GetProperties reads the shared configuration file into the popup threshold, the
 * per-level sound files and the inner Log's file and flag; it runs when the singleton is built and
 * after every settings write. SaveConfig and Log both write UTF-16LE text after the FF FE
 * byte-order mark.
 */
package norvatec.cp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JOptionPane;

import norvatec.entity.ObjectFactory;
import norvatec.mp.Command;
import norvatec.mp.EmailCommand;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * <p>Description: Handler to handle EventCommand command.</p>
 */
public class EventHandler extends Handler
{
  //Notify level, default is None
  private static int NotifyLevel = 0;
  //Popup level, default is None
  private static int PopupLevel = 0;

  /**
   * One player per severity; PlaySound picks among them by the command's event level.
   */
  private Audio InformationAudio = new Audio();
  private Audio WarningAudio = new Audio();
  private Audio ErrorAudio = new Audio();
  /**
   * Built before the constructor's RefreshSetting runs, which resets its path and then sets it
   * from the config file.
   */
  private Log   EventLog = new Log();
  private static String  ConfigFile = SystemSetting.ConfigFile;

  private static EventHandler theHandler = null;

  //Properties
  private static Properties Prop = new Properties();

  /**
   *Construct Handler
   */
  private EventHandler()
  {
    //Get configuration from configuration file
    RefreshSetting();
  }

  /**
   *Get singleton of handler object
   *@return Handler EventHandler object
   */
  public static EventHandler getInstance()
  {
    if (theHandler == null)
      theHandler = new EventHandler();
    return theHandler;
  }


  /**
   *Execute the EventCommand
   *@param cmd - Command
   */
  public void Execute(Command cmd)
  {
    EventCommand command = (EventCommand) cmd;
    // Unknown command codes are ignored.
    switch(command.getCmd())
    {
      case EventCommand.SETDELAY:
        ObjectFactory.GetEventCollector().setDelay(command.GetDelay());
        break;
      case EventCommand.PUTSETTING:
        // Writes the settings and reloads them here, then asks the messenger to send
        // UIPUTMAILSETTING so the mail handler rereads the same file.
        WriteSetting(ConfigFile, command.GetSetting());
        RefreshSetting();

        //fill EMail handler with the new value
        Messenger messenger = ObjectFactory.GetMessenger();
        messenger.Email(EmailCommand.UIPUTMAILSETTING, null, null);
        break;
      case EventCommand.SENDNOTIFICATION:
        // The popup dialog is modal and blocks this thread, so the sound is started before it and
        // the log line is written only after the user dismisses the popup.
        PlaySound(command);
        ShowPopup(command);
        SaveLog(command);
        break;
      case EventCommand.SAVESETTING:
        // Unlike PUTSETTING, this writes to the command's file but reloads from the default config
        // file, and it does not notify the mail handler.
        WriteSetting(command.GetFileName(), command.GetSetting());
        RefreshSetting();
        break;
      case EventCommand.SAVECONFIG:
        SaveConfig(command);
        break;
      default:
        break;
    }
  }

  /**
   *Save Config to the file
   *@param command - EventCommand
   */
  public void SaveConfig(EventCommand command)
  {
    String data = command.GetData();
    String file = command.GetFileName();

    try
    {
      File fl = new File(file);
      // Any existing file is removed so the byte-order mark starts the file; failures in this step
      // are ignored and writing continues.
      if (fl.exists()) fl.delete();
      RandomAccessFile rf = new RandomAccessFile(file, "rw");
      rf.write(new byte[]{(byte)0xff, (byte)0xfe}, 0, 2);
      rf.close();
    }
    catch (Exception re)
    {
    }
    FileOutputStream out;
    try
    {
      // Opening in append mode places the text after the two mark bytes.
      out = new FileOutputStream(file,true);
    }
    catch (Exception e1)
    {
      System.out.println("Unable to create file: " + file);
          return;
    }

    OutputStreamWriter os;
    try
    {
      os = new OutputStreamWriter(out,"UTF-16LE");
      }
      catch (IOException e2)
      {
        System.out.println("Unable to write file: " + file);
        return;
      }

    int i = 0;
    int j = 0;
    int len = data.length();
    String str;
    PrintWriter pw = new PrintWriter(os);
    // Writes one line per newline-separated piece, using println's platform line separator.
    // Example: "a\n\nb" gives a, an empty line, then b. Text ending in a newline adds no extra
    // empty line, and empty data leaves only the mark.
    while(i < len)
    {
        j = data.indexOf('\n', i);
      if (i == j)
        str = "";
      else if (j >= 0)
        str = data.substring(i, j);
        else
          str = data.substring(i);
        pw.println(str);
        if (j < 0)
          break;
        i = j + 1;
      }
    // Closing the PrintWriter flushes and closes the writer chain down to the file stream.
    pw.close();
  }
  /**
   *Play the sound
   *@param command - EventCommand
   */
  public void PlaySound(EventCommand command)
  {
    Audio audio = null;

    // Levels other than the three listed play nothing.
    switch(command.GetEventLevel())
    {
      case EventCommand.INFORMATIONLEVEL:
      audio = InformationAudio;
            break;
      case EventCommand.WARNINGLEVEL:
      audio = WarningAudio;
            break;
      case EventCommand.ERRORLEVEL:
      audio = ErrorAudio;
            break;
      default:
            return;
        }
    audio.PlaySound();
  }

  /**
   *Save logs
   *@param command - EventCommand
   */
  public void SaveLog(EventCommand command)
  {
    //Save logs
      EventLog.AppendLogString(command);
  }

    /**
     *Show Pop-up window
   *@param command - EventCommand
     */
  public void ShowPopup(EventCommand command)
  {

    // No popup appears when popups are disabled or the event is below the configured minimum
    // level.
    if (PopupLevel == EventCommand.DISABLEDLEVEL) return;

    int level = command.GetEventLevel();
    String content = command.GetPopupStr();

    if (level < PopupLevel) return;

  switch(level)
  {
        case EventCommand.INFORMATIONLEVEL:
        JOptionPane.showMessageDialog(null, content,ObjectFactory.getString("Information_MESSAGE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
            break;
        case EventCommand.WARNINGLEVEL:
        JOptionPane.showMessageDialog(null, content,ObjectFactory.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
            break;
        case EventCommand.ERRORLEVEL:
        JOptionPane.showMessageDialog(null, content,ObjectFactory.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
            break;
        default:
            break;
  }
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

    // The thresholds and the log path are reset before the file is opened. A missing or unreadable
    // config therefore leaves both levels at 0 and stops file logging, while the sound files keep
    // their earlier values.
    NotifyLevel = 0;
    PopupLevel = 0;
    EventLog.ResetLogFile();
    try {
      in = new FileInputStream(Config);
    }
    catch (FileNotFoundException fe)
    {
      System.err.println("Unable to open file: " + Config);
      return;
    }

    try {
      // Prop is static and only added to, so keys missing from the file keep their values from
      // earlier loads.
      Prop.load(in);
      in.close();
    }
    catch (IOException ioe)
    {
      System.err.println("Error occured for reading setting properties from file " + Config);
      return;
    }
    // A value that is not a number counts as 0, as the Configuration dialog shows it.
    String value = Prop.getProperty("notify_event_level", "0");
    if (value.length() == 0)
      value = "0";
    try
    {
      NotifyLevel = Integer.parseInt(value);
    }
    catch (NumberFormatException ne)
    {
      NotifyLevel = 0;
    }

    value = Prop.getProperty("popup_event_level", "0");
    if (value.length() == 0)
      value = "0";
    try
    {
      PopupLevel = Integer.parseInt(value);
    }
    catch (NumberFormatException ne)
    {
      PopupLevel = 0;
    }

    value = Prop.getProperty("event_log_enable", "0");
    if (value.length() == 0)
      value = "0";
    try
    {
      EventLog.SetLogFlag(Integer.parseInt(value));
    }
    catch (NumberFormatException ne)
    {
      EventLog.SetLogFlag(0);
    }

    // A sound file is used only when it is present, non-empty and not the word disabled in any
    // letter case; otherwise that level is silent.
    value = Prop.getProperty("error_notify_audio_file");
    if ((value != null) && (!value.equalsIgnoreCase("disabled")) && value.length() > 0)
    {
         ErrorAudio.SetWavefile(value);
    }
    else
        ErrorAudio.ResetWavefile();

    value = Prop.getProperty("warning_notify_audio_file");
    if ((value != null) && (!value.equalsIgnoreCase("disabled")) && value.length() > 0)
    {
         WarningAudio.SetWavefile(value);
    }
    else
        WarningAudio.ResetWavefile();

    value = Prop.getProperty("info_notify_audio_file");
    if ((value != null) && (!value.equalsIgnoreCase("disabled")) && value.length() > 0)
    {
        InformationAudio.SetWavefile(value);
    }
    else
        InformationAudio.ResetWavefile();

    value = Prop.getProperty("event_logfile");
    // An empty or missing path is stored as null, which AppendLogString treats like an empty path.
    if (value != null && value .length() > 0)
      EventLog.SetLogFile(value);
    else
      EventLog.SetLogFile(null);
  }

  /**
   *Write settings to configure file
   *@param file - configure file name
   *@param props - Hashtable from SystemSetting class
   */
   public synchronized void WriteSetting(String file, Hashtable props)
   {
    // Synchronized so that writes through this handler do not overlap; SystemSetting decides the
    // file format.
    SystemSetting.SaveSystemSetting(file, props);
   }

   /**
    *Audio class
    */
   class Audio{

     private String Wavefile = null;

     /**
      *Constructor
      */
     public Audio(){
     };

     /**
      *Set wave file
      *@param file - wave file name
      */
     public void SetWavefile(String file)
     {
       Wavefile = file;
       return;
     }

     /**
      *Reset wave file
      */
     public void ResetWavefile()
     {
       Wavefile = null;
     }

     /**
      *Play wave file
      */
     public void PlaySound()
     {
      // Without a wave file this level is silent; a missing file or an I/O error only prints a
      // message.
      if (Wavefile == null)
        return;

      System.out.println("Playing Audio File: " + Wavefile);

      try
      {
        InputStream in = new FileInputStream(Wavefile);
        AudioStream as = new AudioStream(in);
        AudioPlayer.player.start(as);
      }
      catch (FileNotFoundException e)
      {
      System.out.println("Audio File Not Found: " + Wavefile);
      }
      catch (IOException e)
      {
       System.out.println("IO Exception in Playing Audio File: " + Wavefile);
      }
      return;
     }
  }

   /**
    *Log class
    */
   class Log{

     /**
      * Starting values come from the system settings; the handler replaces them on each reload.
      */
     private String Logfile = ObjectFactory.GetSystemSettings().getProperty("event_logfile", "");
     private int Logflag;

     /**
      *Constructor
      */
     public Log()
     {
       try
       {
       Logflag = Integer.parseInt(ObjectFactory.GetSystemSettings().getProperty("event_log_enable", "0"));
       }
       catch(NumberFormatException ne)
       {
         Logflag = 0;
       }
     }

     /**
      *Set log file
      *@param file - log file name
      */
     public void SetLogFile(String file)
     {
      Logfile = file;
       return;
   }

     /**
      *Reset log file
      */
     public void ResetLogFile()
     {
       Logfile = "";
     }

     /**
      *Set log flag
      *@param flag - log flag
      */
     public void SetLogFlag(int flag)
     {
       Logflag = flag;
       return;
     }

     /**
      *Append log into log file
      *@param command - EventCommand
      */
     public void AppendLogString(EventCommand command)
     {
       // Logging happens only when a file path is set and the flag is non-zero; any non-zero flag
       // enables it.
       if (Logfile == null || Logfile.length() == 0)
         return;

       if (Logflag == 0) return;

       String data = command.GetStrContent();
       FileOutputStream out;
     try
     {
       File file = new File(Logfile);
       // The byte-order mark is written only when the file is new or empty (as Purge leaves it),
       // so later appends do not repeat it.
       if (file.length() == 0)
       {
              RandomAccessFile rf = new RandomAccessFile(file, "rw");
              rf.write(new byte[]{(byte)0xff, (byte)0xfe}, 0, 2);
              rf.close();
       }
       out = new FileOutputStream(Logfile,true);
      }
      catch (Exception e1)
     {
       System.out.println("Unable to create file: "+ Logfile);
       return;
      }

      OutputStreamWriter os;

    try
    {
      os = new OutputStreamWriter(out,"UTF-16LE");
     }
     catch (IOException e2)
    {
      System.out.println("Unable to write file: " + Logfile);
      return;
    }

    PrintWriter pw = new PrintWriter(os);
    // Each event is written as its content followed by a line separator, encoded as UTF-16LE after
    // the byte-order mark.
    pw.print(data);
    pw.println();
    pw.close();
   }
  }
}
