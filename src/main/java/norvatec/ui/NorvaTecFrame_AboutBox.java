package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import norvatec.entity.ObjectFactory;

public class NorvaTecFrame_AboutBox extends JDialog
{
    /**
     * Field initializers run before the constructor body, so all lookups happen once per dialog;
     * the version text is fixed here rather than looked up.
     */
    String product = ObjectFactory.getString("PRODUCT_NAME");
    String version = "1.13";
    String copyright = ObjectFactory.getString("COPYRIGHT");
    String comments = ObjectFactory.getString("COMMENT");
    JLabel ProductLabel = new JLabel(product);
    JLabel VerLabel = new JLabel(version);
    JLabel CopyLabel = new JLabel(copyright);
    JLabel CommentLabel = new JLabel(comments);
    /**
     * The leading slash makes getResource resolve the path from the classpath root.
     */
    ImageIcon icon = new ImageIcon(getClass().getResource("/norvatec/image/logo.jpg"));
    JButton OKButton = new JButton(ObjectFactory.getString("OKBUTTON"));
    JSplitPane jSplitPane1 = new JSplitPane();
    TradeMarkPanel TradePane = new TradeMarkPanel();

    public NorvaTecFrame_AboutBox(Frame parent)
    {
	super(parent);
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	// A failure in jbInit is only printed, so the dialog is still packed and returned, possibly
	// half built.
	try {
	    jbInit();
	} catch(Exception e) {
	    e.printStackTrace();
	}
	// pack sizes the dialog from its children's preferred sizes, and that size change reaches
	// this_componentResized, which places the divider.
	pack();
    }

    private void jbInit() throws Exception
    {
	JPanel LeftPane = new JPanel();
	JPanel RightPane = new JPanel();
	JPanel contentPane = (JPanel )this.getContentPane();

	this.setTitle(ObjectFactory.getString("TITLE"));
	this.addComponentListener(new ComponentAdapter()
	    {
		public void componentResized(ComponentEvent e)
		{
		    this_componentResized(e);
		}
	    });

	setResizable( false );

	contentPane.setBackground(Color.white);
	OKButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    OKButton_actionPerformed(e);
		}
	    });

	contentPane.add(jSplitPane1, BorderLayout.CENTER);

	contentPane.setLayout(new BorderLayout());
	contentPane.add(new JLabel(icon),BorderLayout.NORTH);
	contentPane.add(jSplitPane1, BorderLayout.CENTER);

	jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
	// A zero-width divider makes the two halves look like one panel; its position is set only by
	// this_componentResized.
	jSplitPane1.setDividerSize(0);
	jSplitPane1.add(LeftPane, "left");
	jSplitPane1.add(RightPane,"right");

	//Add Trade Mark Park
	LeftPane.setLayout(new BorderLayout());
	LeftPane.add(TradePane,BorderLayout.CENTER);
	// TradePane is started during construction, before the dialog is ever made visible.
	TradePane.start();

	Color color = new Color(205,205,205);
	// Five equal-height rows, filled top to bottom in the order the add calls below run.
	RightPane.setLayout(new GridLayout(5,1));
	Font font = new Font("Arial", Font.BOLD, 30);
	ProductLabel.setFont(font);
	JPanel temp;
	// Each temp panel keeps JPanel's default FlowLayout, which ignores the BorderLayout.CENTER
	// constraint and centres the item at its preferred size.
	RightPane.add(temp = new JPanel());temp.setBackground(color);temp.add(ProductLabel,BorderLayout.CENTER);
	RightPane.add(temp = new JPanel());temp.setBackground(color);temp.add(VerLabel,BorderLayout.CENTER);
	RightPane.add(temp = new JPanel());temp.setBackground(color);temp.add(CopyLabel,BorderLayout.CENTER);
	RightPane.add(temp = new JPanel());temp.setBackground(color);temp.add(CommentLabel,BorderLayout.CENTER);
	RightPane.add(temp = new JPanel());temp.setBackground(color);temp.add(OKButton,BorderLayout.CENTER);
	OKButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
	OKButton.setBackground(color);
    }

    void this_componentResized(ComponentEvent e)
    {
	int width = this.getWidth();
	// Integer maths multiplies before dividing, so a width of 500 puts the divider at 1000/3 = 333
	// pixels, giving the left pane two thirds.
	jSplitPane1.setDividerLocation( width*2/3 );
    }

    void OKButton_actionPerformed(ActionEvent e)
    {
	exit();
    }

    void exit()
    {
	this.dispose();
    }
}
