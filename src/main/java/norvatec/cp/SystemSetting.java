/*
 * Keeps one static Properties table for the whole program, filled lazily from the file named by
 * ConfigFile and written back by the SaveSystemSetting overloads. GetSystemSetting reads the file
 * only while the table is empty, so edits made to the returned object stay in memory and are what
 * a later save writes. The save overloads all end in the (filename, Properties) form, and the
 * Hashtable form first copies matching values into the shared table. The static block sets IsWin98
 * from the os.name property when the class loads.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Management routines that caches system settings and serializes the settings
 * for later retrieval.
 */

public class SystemSetting
{
  //   Public configuration

  public static String ConfigFile = "norvatec.properties";
  public static boolean RunAsDebug = false;
  public static boolean IsWin98 = false;
  public static boolean LinuxOS = false;
  public static boolean arrayStateOk = true;

  //   Other static data

  private static Properties Prop = new Properties();

  //   Keys for the system's configuration

  public final static String MAJOR_VERSION = "major_version";
  public final static String MINOR_VERSION = "minor_version";
  public final static String SMTP_SERVER =  "smtp_server";
  public final static String  EMAIL_ADDRESS = "email_address";
  public final static String  EMAIL_SUBJECT = "email_subject";
  public final static String  NOTIFY_ADDRLIST = "notify_addrlist";
  public final static String  NOTIFY_SUBJECT = "notify_subject";
  public final static String  NOTIFY_EVENT_LEVEL = "notify_event_level";
  public final static String  POPUP_EVENT_LEVEL = "popup_event_level";
  public final static String INFO_NOTIFY_AUDIO_FILE="info_notify_audio_file";
  public final static String WARNING_NOTIFY_AUDIO_FILE="warning_notify_audio_file";
  public final static String ERROR_NOTIFY_AUDIO_FILE="error_notify_audio_file";
  public final static String  EVENT_LOG_ENABLE = "event_log_enable";
  public final static String  EVENT_LOG_FILE = "event_logfile";
  public final static String  TRAYICON_EVENT_LEVEL = "trayicon_event_level";
  public final static String EVENT_TABLE_LEVEL="event_table_level";
  public final static String  EVENT_TIME_INTERVAL= "event_time_interval";
  
  //   Static code

  static
  {
    Properties prop = System.getProperties();
    // Lowercasing lets the substring checks below ignore case; a name containing either "98" or
    // "me" anywhere sets IsWin98, and nothing in this block clears it.
    String OSName = prop.getProperty("os.name").toLowerCase();

    if (OSName.indexOf("98") >= 0 || OSName.indexOf("me") >= 0 )
    {
      IsWin98 = true;
    }

  }

  //------------------------------------------------------------------------------
  //  Public methods
  //------------------------------------------------------------------------------

  /**
   *  Returns a cached instance of the system properties
   */

  public static Properties GetSystemSetting()
  {
    // Once the table holds any entry it is returned without touching the file; a missing or empty
    // file leaves it empty, so every later call tries the file again.
    if (!Prop.isEmpty()) return Prop;

    InputStream in = null;

    // ConfigFile is opened as given, so a relative name is resolved against the working directory
    // the program was started in.
    try
    {
      in = new FileInputStream(ConfigFile);
    }
    catch (FileNotFoundException fe)
    {
      System.err.println("Unable to open file: " + ConfigFile);
      // A missing file yields the shared, still-empty table rather than null, so callers can call
      // getProperty on the result.
      return Prop;
    }

    try
    {
      Prop.clear();
      Prop.load(in);
      in.close();
    }
    catch (IOException ioe)
    {
      // A read failure is only reported; any entries load read before the failure stay in the
      // table and are returned.
      System.err.println("Error occured for reading setting properties from file " + ConfigFile);
    }

    return Prop;
  }

  /**
   *  Saves system properties to configuration file
   */

  public static void SaveSystemSetting()
  {
    // Writes the shared table to the default file.
    SaveSystemSetting(ConfigFile);
  }

  public static void SaveSystemSetting(String filename)
  {
    SaveSystemSetting(filename, Prop);
  }

  public static void SaveSystemSetting(String filename, Properties p)
  {
    OutputStream out = null;

    try
    {
      // FileOutputStream truncates an existing file, so the previous settings are replaced
      // wholesale by the table's contents.
      out = new FileOutputStream(filename);
    }
    catch (Exception e)
    {
      System.err.println("Unable to open file: " + filename);
      return;
    }

    try
    {
      // store writes the header text as a comment line, then a timestamp comment, then one
      // key=value line per entry.
      p.store(out, "SiI3112 GUI Configuration System settings");
      out.close();
    }

    catch (IOException ioe)
    {
      System.err.println("Error occured for writing setting properties to file " + filename);
    }
  }

  /**
   *  Saves a hashtable of system properties to configuration settings
   */

  public static void SaveSystemSetting(String filename, Hashtable table)
  {
    // A null table means nothing is merged and nothing is saved.
    if (table == null) return;

    // Only keys already present in the shared table are looked up, so new keys in table are
    // ignored: table {smtp_server=a, extra=b} with Prop holding only smtp_server updates
    // smtp_server and drops extra.
    Enumeration enumeration = Prop.propertyNames();

    while( enumeration.hasMoreElements())
    {
      String name = (String) enumeration.nextElement();
      // Values must be Strings or this cast throws ClassCastException; a key with no value in
      // table keeps its current setting.
      String val = (String) table.get(name);
      if (val != null) Prop.setProperty(name, val);
    }

    // The shared table is changed in memory before the write, so the merged values stay in effect
    // even if the save fails.
    SystemSetting.SaveSystemSetting(filename, Prop);
  }

}
