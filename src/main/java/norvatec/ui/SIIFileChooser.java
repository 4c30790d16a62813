/*
 * Extends the file chooser so it opens at the path the user last approved, which is kept in a
 * static field shared by all instances. AddPostfix sets up one extension at a time for both the
 * filter and the view, so each call replaces the previous one. If the extension ends in "wav", an
 * SIIAudioBox is attached as the accessory and as a property-change listener.
 */
package norvatec.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * This class is used to implement a tailormade JFileChooser, which has 
 * preview support for audio files.
 */
public class SIIFileChooser extends JFileChooser {

  /**
   * A null value makes JFileChooser start in the user's default directory.
   */
  private static String CurrentPath = null;
  SIIFileView view = new SIIFileView();
  SIIFileFilter filter = new SIIFileFilter();

  /**
   * constructor
   */
  public SIIFileChooser() {

    super(CurrentPath);
    addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        File file = getSelectedFile();
        // The path is saved only on approval, not on cancel.
        if (file != null && APPROVE_SELECTION.equals(e.getActionCommand())) {
          CurrentPath = file.getPath();
        }
      }
    });
  }

  /**
   * Adds the file extension 'name' to the filter, which will be used by the fileview as well.
   * @param name Name of the extension
   * @param icon The icon that will be used for displaying the object with the given extension
   */
  public void AddPostfix(String name, Icon icon) {

    // Both the filter and the view hold a single extension, so this call replaces any earlier one.
    view.putIcon(name, icon);
    filter.addExtension(name);
    setFileFilter(filter);
    setFileView(view);
    // The check is done on the lower-cased name, so "WAV" also adds the preview.
    if (name.toLowerCase().endsWith("wav")) {
      AddAccessory();
    }
  }

  /**
   * Adds a preview accessory to the FileChooser.
   */
  public void AddAccessory() {

    SIIAudioBox box = new SIIAudioBox();
    setAccessory(box);
    // As a property-change listener, the box is told of the chooser's property changes, such as
    // selection changes.
    addPropertyChangeListener(box);
  }

  /**
   * This is a tailormade FileView (used to describe files in the FileChooser).
   */
  class SIIFileView extends FileView {

    private ImageIcon fileicon;
    private String filter;
    private String Desc;
    private String TypeDesc;

    public String getName(File f) {
      if (f == null) {
        return null;
      }
      if (f.isDirectory()) {
        String s = f.getPath();
        int i = s.lastIndexOf(System.getProperties().getProperty("file.separator"));
        // A path that ends with the separator (a root such as "/") is shown in full; otherwise
        // only the last segment is shown, so "/home/a/music" gives "music".
        if (i == s.length() - 1) {
          return s;
        } else {
          return s.substring(i + 1, s.length());
        }
      }
      return f.getName();
    }

    public void putDescription(File f, String fileDescription) {
      String extension = getExtension(f);
      if (extension != null && filter.equals(extension)) {
        Desc = fileDescription;
      }
    }

    /**
     * One description is shared by all files.
     */
    public String getDescription(File f) {
      return Desc;
    }

    public void putTypeDescription(String extension, String typeDescription) {
      if (extension != null && filter.equals(extension)) {
        TypeDesc = typeDescription;
      }
    }

    public void putTypeDescription(File f, String typeDescription) {
      TypeDesc = typeDescription;
    }

    public String getTypeDescription(File f) {

      return TypeDesc;
    }

    /**
     * Unlike SIIFileFilter.getExtension, this version accepts a leading or trailing dot: ".wav"
     * gives "wav" and "a." gives "".
     */
    public String getExtension(File f) {

      String name = f.getName();
      if (name != null) {
        int extensionIndex = name.lastIndexOf('.');

        if (extensionIndex < 0) {
          return null;
        }
        return name.substring(extensionIndex + 1).toLowerCase();
      }
      return null;
    }

    public void putIcon(String extension, Icon icon) {

      // filter is set only here, so getIcon and both put methods rely on this call having been
      // made first.
      filter = extension;
      fileicon = (ImageIcon) icon;
    }

    public Icon getIcon(File f) {
      Icon icon = null;
      String extension = getExtension(f);
      if (extension != null && filter.equals(extension)) {
        icon = fileicon;
      }
      return icon;
    }

    public Boolean isHidden(File f) {

      String name = f.getName();
      if (name != null && !name.equals("") && (name.charAt(0) == '.')) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    }

    public Boolean isTraversable(File f) {
      if (f.isDirectory()) {
        return Boolean.TRUE;
      } else {
        return Boolean.FALSE;
      }
    }
  }

  /**
   * This class is a tailormade FileFilter.
   */
  public class SIIFileFilter extends FileFilter {

    private String filter = "";

    /**
     * constructor
     */
    public SIIFileFilter() {
    }

    /**
     * constructor
     * @param extension The extension
     */
    public SIIFileFilter(String extension) {
      this();
      filter = extension;
    }

    /**
     * Directories are always accepted so the user can still move through folders.
     */
    public boolean accept(File f) {

      if (f != null) {
        if (f.isDirectory()) {
          return true;
        }
        String extension = getExtension(f);
        // getExtension lower-cases its result, so a file matches only if filter is also lower
        // case.
        if (extension != null && filter.equals(getExtension(f))) {
          return true;
        }
      }
      return false;
    }

    public String getExtension(File f) {

      if (f != null) {
        String filename = f.getName();
        int i = filename.lastIndexOf('.');
        // A dot at the start or end gives no extension, so ".wav" and "a." are not matched.
        if (i > 0 && i < filename.length() - 1) {
          return filename.substring(i + 1).toLowerCase();
        }
      }
      return null;
    }

    public void addExtension(String extension) {

      filter = extension;
    }

    public String getDescription() {

      // For example, "wav" gives "WAV FILES(*.wav)".
      return filter.toUpperCase() + " FILES(*." + filter.toLowerCase() + ")";
    }
  }
}
