/*
 * Filter that forwards events unchanged; FACTORY supplies instances for both directions.
 */
package archive;

public final class IdentityTransform extends FilterBase {
	public static final TransformFactory FACTORY = new IdentityTransformFactory();

	protected IdentityTransform(final Sink downstream) {
		super(downstream);
	}

	@Override
	protected final StreamEvent transform(final StreamEvent ev) {
		return ev;
	}
}
