/*
 * Supplies deflate filters at a fixed level for the forward direction and inflate filters for the
 * reverse, under id 2.
 */
package archive;

public final class DeflateTransformFactory implements TransformFactory {
	private int level;

	public DeflateTransformFactory(final int level) {
		this.level = level;
	}

	@Override
	public final int getId() {
		return 2;
	}

	@Override
	public final FilterBase createForward(final Sink downstream) {
		return new DeflateTransform(downstream, level);
	}

	@Override
	public final FilterBase createReverse(final Sink downstream) {
		return new InflateTransform(downstream);
	}
}
