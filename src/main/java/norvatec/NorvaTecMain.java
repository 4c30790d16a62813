/*
 * Starts the desktop utility. main first asks checkMultipleInstance whether another copy already
 * answers on the local port named by APP_PORT in port.properties. Only when none does it set the
 * system look and feel, read the optional debug argument into SystemSetting.RunAsDebug and build
 * NorvaTecMain. The constructor loads the JavaHelp set on Linux into the shared static mainHB,
 * then sizes and centres the singleton NorvaTecFrame while keeping it hidden. The listener thread
 * that later copies probe is started inside checkMultipleInstance, before any UI is built.
 */
package norvatec;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.UIManager;

import norvatec.cp.SystemSetting;
import norvatec.ui.NorvaTecFrame;

/**
 * <p>Description: NorvaTecMain is the main class of the application.
 * You can run the application with option "debug" such as "java norvatec.NorvaTecMain debug".</p>
 */

public class NorvaTecMain
{
    /**
     * Chooses pack (preferred sizes) over validate (current size) when the constructor lays out
     * the frame.
     */
    boolean packFrame = true;
    HelpSet mainHS=null;
    /**
     * Static so other classes can open help through it; it stays null off Linux or when no help
     * set was created.
     */
    public static HelpBroker mainHB;
    final static String helpsetName="helpfile.hs";

    /**Constructor */
    public NorvaTecMain()
    {
       if(SystemSetting.LinuxOS){
         try {
            URL hsURL = null;

               System.out.println("HelpSet name is: " +helpsetName);
               // A null result is only printed here; the code still goes on to build the HelpSet
               // from it.
               hsURL=HelpSet.findHelpSet(null, helpsetName);
               if (hsURL == null)
                  System.out.println("findHelpSet -- Failed!");
               else
               System.out.println("findHelpSet -- OK!");
               mainHS = new HelpSet(null, hsURL);
          }
          catch (HelpSetException ee) {
            System.out.println(ee.getMessage());
          }
          catch (Exception ee) {
            System.out.println("HelpSet " +helpsetName +" not found");
            // Any failure other than HelpSetException returns from the constructor, so the frame
            // is neither fetched nor positioned.
            return;
          }
          // If a HelpSetException was caught above, mainHS is still null and mainHB stays null.
          if (mainHS != null)
            mainHB  = mainHS.createHelpBroker();
     }

        NorvaTecFrame frame = NorvaTecFrame.getInstance();
        //Packing frame
        if (packFrame)  {
            frame.pack();
        }
        else  {
            frame.validate();
        }
        //Centering the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();
        // Clamping the size to the screen keeps the centring offsets below from going negative.
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        // Example: a 1024x768 screen and an 800x600 frame give a location of (112, 84).
        frame.setLocation( (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        //The frame stays hidden at startup
        frame.setVisible(false);
    }
    //Main method
    public static void main(String[] args)
    {
      if (checkMultipleInstance())
      {
        try
        {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // Only the first argument is checked; any word other than debug, in any letter case, sets
        // RunAsDebug to false, and with no arguments its default is kept.
        if (args.length>0)
          SystemSetting.RunAsDebug = (args[0].equalsIgnoreCase("debug"));
        new NorvaTecMain();
      }
      else
      {
        System.out.println("SATARaid Utility has run! Only one instance is allowed!");
      }
   }

   /**
    * Returns true when this is the only running copy. It connects to localhost on APP_PORT, and a
    * successful connection means another copy is listening, so it returns false. A missing or
    * unreadable port.properties also returns false, which makes main print the single-instance
    * message.
    */
   private static boolean checkMultipleInstance()
   {
      Properties prop = new Properties();
      try
      {
        InputStream in = new FileInputStream("port.properties");
        prop.load(in);
        in.close();
      }
      catch (FileNotFoundException fe)
      {
        System.err.println("Unable to port config file: port.properties");
        return false;
      }
      catch (IOException ioe)
      {
        System.err.println("Error occured for reading port config file: port.properties");
        return false;
      }
      final int port = Integer.parseInt(prop.getProperty("APP_PORT"));
      try
      {
        Socket appSock = new Socket("localhost",port);
        appSock.close();
      }
      catch (Exception ie2)
      {
        //No running instance answered: hold the port so later instances detect this one
        Thread appThread = new Thread()
        {
            public void run()
            {
              // The outer loop tries again to create the server socket whenever creating it
              // throws, so the port is claimed once it becomes free.
              while(true)
              {
                try
                {
                  // The backlog is 1; each probing connection is accepted and closed straight
                  // away, because the probe only needs its connect to succeed.
                  ServerSocket appInstance = new ServerSocket(port,1);
                  while(true)
                  {
                    try
                    {
                       Socket appSock = appInstance.accept();
                       appSock.close();
                    }
                    catch(Exception ee)
                    {
                      ee.printStackTrace();
                    }
                  }
                }
                catch (Exception ie)
                {
                }
              }
            }
        };
        // As a daemon, the thread does not keep the JVM alive after the rest of the program ends.
        appThread.setDaemon(true);
        appThread.start();
        return true;
      }
      return false;
   }
}
