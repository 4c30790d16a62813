/*
 * Stand-in for sun.audio.AudioStream, which left the JDK with Java 9.
 * Only the member the program calls: a stream of sound data wrapped for AudioPlayer.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioStream extends FilterInputStream
{
  public AudioStream(InputStream in) throws IOException
  {
    // Unlike the JDK class, this stub reads no header here, so an unplayable stream fails only
    // once played.
    super(new BufferedInputStream(in));
  }
}
