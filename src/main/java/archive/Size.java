/*
 * Constructed with a width and height; HeaderTable's constructor takes one.
 */
package archive;

public final class Size {

	public Size(int width, int height) {
	}
	
}
