/*
 * Works as a JFileChooser accessory that listens for property changes. Each change of the selected
 * file updates the label and enables Play only for an existing regular file whose name ends in
 * .wav in any case. Play streams that file to the shared audio player.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import norvatec.entity.ObjectFactory;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * Preview accessory of SIIFileChooser: follows the chooser's selected file and plays a .wav
 * file when its Play button is pressed.
 */
public class SIIAudioBox extends JComponent implements PropertyChangeListener {

  File file = null;
  JLabel FileLabel = new JLabel(" ");
  JButton PlayButton = new JButton(ObjectFactory.getString("AUDIO_PLAY_BUTTON"));

  public SIIAudioBox() {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
    add(FileLabel, BorderLayout.NORTH);
    add(PlayButton, BorderLayout.SOUTH);
    // The button stays disabled until propertyChange sees a .wav file, so pressing it only calls
    // play() after such a file was selected.
    PlayButton.setEnabled(false);
    PlayButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        play();
      }
    });
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName())) {
      file = (File) e.getNewValue();
      boolean wav = file != null && file.isFile() && file.getName().toLowerCase().endsWith(".wav");
      // A single space rather than an empty text keeps the label's height when no sound file is
      // selected.
      FileLabel.setText(wav ? file.getName() : " ");
      PlayButton.setEnabled(wav);
    }
  }

  void play() {
    try {
      // start returns at once while the shared player plays the stream; a missing or unreadable
      // file only prints a line to standard output.
      AudioPlayer.player.start(new AudioStream(new FileInputStream(file)));
    }
    catch (IOException e) {
      System.out.println("Audio File Not Found: " + file);
    }
  }
}
