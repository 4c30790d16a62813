/*
 * Tab panel for a controller card that shows the card's RIO major and minor version in one titled
 * group box and its RIO conflict text in another. The constructor hands the negated card tag to
 * SIIEntityPanel. UpdateUI negates it again to fetch the card through ObjectFactory.QueryEntity
 * and refresh the three labels. AddDevice accepts only RAIDArraySet objects and hands them to
 * CreateRAIDBlockPane. RemoveDevice does nothing.
 */
package norvatec.ui;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

public class SIIRAIDSetPanel extends SIIEntityPanel
{
    private JPanel RIOPanel = new JPanel();
    private JPanel ArrayPanel = new JPanel();
    private TitledBorder titledBorder1=new TitledBorder(ObjectFactory.getString("SETS_RIO_GRPBOX_TITLE"));
    private TitledBorder titledBorder2=new TitledBorder(ObjectFactory.getString("SETS_CONFLICT_GRPBOX_TITLE"));
    private JLabel MajorVerLabel = new JLabel();
    private JLabel MinorVerLabel = new JLabel();
    private JLabel ConflictLabel = new JLabel();

    public void UpdateUI()
    {
	// tag holds the negated card tag, so negating it again gives the card's own tag: a card tagged
	// 5 is stored as -5 and queried as 5.
	CardClass card = (CardClass )ObjectFactory.QueryEntity(-tag);
	MajorVerLabel.setText(card.getRioMajorVersion());
	MinorVerLabel.setText(card.getRioMinorVersion());
	ConflictLabel.setText(card.getRioConflict());
    }

    /**
     * Left empty, so removal requests have no effect on this panel.
     */
    public void RemoveDevice()
    {}

    public void AddDevice(Object obj)
    {
	// Objects of any other type are ignored without error.
	if (!(obj instanceof RAIDArraySet))
	    return;

	CreateRAIDBlockPane((RAIDArraySet )obj);
    }

    public SIIRAIDSetPanel(CardClass card)
    {
	super(ObjectFactory.getString("SETS_TAB_TITLE"),-card.GetTag());
	// UpdateUI can run before jbInit because the labels are field initializers, created before
	// this constructor body runs; jbInit only places them.
	UpdateUI();
	try {
	    jbInit();
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }

    private void jbInit() throws Exception
    {
	//加入Child Card Set Tabbed pane
	ContentPanel.setLayout(new GridLayout(2,1));
	ContentPanel.add(RIOPanel);
	ContentPanel.add(ArrayPanel);

	//Rio Version Group Box
	RIOPanel.setBorder(titledBorder1);
	RIOPanel.setLayout(new GridLayout(2,1));
	Box hbox1 = new Box(BoxLayout.X_AXIS);
	hbox1.add(new JLabel(ObjectFactory.getString("SETS_RIOMAJOR_LABEL_TITLE")));
	hbox1.add(MajorVerLabel);
	RIOPanel.add(hbox1);

	Box hbox2 = new Box(BoxLayout.X_AXIS);
	hbox2.add(new JLabel(ObjectFactory.getString("SETS_RIOMINOR_LABEL_TITLE")));
	hbox2.add(MinorVerLabel);
	RIOPanel.add(hbox2);

	//Conflict Group Box
	ArrayPanel.setBorder(titledBorder2);
	ArrayPanel.setLayout(new GridLayout(1,1));
	Box hbox3 = new Box(BoxLayout.X_AXIS);
	hbox3.add(new JLabel(ObjectFactory.getString("SETS_CONFLICT_LABEL_TITLE")));
	hbox3.add(ConflictLabel);
	ArrayPanel.add(hbox3);
    }
}
