/*
 * Pairs a name and description with a display color, all set once in the constructor.
 */
package archive;

import java.awt.Color;

public final class SecurityInfo {
	final String name;
	final String description;
	final Color color;
	
	public SecurityInfo(String name,String description,Color color) {
		this.name = name;
		this.description = description;
		this.color = color;
	}
}
