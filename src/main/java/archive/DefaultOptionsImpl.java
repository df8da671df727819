/*
 * Subclass that exists to build the shared DEFAULT_OPTIONS instance.
 */
package archive;

final class DefaultOptionsImpl extends DefaultOptions {
	DefaultOptionsImpl() {
		super((byte) 0);
	}
}
