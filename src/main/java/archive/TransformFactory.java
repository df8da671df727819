/*
 * Creates forward and reverse filters for one transform type, identified by getId.
 */
package archive;

public interface TransformFactory {
	int getId();

	FilterBase createForward(Sink downstream);

	FilterBase createReverse(Sink downstream);
}
