/*
 * Paints the product name centred across the pane at a height driven by offset, which the Swing
 * timer raises by one every 50 ms before repainting. Stopping the timer in removeNotify ends the
 * animation when the panel is removed from its displayed hierarchy.
 */
package norvatec.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import norvatec.entity.ObjectFactory;

/**
 * The About box's animated trademark pane: the product name scrolls up through the pane
 * once start() is called, until the pane leaves the screen.
 */
public class TradeMarkPanel extends JPanel {

  String trademark = ObjectFactory.getString("PRODUCT_NAME");
  int offset = 0;
  Timer timer = new Timer(50, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      offset++;
      repaint();
    }
  });

  public TradeMarkPanel() {
    setBackground(Color.white);
    setPreferredSize(new Dimension(350, 150));
  }

  public void start() {
    timer.start();
  }

  public void removeNotify() {
    timer.stop();
    super.removeNotify();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    g.setFont(new Font("Arial", Font.BOLD, 14));
    FontMetrics m = g.getFontMetrics();
    int h = getHeight() + m.getHeight();
    // Offset wraps modulo the pane height plus one text line, so the baseline runs from the bottom
    // edge up past the top, then restarts. For example, a 150-pixel pane with 17-pixel lines gives
    // h 167, and an offset of 160 puts y at -10.
    int y = getHeight() - offset % h;
    g.setColor(new Color(0, 51, 153));
    // Math.max keeps a name wider than the pane starting at the left edge.
    g.drawString(trademark, Math.max(0, (getWidth() - m.stringWidth(trademark)) / 2), y);
  }
}
