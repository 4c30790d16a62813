/*
 * Polls the firmware every three seconds on the Swing timer thread. Each tick asks it to refresh
 * every RAID array and then each card of the computer held by ObjectFactory. getInstance lazily
 * creates the single monitor and sets IsInitialized. Polling begins only after start and ends with
 * stop.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import norvatec.cp.FirmwareHandler;
import norvatec.mp.UICommand;

public class MemberMonitor {
	private int	mInterval = 3000;

	/**
	 * mInterval is declared first, so it is already 3000 when the timer is built; changing it
	 * later does not change the delay.
	 */
	private Timer timer = new Timer(mInterval, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				run();
			}
	    });
	private static MemberMonitor theMonitor = null;
	public static boolean IsInitialized = false;

	private MemberMonitor() {}
	
	public static MemberMonitor getInstance() {
		if (theMonitor == null) {
			theMonitor = new MemberMonitor();
			IsInitialized = true;
		}
			
		return theMonitor;
	}

	public void run() {
		Computer computer = ObjectFactory.QueryComputer();
		ArrayList crds = computer.GetCards();
		ObjectFactory.GetMessenger();
		CardClass card;
		RAIDArraySet array;
		for (int i=0; i<crds.size(); i++) {
		    card = (CardClass)crds.get(i);
		    ArrayList arrays = card.GetRAIDSet();
		    array = null;
		    for (int j=0; j<arrays.size(); j++) {
				array = (RAIDArraySet)arrays.get(j);
				// All arrays of a card are refreshed before the card itself.
				FirmwareHandler.updateArraySet(card.AdapterId, array.getIdentify().arrayIdx, UICommand.UIUPDATE);
		    }
		    
		    FirmwareHandler.updateCard(card.AdapterId);	    
		}
	}
	public void start() {
		timer.start();
	}

	/** Stops the monitor timer. */
	public void stop() {
		timer.stop();
	}

	/** Returns true if the monitor timer is running. */
	public boolean isRunning() {
		return timer.isRunning();
	}
}
