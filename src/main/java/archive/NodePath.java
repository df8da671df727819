package archive;

/**
 * A node together with a path to select from it.
 */
public final class NodePath
{
	/**
	 * Constructs a new instance.
	 */
	public NodePath(XmlElement node,String path){
		// Neither value is checked here, so whoever selects through this node and path must handle
		// a null in either field.
		m_node = node;
		m_path = path;
	}
	/** The node. **/
	public XmlElement m_node = null;
	/** The path. **/
	public String m_path = null;
}
