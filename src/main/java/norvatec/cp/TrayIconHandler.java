/*
 * Bridges the GUI and a separate tray-icon helper over a local TCP socket. Loading the class
 * starts the helper command, and the first getInstance call builds the single handler, connects to
 * port 8190 on localhost and starts a one-second Swing timer that polls for text from the helper.
 * Each text read is matched by Response against open, hide and exit to show, hide or end the
 * application, while Execute and the set methods send status words the other way. cleanup tells
 * the helper to exit before closing the connection.
 */
package norvatec.cp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.Timer;

import norvatec.mp.Command;
import norvatec.mp.EventCommand;
import norvatec.ui.NorvaTecFrame;

/**
 *  Class for monitoring events from Tray Icon
 */

public class TrayIconHandler extends Handler
{
  //   Connection to the tray icon helper

  private BufferedReader in;

  private PrintWriter out;

  private Socket s;

  private Timer timer;

  /**
   * Single shared handler, created on the first getInstance call.
   */
  private static TrayIconHandler handler = null;

  /**
   * Last text read from the helper; null until the first read, then reset to an empty string after
   * each Response.
   */
  private String value;

  //   Launches the tray icon helper process

  static
  {
    try
    {
      // Runs once when the class is initialized; an exec failure is only printed and the class
      // still loads.
      Runtime.getRuntime().exec("SiITray");
    }
    catch (IOException le)
    {
      le.printStackTrace();
    }

  }

  //------------------------------------------------------------------------------
  //  Creates new TrayIconHandler
  //------------------------------------------------------------------------------

  private TrayIconHandler()
  {
    try
    {
      // If the connection fails, in and out stay null: the timer then reads nothing and Send
      // sends nothing.
      s = new Socket("localhost", 8190);

      in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      out = new PrintWriter(s.getOutputStream(), true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    // javax.swing.Timer fires on the Swing event thread, so Response can work with the frame
    // directly.
    timer = new Timer(1000, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // At most 16 characters are taken per tick, and ready() guards the read so the event
          // thread does not block waiting for the helper.
          char[] msg = new char[16];

          if (in != null && in.ready())
          {
            int len;
            if((len = in.read(msg)) > 0)
              value = new String(msg, 0, len);
          }
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }

        // After the first message value is never null again, so Response runs on every tick and
        // the empty string matches none of its cases.
        if (value != null)
        {
          Response();
        }
      }
    });

    timer.start();
  }

  /** Returns an instance of this class. */
  public static TrayIconHandler getInstance()
  {
    if (handler == null)
    {
      // Creating the instance opens the connection and starts polling as side effects.
      handler = new TrayIconHandler();
    }
    return handler;
  }

  void Response()
  {
    NorvaTecFrame frame = NorvaTecFrame.getInstance();

    // Matching ignores case, and open and hide act only when they would change visibility; "OPEN"
    // on a visible frame does nothing.
    if (value.equalsIgnoreCase("open") && !frame.isVisible())
    {
      frame.show();
      frame.toFront();
      // Restores the frame if it was minimized.
      frame.setState(JFrame.NORMAL);
    }
    else if (value.equalsIgnoreCase("hide") && frame.isVisible())
    {
      frame.hide();
    }
    else if (value.equalsIgnoreCase("exit"))
    {
      // Ends the JVM at once without calling cleanup.
      System.exit(0);
    }

    // Clearing the value stops the same command from being acted on again on the next tick.
    value = "";
  }

  void Execute(Command cmd)
  {
    // cmd must be an EventCommand; any other Command type throws ClassCastException here.
    EventCommand command = (EventCommand) cmd;

    switch (command.getCmd())
    {
      // Command 255 is dropped, 5 and 6 send the set state; every other command sends "event".
      case EventCommand.EXIT:
        break;
      case EventCommand.SETNORMAL:
        setnormal();
        break;
      case EventCommand.SETWARNING:
        setwarning();
        break;

      default:
        Send("event");
    }
  }

  void Send(String s)
  {
    if (out == null)
      return;
    // print adds no line separator and PrintWriter autoflush applies only to println, so the
    // explicit flush is what sends the word; words sent one after another reach the helper with
    // nothing between them.
    out.print(s);
    out.flush();
  }

  public void cleanup()
  {
    // The exit word is sent first, while the connection is still open.
    Send("exit");

    timer.stop();

    try
    {
      // If the connection never opened, in is null and this throws NullPointerException, which the
      // empty catch absorbs along with any close failure.
      in.close();
      out.close();
      s.close();
    }
    catch (Exception e) { }
  }
  
  public void setnormal()
  {
    Send("normal");
  }
  
  public void setwarning()
  {
    Send("warning");
  }

}
