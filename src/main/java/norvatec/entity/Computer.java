/*
 * Root of the displayed tree: one host with its name, OS strings, GUI version strings, an event
 * flag and its list of adapters. Cards are added one at a time and can be cleared all at once, and
 * GetCards hands out the live list. GetConfiguration joins every card's report under a short host
 * header.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

/**
 *  Class containing information about this computer
 */

public class Computer extends SiIEntity
{
  //   Host name used when none is given
  private static String DefaultName = "HOST";
  //   Information about the computer

  private String HostName = "";
  private String OSName = "";
  private String OSVersion = "";
  private String SIIGUIMajor = "";
  private String SIIGUIMinor = "";
  private boolean EventEnable = true;

  //   List of cards associated to this host
  private ArrayList Cards = new ArrayList();

  //-----------------------------------------------------------------------------
  //  Initialize
  //-----------------------------------------------------------------------------

  public Computer()
  {
    // The no-argument constructor names the host HOST.
    HostName = DefaultName;
    // Cards has been initialized already
  }

  public Computer(String name)
  {
    HostName = name;
    // Cards has been initialized already
  }

  public String GetName()
  {
    return HostName;
  }

  public String GetOSName()
  {
    return OSName;
  }

  public String GetOSVersion()
  {
    return OSVersion;
  }

  public String GetSIIMajor()
  {
    return SIIGUIMajor;
  }

  public String GetSIIMinor()
  {
    return SIIGUIMinor;
  }

  public void SetOSName(String name)
  {
    OSName = name;
  }

  public void SetOSVerion(String ver)
  {
    OSVersion = ver;
  }

  public void SetGUIVersion(String major, String minor)
  {
    SIIGUIMajor = major;
    SIIGUIMinor = minor;
  }

  public void SetEvent(boolean enable)
  {
    EventEnable = enable;
  }

  //-----------------------------------------------------------------------------
  //   Card list management
  //-----------------------------------------------------------------------------

  public void AddCardOnBoard(CardClass card)
  {
    Cards.add(card);
  }

  public ArrayList GetCards()
  {
    // Returns the list itself, so callers see, and make changes to, the same cards.
    return Cards;
  }

  public void clearCards()
  {
     // Drops every card reference; cards must be added again before GetConfiguration reports them.
     Cards.clear();
  }


  //-----------------------------------------------------------------------------
  //  Strings for displaying in the window are implemented here
  //-----------------------------------------------------------------------------

  public String GetConfiguration()
  {
    String CardConfig = "";
    // Three slots: the host name, the OS name on a line of its own, then the card reports; the OS
    // version and GUI version strings are not part of this text.
    String fmt = "Computer Information -\n" + "        Name    %s\n" + "        %s\n" +
                 "\n%s";

    ListIterator lst = Cards.listIterator();
    while (lst.hasNext())
    {
      CardClass c = (CardClass) lst.next();
      // Each card report is preceded by a newline; adding a char to a String concatenates it as
      // text.
      CardConfig += '\n' + c.GetConfiguration();
    }
    return SIISprintf.sprintf(fmt,
      new Object[]
      {
        GetName(),
        GetOSName(),
        CardConfig
      });
  }
}
