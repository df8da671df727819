/*
 * Holds one metadata transformation rule: a set of XPath paths that decide whether the rule
 * applies to raw metadata, and the name of an XSLT stylesheet. Callers test hasAnyPath on the raw
 * element, then call transform. transform fetches the stylesheet through TransformerCache and runs
 * it with the target file name as a parameter. It then re-parses the output as XML and keeps the
 * root's children in results. getResults returns the list from the latest transform, and
 * shouldRemove is the inverse of keepOriginal.
 */
package archive;

import arc.file.matching.metadata.ExTransformerNotFound;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.file.matching.metadata.XsltMetadataTransformer;
import arc.xml.XmlDoc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import lombok.SneakyThrows;

public class XmlRule {
    /**
     * If the RawMetadata element matches any of these paths then assume the xslt-transform is appropriate and return true.
     */
    public List paths;

    /**
     * The name of the asset that contains the actual xslt transform.
     */
    public String xsltName;
    /**
     * Only stored and exposed through getEnabled and setEnabled; neither hasAnyPath nor transform
     * reads it.
     */
    public boolean enabled = true;

    /**
     * Whether the raw metadata is kept beside the transformed results.
     */
    public boolean keepOriginal = false;

    /**
     * Null until transform first runs. Each transform call replaces it with a fresh list, which
     * stays empty when the input is null or the stylesheet yields no children.
     */
    public List results;

    public boolean hasAnyPath(XmlElement rawMetaData) throws XmlDoc.ExInvalidPathSyntax {
        if (paths != null)
        {
            for (Iterator it = paths.iterator(); it.hasNext();)
            {
                String xPath = (String) it.next();

                // The first path that selects an element returns true. With no paths, or none
                // matching, the result is false.
                XmlElement e = rawMetaData.selectElement(xPath, false);

                if (e != null)
                {
                    return true;
                }
            }
        }

        return false;
    }

    @SneakyThrows
    public void transform(XmlElement rawMetaData, File targetFile)  {
        results = new ArrayList<>();
        if (rawMetaData != null)
        {
            try
            {
                // Retrieve the transformer which is backed by an xsl asset on the server
                Transformer tf = TransformerCache.getTransformer(xsltName);

                // A missing stylesheet becomes ExTransformerNotFound, thrown undeclared through
                // SneakyThrows, and results is left as the empty list created above.
                if (tf == null) {
                    throw new ExTransformerNotFound(xsltName);
                }

                // The raw element is serialised with toString and fed to the transformer as a
                // character stream.
                StreamSource xmlSrc = new StreamSource(new StringReader(rawMetaData.toString()));

                StringWriter transWriter;
                transWriter = new StringWriter();
                BufferedWriter buffer = new BufferedWriter(transWriter, 4096);
                /* Supply the full target file name to the xslt: */
                tf.setParameter("targetFilename", targetFile.getName());
                tf.transform(xmlSrc, new StreamResult(buffer));
                // Without this flush, up to 4096 characters could stay inside the BufferedWriter
                // and be missing from the string read next.
                buffer.flush();
                String rootedoutput = transWriter.toString();

                MetadataParser xmlParser = TextUtil.createParser(MetadataFormatParserFactory.Format.XML);
                // The stylesheet output is parsed as one XML document. Its root is dropped and
                // only the root's children are kept, so a stylesheet can emit several result
                // elements under any root name.
                XmlElement transformedMetaDataRoot = xmlParser.parse(rootedoutput);

                if (transformedMetaDataRoot.children != null)
                {
                    for (XmlElement transformedMetaDatum : (ArrayList<XmlElement>)transformedMetaDataRoot.children){
                        results.add(transformedMetaDatum);
                    }
                }


            }
            catch (TransformerException ex)
            {
                // XSLT failures are rethrown as XmlDoc parse errors with context xslt and the
                // transformer's location string, so callers handle them like other XML parse
                // errors.
                XmlDoc.ExParseError e = new XmlDoc.ExParseError(ex.getMessage(), ex);
                e.setContext("xslt");

                e.setLocation(ex.getLocationAsString());

                throw e;
            }
        }
    }

    public List getResults() {
        return results;
    }

    public boolean getEnabled() { return enabled; }

    /**
     * True unless keepOriginal has been set.
     */
    public boolean shouldRemove() { return !keepOriginal; }

    public XmlRule(List paths, String xsltName) {
        XsltMetadataTransformer.ExecutionLocation defaultExecutionLocation = XsltMetadataTransformer.ExecutionLocation.LOCAL;

        if (paths != null) {
            addPaths(paths);
        }

        this.xsltName = xsltName;
    }

    /**
     * The first list is stored as given, not copied. Later addPaths calls therefore append to that
     * caller's list, which must support addAll.
     */
    public void addPaths(List paths){
        if (this.paths==null) {
            this.paths = paths;
        }
        else {
            this.paths.addAll(paths);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
