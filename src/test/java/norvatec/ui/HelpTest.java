/*
 * Launches the nested Child class in a new JVM with the same class path and native library path,
 * and gives it up to 60 seconds. It then checks that the captured output shows a ShowHelp line
 * right after each printed marker.
 */
package norvatec.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import norvatec.AppTestSupport;

/**
 * Help reaches FirmwareHandler.ShowHelp, whose stand-in prints on the process's native standard
 * output; so the program runs in a child JVM (started as AppTestSupport starts it) whose output
 * this test reads.
 */
class HelpTest {

  @Test
  void helpMenuAndToolbarButtonEachShowHelp() throws Exception {
    File out = File.createTempFile("help", ".out"), err = File.createTempFile("help", ".err");
    out.deleteOnExit();
    err.deleteOnExit();
    // Uses surefire's test class path when it is set, and otherwise this JVM's class path.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    Process child = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", cp, Child.class.getName())
        .redirectOutput(out).redirectError(err).start();
    boolean ended = child.waitFor(60, TimeUnit.SECONDS);
    // Kills the child if it is still running after the wait; if it has already ended, this has no
    // effect.
    child.destroyForcibly();
    // Standard output and error are joined, so a stack trace from Child appears in the failure
    // message.
    String printed = Files.readString(out.toPath()) + Files.readString(err.toPath());
    assertTrue(ended, printed);
    // Each marker must be followed directly by one line mentioning ShowHelp, and the order must be
    // menu, then button, then DONE.
    assertTrue(printed.matches("(?s).*HELP MENU\n[^\n]*ShowHelp[^\n]*\nHELP BUTTON\n[^\n]*ShowHelp[^\n]*\nDONE.*"), printed);
  }

  public static class Child {
    public static void main(String[] args) {
      try {
        run();
      } catch (Throwable t) {
        t.printStackTrace();
      }
      // halt ends the JVM at once, without shutdown hooks, so Swing threads cannot keep the child
      // alive. The status is 0 even after a failure, which the output check then catches.
      Runtime.getRuntime().halt(0);
    }

    static void run() throws Exception {
      AppTestSupport.start();
      NorvaTecFrame frame = NorvaTecFrame.getInstance();
      // Both clicks run in one EDT task with markers printed between them, so each ShowHelp line
      // can be matched to the action that caused it.
      AppTestSupport.onEdt(() -> {
        System.out.println("HELP MENU");
        frame.Help_OnlineHelp.doClick();
        System.out.println("HELP BUTTON");
        frame.GetHelpButton.doClick();
        System.out.println("DONE");
      });
    }
  }
}
