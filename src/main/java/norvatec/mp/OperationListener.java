/*
 * Contract for objects that supply a java.beans PropertyChangeListener on request.
 */
package norvatec.mp;

import java.beans.PropertyChangeListener;

public interface OperationListener
{
	public PropertyChangeListener GetListener();
}
