/*
 * Mutable tree node with a label, flags, depth, index and parent link; toString returns the label.
 */
package archive;

public final class Node2 {

	public String label;

	public int    flags;

	public int    depth;

	public int    index;

	public Node2 parent;


	@Override
	public final String toString () {
		return this.label;
	}
}
