/*
 * Defines a node whose path is its parent's path followed by "/@" and its name; index is unused.
 */
package archive;

public final class SplitPart extends NodeDefinition {

    public SplitPart(final String name, final ValueType type,
                     final String defaultValue, final int index) {
        super(name, type, defaultValue, 1, 1);
    }

    @Override
    public final String getPath() {
        return parent.getPath() + "/@" + name;
    }

}
