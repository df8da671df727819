package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;

public interface CommandDoc
{
   void printHelp(PrintStream output)
        throws XmlDoc.ExInvalidPathSyntax,
               ExSyntaxError,
               XPath.ExInvalid;
}
