/*
 * Stand-in for sun.audio.AudioPlayer, which left the JDK with Java 9.
 * Only the members the program calls: AudioPlayer.player.start(InputStream) plays the
 * stream through javax.sound.sampled on a thread of its own.
 */
package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

public class AudioPlayer
{
  public static final AudioPlayer player = new AudioPlayer();

  private AudioPlayer()
  {
  }

  public void start(final InputStream in)
  {
    // Each call starts its own thread, unlike the JDK class, which played every stream on one
    // shared thread.
    Thread t = new Thread("AudioPlayer")
    {
      public void run()
      {
        try
        {
          AudioInputStream ais = AudioSystem.getAudioInputStream(in);
          final Clip clip = AudioSystem.getClip();
          clip.addLineListener(e -> {
            if (e.getType() == LineEvent.Type.STOP)
              clip.close();
          });
          clip.open(ais);
          clip.start();
        }
        catch (Exception e)
        {
          System.out.println("AudioPlayer: cannot play: " + e);
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
