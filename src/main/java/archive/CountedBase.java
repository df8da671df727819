/*
 * Starts each instance with a one-element counts array holding 1.
 */
package archive;

abstract class CountedBase extends RefBase {
	CountedBase() {
		counts = new int[1];
		counts[0] = 1;
	}
}
