package archive;

/**
 * A linked node holding a count, an attribute and an index.
 */
public final class TreeNode
{
	/*{{{(Member Data*/
	/** The next node. **/
	public TreeNode next = null;

	/** The count. **/
	public int count = 0;

	/** The attribute. **/
	public Token2 attribute = null;

	/** The index of this entry. **/
	public int index;
	/*}}}*/

  public TreeNode(){}
}//end of class TreeNode
