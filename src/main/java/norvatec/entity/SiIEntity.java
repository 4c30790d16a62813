/*
 * Base class for entities that notify listeners through two Swing AbstractAction objects, one for
 * UI commands and one for firmware commands. Each instance gets a tag from a static counter. That
 * tag is its Hashtable key and the property name of every change event, which lets listeners tell
 * entities apart. Subclasses supply GetName.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;

import norvatec.mp.FWCommand;
import norvatec.mp.UICommand;

public abstract class SiIEntity {
 
	private static long SeqNo = 0;
	protected long tag;
	protected UpdateUIAction theUIAction;
	protected UpdateFWAction theFWAction;

    public SiIEntity() {
       // Pre-increment means the first entity gets tag 1.
       tag = ++SeqNo;
       theUIAction = new UpdateUIAction();
       theFWAction = new UpdateFWAction();
    }

	public abstract String GetName();
         
    public long GetTag() {
       return tag;
    }
   
    public void AddToTable(Hashtable table) {
	   table.put(new Long(tag), this);
	   return;
    }
       
	public void AddFWListener(PropertyChangeListener FWListener) {
	   theFWAction.addPropertyChangeListener(FWListener);
	   return;
	}
	   
	public void AddUIListener(PropertyChangeListener UIListener) {
	   theUIAction.addPropertyChangeListener(UIListener);
	   return;
	}
	   
	public void RemoveFWListener(PropertyChangeListener FWListener) {
	   theFWAction.removePropertyChangeListener(FWListener);
	   return;
	}
	   
	public void RemoveUIListener(PropertyChangeListener UIListener) {
	   theUIAction.removePropertyChangeListener(UIListener);
	   return;
	}

	public void SetFWContent(Object obj) {
	   theFWAction.UpdateFW(new FWCommand(obj));
	   return;
	}
	   
	public void SetUIContent(int code, Object param) {
       theUIAction.UpdateUI(new UICommand(code, param));
	   return;
    }

	protected class UpdateUIAction extends AbstractAction {
	   public UpdateUIAction() {
	      super();
	   }
	   public void actionPerformed(ActionEvent e) {
	   }
	   public void UpdateUI(UICommand command) {
          // The old value is read back under the tag key; AbstractAction skips the event when old
          // and new values are equal and both non-null.
          firePropertyChange(Long.toString(tag), getValue(Long.toString(tag)), command);
       }
	}
	
	protected class UpdateFWAction extends AbstractAction {
	   public UpdateFWAction() {
	      super();
	   }
	   public void actionPerformed(ActionEvent e) {
       }
	   public void UpdateFW(FWCommand command) {
          // The null old value means every firmware command is delivered.
          firePropertyChange(Long.toString(tag), null, command);
	   }
	}
	
}
