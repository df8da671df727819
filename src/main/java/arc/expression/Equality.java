/*
 * A static initializer fills a six-entry list of comparison operator images, with >= and <= placed
 * ahead of > and <.
 */
package arc.expression;

import archive.AbstractSource;

import java.util.Vector;

public final class Equality extends AbstractSource {

    static {
        // comparison operator images
        Vector image = new Vector<String>(6);
        image.add(">=");
        image.add("<=");
        image.add("!=");
        image.add("=");
        image.add(">");
        image.add("<");
    }

}
