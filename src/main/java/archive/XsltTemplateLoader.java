/*
 * Builds XSLT Transformer objects from stylesheets stored as assets on a server. buildTransformer
 * looks up the asset id by name with asset.query, then downloads the content with
 * asset.content.get. The content is decoded as UTF-8 and compiled into a Transformer. A missing
 * asset or missing content gives null rather than an error.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XsltTemplateLoader {

    public ServerConnection server; /* connection for finding the xslt-assets (search) and getting their content */

    public Transformer buildTransformer(String name) throws XmlDoc.ExInvalidPathSyntax, UnsupportedEncodingException, TransformerConfigurationException {
        Transformer result = null;
        Long assetId = findTemplateId(name);
        if (assetId != null)
        {
            String template = fetchTemplate(assetId);
            if (template != null)
            {
                TransformerFactory factory = TransformerFactory.newInstance();
                // The compiled Templates object is not kept, so each call produces a new
                // Transformer. TransformerCache is what avoids repeated lookups and downloads.
                Templates template1 = factory.newTemplates(new StreamSource(new StringReader(template)));
                result = template1.newTransformer();
            }
        }

        return result;
    }

    public XsltTemplateLoader(ServerConnection server) {
        this.server = server;
    }

    public Long findTemplateId(String name) throws XmlDoc.ExInvalidPathSyntax {
        Long result = null;

        XmlSource input = new XmlSource();
        // Restricts the query to assets of type application/arc-fcp-xslt whose name equals the
        // requested name.
        String query = String.format("type=application/arc-fcp-xslt and name='%s'", name);
        input.addElement("where", null, query);

        XmlElement e = server.execute("asset.query", input.toText(), null, null);
        // Only the first id element in the reply is read, so if several assets share the name, the
        // first one returned is used. No match gives null.
        XmlElement assetEl = e.selectElement("id", false);

        if (assetEl != null)
        {
            // The id text is parsed as a long; a non-numeric value would throw
            // NumberFormatException.
            result = Long.parseLong(assetEl.getValueAs(null));
        }

        return result;
    }

    public String fetchTemplate(Long assetId) throws UnsupportedEncodingException {
        String result = null;
        XmlSource input = new XmlSource();
        input.add("id", assetId);
        MultiStreamOutput out = new MultiStreamOutput();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // bout is added to out.streams before execute. Afterwards the first stream in that list is
        // read back and decoded.
        out.streams.add(bout);
        server.execute("asset.content.get", input.toText(), null, out);
        if (out.streams.size() > 0)
        {
            // The first stream is cast to ByteArrayOutputStream, and its bytes are decoded as
            // UTF-8 below, so the stylesheet text must be stored in that encoding.
            bout = (ByteArrayOutputStream) out.streams.elementAt(0);
            if (bout != null)
            {
                /* Convert the bytes to a String using the UTF8 encoding. */
                result = new String(bout.toByteArray(), "UTF8");
            }
        }

        return result;
    }
}
