/*
 * Linked node; next chains instances, other fields are plain public data.
 */
package archive;

public final class Node {
  public Node2 data;
  public Node next;
  
  public int start;
  public int end;
}
