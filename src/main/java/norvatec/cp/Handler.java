package norvatec.cp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import norvatec.mp.Command;
import norvatec.mp.OperationListener;

/**
 * <p>Description: Abstract Handler class and take charge of receiving the operation.
 * All other handler is derived from this class and will need to implement the Execute(Command cmd) method.</p>
 */

public abstract class Handler implements OperationListener
{
  /**
   * Subclasses cast the command to their own command type, so a wrong type throws
   * ClassCastException.
   */
  abstract void Execute(Command cmd);

  protected PropertyChangeListener Listener = new PropertyChangeListener()
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      // The new value of the property change carries the command, and it runs on the thread that
      // fired the event.
      Execute((Command) evt.getNewValue());
    }
  };

  public PropertyChangeListener GetListener()
  {
    return Listener;
  }

}
