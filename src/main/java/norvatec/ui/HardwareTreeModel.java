/*
 * Tree model whose valueForPathChanged only reports the node as changed and, unlike
 * DefaultTreeModel, never replaces the node's user object.
 */
package norvatec.ui;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class HardwareTreeModel extends DefaultTreeModel 
{
    public HardwareTreeModel(TreeNode root)
    {
        super(root);
    }
	public void valueForPathChanged (TreePath path, Object newvalue)
	{
		nodeChanged((DefaultMutableTreeNode)
				path.getLastPathComponent());
	}
}
