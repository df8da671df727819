/*
 * Declares an empty package-private final class with no members.
 */
package archive;

final class SwitchMaps {
	
}
