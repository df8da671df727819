package archive;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * The shell's cache of style sheets: each URI is read and compiled once, and every load gives a
 * new transformer of it. The URI is the style sheet's system id, so its relative imports and
 * includes resolve against it.
 */
public final class XslLoader
{
   /**
    * The key is the URI exactly as given, so two spellings of one resource are compiled
    * separately. Templates are reused, but every call gets a new Transformer.
    */
   private final Map<String,Templates> templates = new HashMap<String,Templates>();

   /**
    * The lock guards the HashMap, so only one style sheet compiles at a time.
    */
   public synchronized Transformer load(String uri) throws XmlDoc.ExXslParseError
   {
      try
      {
         Templates t = templates.get(uri);
         if (t == null)
         {
            MetaInputStream in = SourceFactory.openResource(uri);
            try
            {
               t = TransformerFactory.newInstance().newTemplates(new StreamSource(in, uri));
            }
            finally
            {
               in.close();
            }
            // Only a successful compile is cached. A failure throws before this line, so the next
            // load tries again.
            templates.put(uri, t);
         }
         return t.newTransformer();
      }
      catch (TransformerException | IOException x)
      {
         // Read and compile failures are both reported as ExXslParseError.
         throw new XmlDoc.ExXslParseError(x.getMessage(), x);
      }
   }
}
