/*
 * Factory registered under id 1 whose forward and reverse filters both pass events through
 * unchanged.
 */
package archive;

public class IdentityTransformFactory implements TransformFactory {
	IdentityTransformFactory() {}

	@Override
	public final int getId() {
		return 1;
	}

	@Override
	public final FilterBase createForward(final Sink downstream) {
		return new IdentityTransform(downstream);
	}

	@Override
	public final FilterBase createReverse(final Sink downstream) {
		return new IdentityTransform(downstream);
	}
}
