/*
 * Checks that main refuses to start while another socket already holds the APP_PORT from
 * port.properties. It expects the refusal message on the captured console and no window built.
 */
package norvatec;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SingleInstanceTest {

  @Test
  void aStartWhileAnotherInstanceHoldsThePortIsRefusedAndStartsNothing() throws Exception {
    Properties port = AppTestSupport.properties(Paths.get("port.properties"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    try (ServerSocket running = new ServerSocket(Integer.parseInt(port.getProperty("APP_PORT")))) {
      System.setOut(new PrintStream(out, true));
      NorvaTecMain.main(new String[0]);
    } finally {
      // Restores the real console even if main throws, so later output is not lost in the buffer.
      System.setOut(stdout);
    }
    assertTrue(out.toString().contains("Only one instance is allowed!"), out.toString());
    assertEquals(0, Frame.getFrames().length, "no window was built");
  }
}
