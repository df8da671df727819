/*
 * Process-wide cache of XSLT Transformer objects keyed by stylesheet name, filled on demand from
 * an XsltTemplateLoader.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;

public final class TransformerCache {
    private static Map cache = null;
    private static XsltTemplateLoader loader = null;

    /**
     * Must run before getTransformer, because the map is created here. It also discards every
     * cached transformer, so changing the loader never serves old entries.
     */
    public static void setLoader(XsltTemplateLoader value) {
        cache = new HashMap();
        loader = value;
    }

    public static Transformer getTransformer(String name) throws XmlDoc.ExInvalidPathSyntax, UnsupportedEncodingException, TransformerConfigurationException
    {
        Transformer result = (Transformer) cache.get(name);

        if (result == null) {
            if (loader != null) {
                result = loader.buildTransformer(name);
            }

            // A name with no stylesheet is not cached, so each later request for it asks the
            // loader again.
            if (result != null) {
                cache.put(name, result);
            }

        }

        return result;
    }
}
