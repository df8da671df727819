/*
 * Holds the static state of resolve-uri: the base URI captured from the static context, which is
 * carried into copies and is the reason static context is always requested.
 */
package archive;

import net.sf.saxon.trans.XPathException;

/**
 * This expression handles the resolve-uri() function
 */

public class ResolveUriFunction extends ArgumentsExpression {
    private String baseUri = null;

    @Override
    public final void initStaticContext(StaticContext staticContext) {
        if (this.baseUri == null) {
            super.initStaticContext(staticContext);
            this.baseUri = staticContext.environment.getBaseUri();
            // A one-argument call relies on the static base, so a missing base URI fails at static
            // initialization with FONS0005; with two arguments, a null base is accepted.
            if (this.baseUri == null && this.arguments.length == 1) {
                XPathException err = new XPathException("Base URI in static context of resolve-uri() is unknown");
                err.setErrorCode("FONS0005");
                throw sneakyThrow(err);
            }
        }
    }

    @Override
    public final FileNode copy() {
        ResolveUriFunction copy = (ResolveUriFunction) super.copy();
        // Because the base URI is copied, initStaticContext on the copy skips re-initialization
        // whenever a base is already set.
        copy.baseUri = this.baseUri;
        return copy;
    }

    @Override
    public final boolean needsStaticContext() {
        return true;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
