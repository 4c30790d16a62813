/*
 * Shows a fixed 400 by 350 window with one tab for each controller card, each followed by one tab
 * for each of that card's RAID sets. A tab is an SIISystemViewPanel: a null-layout view on the
 * left, where an EntityImage for the card and one for each device or channel are placed at
 * computed spots and joined by lines drawn in paint, and a column on the right with Detail and
 * Close buttons over a tiled background. A click in the view goes to every image; the one under
 * the pointer switches to its focused icon and becomes Selected. Detail opens a separate frame
 * with a card or device panel for the selection, and Close disposes the whole window.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.SiIEntity;

public class SIISystemViewFrame extends JFrame
{
    /**
     * Filled once by CreateView during construction; nothing here rebuilds the tabs afterwards.
     */
    JTabbedPane tab = new JTabbedPane();

    public SIISystemViewFrame()
    {
	try {
	    jbInit();
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception
    {
	this.setTitle(ObjectFactory.getString("SYSTEM_VIEW_TITLE"));
	this.setIconImage(new ImageIcon(getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
	this.setResizable( false );
	this.setSize(new Dimension(400, 350));

	JPanel ContentPane = (JPanel )this.getContentPane();
	ContentPane.setLayout(new BorderLayout());
	CreateView();
	ContentPane.add(tab,BorderLayout.CENTER);
    }

    //建立Card Tab以及Card Detail Tab
    private void CreateView()
    {
	// The computer's card list is read once, when the frame is built.
	Computer computer=ObjectFactory.QueryComputer();//Get Info
	ArrayList cards = computer.GetCards();

	for (int i=0;i<cards.size();i++)
	{
	    CardClass     card    = (CardClass )cards.get(i);	//取出Card
	    ArrayList     raidsets= card.GetRAIDSet();

	    //Draw a card System View
	    SIISystemViewPanel page0 = new SIISystemViewPanel(card);
	    // The tab title is the entity's name, obtained through GetRSetName.
	    tab.add(page0,page0.GetRSetName());

	    // Tab order is card, then that card's RAID sets, then the next card.
	    for (int k=0;k<raidsets.size();k++)
	    {
		RAIDArraySet raid    = (RAIDArraySet )raidsets.get(k);

		//Draw a RAID set System View
		SIISystemViewPanel page1 = new SIISystemViewPanel(raid);
		tab.add(page1,page1.GetRSetName());
	    }
	}
    }

    /**
     * 特化的ImageLabel，將原ImageLabel的功能擴大，不但顯示影像，而且能自動更換影像
     */
    private class EntityImage extends JLabel
    {
	/**
	 * The entity the image stands for; channel placeholders carry null for both icons.
	 */
	SiIEntity entity;
	ImageIcon normal;
	ImageIcon focused;
	ImageIcon current;

	/**
	 * 建構子
	 * @param ent the entity
	 * @param nml icon normal style
	 * @param fsd icon focused style
	 */
	public EntityImage(SiIEntity ent,ImageIcon nml,ImageIcon fsd)
	{
	    super(nml);
	    normal  = nml;
	    focused = fsd;
	    current = normal;
	    entity  = ent;
	}

	/**
	 * Switches to the focused icon when the click lies on this image, otherwise back to the normal icon
	 * @param  ex mouse x coor
	 * @param  ey mouse y coor
	 * @return whether this image got the focus
	 */
	public boolean OnMouseClicked(int ex,int ey)
	{
	    boolean IsOnFocus = false;
	    // getLocation is relative to ViewPanel, the same space as the click coordinates from
	    // ViewPanel's mouse listener, so no conversion is needed.
	    Point pt=getLocation();
	    Rectangle rect = new Rectangle(pt.x,pt.y,getWidth(),getHeight());

	    if (rect.contains(new Point(ex,ey)))
	    {
		// Any click inside the bounds sets the focused icon and reports focus, whether or not the
		// image was already focused.
		if ((current != focused) || (current == focused))
		{//對調影像
		    current = focused;
		    IsOnFocus = true;
		}
		// Placeholder images with no normal icon get no red border, yet they still report focus.
		if( normal != null )
		    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.red,Color.red));
		setIcon(current);
		repaint();
	    }
	    else
		if (current != normal)
		{
		    current = normal;
		    setIcon(current);
		    setBorder(null);
		    repaint();
		}
	    return IsOnFocus;
	}

	/**
	 * Get the image related entity
	 * @return entity
	 */
	public SiIEntity GetEntity()
	{
	    return entity;
	}

	/**
	 * 取出中心點
	 * @return point
	 */
	public Point GetPoint()
	{
	    // The anchor sits at the vertical centre: at the right edge for a card and at the left
	    // edge otherwise. A card at (50,100) sized 80x40 gives (130,120); a device at (200,60)
	    // sized 27x14 gives (200,67).
	    Point p=getLocation();
	    p.y += (this.getHeight()/2);
	    p.x += (entity instanceof CardClass ? this.getWidth() : 0);
	    return p;
	}
    } //End EntityImage

    private class SIISystemViewPanel extends JPanel
    {
	ImageIcon bground = new ImageIcon(getClass().getResource("/norvatec/image/bground.gif"));
	JPanel    ViewPanel = new JPanel();
	JPanel    ContentPanel = new JPanel();
	JPanel    ContentTopPanel = new JPanel() {
		// The image is drawn first, and opacity is cleared before super.paint so the default
		// background fill does not cover it; children then paint on top.
		public void paint(Graphics g)
		{
		    g.drawImage(bground.getImage(),0,0,this);
		    setOpaque(false);
		    super.paint(g);
		}
	    };
	JPanel    ContentBottomPanel = new JPanel() {
		public void paint(Graphics g)
		{
		    g.drawImage(bground.getImage(),0,0,this);
		    setOpaque(false);
		    super.paint(g);
		}
	    };
	JButton   Detail        = new JButton(ObjectFactory.getString("SYSTEM_VIEW_DETAIL_BUTTON"));
	JButton   Close         = new JButton(ObjectFactory.getString("SYSTEM_VIEW_CLOSE_BUTTON"));
	/**
	 * Index 0 holds the card image and later entries hold devices or channels in order; paint
	 * relies on that order.
	 */
	Vector    images        = new Vector();
	SiIEntity theEntity     = null;
	/**
	 * The last image hit by the most recent click, or null when the click missed them all.
	 */
	EntityImage Selected = null;

	public SIISystemViewPanel(SiIEntity e)
	{
	    // A null entity leaves the panel empty, with no view or buttons.
	    if (e == null)
		return;

	    ViewPanel.setLayout(null);
	    ViewPanel.setBackground(SystemColor.info);
	    ViewPanel.addMouseListener(new MouseAdapter() {	//註冊Mouse滑鼠
		    public void mouseClicked(MouseEvent e) {
			// Every image sees the click, so a previously focused image reverts when another is
			// hit.
			Enumeration enumeration=images.elements();
			Selected = null;
			while (enumeration.hasMoreElements())
			{
			    EntityImage img=(EntityImage )enumeration.nextElement();
			    if (img.OnMouseClicked(e.getX(),e.getY()))
				Selected = img;
			}

			// Detail is enabled only for an image that has a normal icon, so empty-channel
			// placeholders cannot open a detail view.
			if (Selected != null && Selected.normal != null)
			    Detail.setEnabled(true);
			else
			    Detail.setEnabled(false);
		    }
		});

	    this.setLayout(new BorderLayout());

	    Detail.setEnabled(false);
	    Detail.addActionListener(new ActionListener() {	//註冊
		    public void actionPerformed(ActionEvent e) {
			showDetail();
		    }
		});

	    Close.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			// JPanel has no dispose, so this calls the enclosing frame's dispose and closes every
			// tab at once.
			dispose();
		    }
		});

	    ContentPanel.setLayout(new BorderLayout());
	    ContentTopPanel.setLayout(new BorderLayout());
	    ContentBottomPanel.setLayout(new BorderLayout());

	    Box vbox1 = new Box(BoxLayout.Y_AXIS);
	    vbox1.add(Detail);
	    vbox1.add(Box.createVerticalStrut(15));
	    vbox1.add(Close);
	    ContentBottomPanel.add(vbox1,BorderLayout.CENTER);

	    //this content pane
	    ContentTopPanel.setBorder(BorderFactory.createLoweredBevelBorder());  //Set a panel's outer border
	    ContentBottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
	    ContentPanel.setBorder(BorderFactory.createLineBorder(Color.black));	//加上黑色的框

	    theEntity = e;

	    //決定raid label與device icon的位置
	    if (theEntity instanceof RAIDArraySet)
	    {
		RAIDArraySet raid = (RAIDArraySet )theEntity;
		Box vbox2 = new Box(BoxLayout.Y_AXIS);
		vbox2.add(Box.createVerticalStrut(10));
		vbox2.add(new JLabel(ObjectFactory.getString("SYSTEM_VIEW_LABEL1")));
		vbox2.add(new JLabel(raid.getRaidType()));
		ContentTopPanel.add(vbox2,BorderLayout.NORTH);

		//Get Device and draw
		RioArrayAssociateDevice association = RioArrayAssociateDevice.getInstance();
		// A null result leaves the view without images; only the RAID label is shown.
		DeviceClass[] devs = association.QueryDevice(raid);
		if (devs != null)
		{
		    EntityImage image;

		    //Calculate x,y
		    int w = 300;
		    int h = 296;

		    //Load Image
		    ImageIcon NormalCard =new ImageIcon(getClass().getResource("/norvatec/image/cardnormal.jpg"));
		    ImageIcon FocusedCard=new ImageIcon(getClass().getResource("/norvatec/image/cardonfocus.jpg"));

		    // The card image comes from the first device's card field.
		    CardClass card = devs[0].card;
		    image = new EntityImage(card,NormalCard,FocusedCard);
		    images.add( image );
		    ViewPanel.add( image ,BorderLayout.CENTER);
		    // x = 300/6 = 50, and the icon is centred on h/2 = 148.
		    image.setBounds( w/6 ,( h/2-NormalCard.getIconHeight()/2 ) ,
				     NormalCard.getIconWidth() ,NormalCard.getIconHeight());

		    for (int i=0;i<devs.length;i++)
		    {
			//Load Image
			ImageIcon NormalDevice =new ImageIcon(getClass().getResource("/norvatec/image/devicenormal.jpg"));
			ImageIcon FocusedDevice=new ImageIcon(getClass().getResource("/norvatec/image/deviceonfocus.jpg"));
			image = new EntityImage(devs[i],NormalDevice,FocusedDevice);
			images.add(image);
			ViewPanel.add( image );

			// Devices sit at x = 300*2/3 = 200, with device i centred at (i+1)*296/(n+1); for
			// three devices that is 74, 148 and 222.
			image.setBounds( w*2/3 ,
                                         ( (1+i)*h/(devs.length+1)-NormalDevice.getIconHeight()/2 ) ,
					 NormalDevice.getIconWidth() ,NormalDevice.getIconHeight());
		    }
		}//Calculate is completed
	    }
	    else
		if (theEntity instanceof CardClass)
		{
		    CardClass Controller = (CardClass )theEntity;
		    ArrayList channels = Controller.GetChannels();
		    EntityImage image;

		    //Calculate x,y
		    int w = 389;
		    int h = 296;

		    //Load Image
		    ImageIcon NormalCard =new ImageIcon(getClass().getResource("/norvatec/image/cardnormal.jpg"));
		    ImageIcon FocusedCard=new ImageIcon(getClass().getResource("/norvatec/image/cardonfocus.jpg"));

		    image = new EntityImage(Controller,NormalCard,FocusedCard);
		    images.add( image );
		    ViewPanel.add( image ,BorderLayout.CENTER);
		    image.setBounds( w/6 , h/3 ,
				     NormalCard.getIconWidth() ,NormalCard.getIconHeight());

		    DeviceClass dev = null;
		    ImageIcon NormalDevice=null,FocusedDevice=null;
		    for (int i=0;i<channels.size();i++)
		    {
			// Only a channel's first device is shown; a channel with no devices gets a placeholder
			// with no icons, which still takes space and gets a connector line.
			if (((ChannelClass )channels.get(i)).GetDevices().size() > 0)
			{
			    //Load Image
			    NormalDevice =new ImageIcon(getClass().getResource("/norvatec/image/devicenormal.jpg"));
			    FocusedDevice=new ImageIcon(getClass().getResource("/norvatec/image/deviceonfocus.jpg"));
			    dev = (DeviceClass )((ChannelClass )channels.get(i)).GetDevices().get(0);
			    image = new EntityImage(dev,NormalDevice,FocusedDevice);
			}
			else	//No Device were Connected at this Channel
			{
			    image = new EntityImage((ChannelClass )channels.get(i),null,null);
			}
			images.add(image);
			ViewPanel.add( image );

			// Slot i has its top edge at the centre of the i-th of n equal bands: with two
			// channels, y is 74 and 222. The size is fixed at 27 by 14 whatever the icon.
			image.setBounds( w*2/3 ,
					 ( 1+2*i )*h/( 2*channels.size() ) , 27 , 14);
		    }
		}//Calculate is completed

	    ContentPanel.add(ContentTopPanel,BorderLayout.CENTER);
	    ContentPanel.add(ContentBottomPanel,BorderLayout.SOUTH);

	    // Drawing area in the centre, labels and buttons on the right.
	    this.add(ViewPanel,BorderLayout.CENTER);
	    this.add(ContentPanel,BorderLayout.EAST);
	}

	//Get back theEntity name
	public String GetRSetName()
	{
	    // Used as this panel's tab title.
	    return theEntity.GetName();
	}

	public void showDetail() {
	    if (Selected != null)
	    {
		SIIEntityPanel panel = null;
		SiIEntity entity = Selected.GetEntity();
		// A channel placeholder yields no panel, so Detail then does nothing.
		if (entity instanceof CardClass)
		    panel = new SIICardPanel(entity);
		else
		    if (entity instanceof DeviceClass)
			panel = new SIIDevicePanel(entity);

	     	if (panel != null)
		{
		    // Each Detail press opens a new, separate 550 by 380 frame.
		    JFrame frame = new JFrame();
		    frame.setSize( 550 , 380 );
		    JPanel ContentPane = (JPanel )frame.getContentPane();
		    ContentPane.setLayout(new BorderLayout());
		    ContentPane.add(panel,BorderLayout.CENTER);
		    frame.show();
		}
	    }
	}

	public void paint(Graphics g)
	{
	    // Children are painted first so the connector lines are drawn over them.
	    super.paint(g);
	    // Lines need the card plus at least one more image.
	    if (images.size() > 1)
	    {
		//draw the line from the first image to the connector
		Point firstPoint = ((EntityImage )images.elementAt(0)).GetPoint();
		EntityImage imga = (EntityImage )images.elementAt(1);
		EntityImage imgb = (EntityImage )images.lastElement();
		// The connector x is halfway between the card's anchor and the first device's anchor: 130
		// and 200 give 165.
		int x = (int )(imga.GetPoint().getX()+firstPoint.getX())/2;
		g.drawLine((int )firstPoint.getX() , (int )firstPoint.getY() ,
			   x , (int )firstPoint.getY());

		for (int i=1;i<images.size();i++)
		{
		    EntityImage image = (EntityImage )images.elementAt(i);
		    Point pnt = image.GetPoint();
		    // For each image, a horizontal line runs from the connector x to its anchor, and a
		    // vertical line runs from its height to the card's height.
		    g.drawLine(x , (int )pnt.getY() , (int )pnt.getX() , (int )pnt.getY());
		    g.drawLine(x , (int )pnt.getY() , x , (int )firstPoint.getY());
		}

		//draw center line
		if (imga != imgb)
		{
		    Point pa = imga.GetPoint();
		    Point pb = imgb.GetPoint();
		    g.drawLine(x,(int )pa.getY(),x,(int )pb.getY());
		}
	    }
	}
    } //End SIISystemViewPanel
}
