/*
 * Contract for tagged panels that refresh themselves and take device additions or removals.
 */
package norvatec.ui;

public interface UIComponentTag
{
    public long getComponentTag();
    public void UpdateUI();
    public void RemoveDevice();
    public void AddDevice( Object obj );
}
