/*
 * Checks the xslt command of the script app by writing a Tcl script to the test's temporary folder
 * and running it in a child JVM that logs on to the class's DataServer over TCPIP. Stylesheets and
 * documents are written to files beside the script and passed as file: URIs; each test then checks
 * the child's exit code and output.
 */
package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The shell's xslt command in a script: java arc.mf.aterm.AppSelector --app script f.tcl, run in a
 * child JVM against the stand-in server.
 */
class XsltScriptTest extends StandInServerTest {

    private ChildJvm script(String text) throws Exception {
        Files.writeString(dir.resolve("f.tcl"), text);
        return ChildJvm.run(dir, settings("TCPIP", USER), "--app", "script", "f.tcl");
    }

    private String uri(String name, String content) throws Exception {
        // writeString returns the path it wrote, so the URI is file: followed by the absolute
        // path.
        return "file:" + Files.writeString(dir.resolve(name), content).toAbsolutePath();
    }

    @Test
    void transformsTextAndFileDocumentsWithSaxon() throws Exception {
        // for-return, string-join and upper-case are XSLT 2.0: only Saxon runs this stylesheet.
        String v2 = uri("v2.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output method='text'/><xsl:template match='/'>"
                + "<xsl:value-of select=\"string-join(for $b in //b return upper-case($b), '|')\"/>"
                + "</xsl:template></xsl:stylesheet>");
        // A 1.0 stylesheet that counts the b children of /a; with the XML declaration left out,
        // its output is just the n element.
        String v1 = uri("v1.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:output omit-xml-declaration='yes'/><xsl:template match='/a'>"
                + "<n><xsl:value-of select='count(b)'/></n></xsl:template></xsl:stylesheet>");
        String doc = uri("doc.xml", "<a><b>p</b><b>q</b><b>r</b></a>");

        // The first puts transforms an inline document held in Tcl braces, two b elements giving
        // X|Y; the second transforms the three-element file with the 2.0 stylesheet; the third
        // transforms the same file with the 1.0 one, giving <n>3</n>.
        ChildJvm r = script("puts \"1:[xslt {<a><b>x</b><b>y</b></a>} " + v2 + "]\"\n"
                + "puts \"2:[xslt " + doc + " " + v2 + "]\"\n"
                + "puts \"3:[xslt " + doc + " " + v1 + "]\"\n");

        assertEquals(0, r.exit, r.out + r.err);
        // Trimming and dropping carriage returns makes the comparison independent of the
        // platform's line endings.
        assertEquals("1:X|Y\n2:P|Q|R\n3:<n>3</n>", r.out.trim().replace("\r", ""));
    }

    @Test
    void aStylesheetThatDoesNotCompileIsTheCommandsParseError() throws Exception {
        // count(( is an unfinished expression, so the stylesheet cannot compile.
        String bad = uri("bad.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                + "<xsl:template match='/'><xsl:value-of select='count(('/></xsl:template></xsl:stylesheet>");

        ChildJvm r = script("xslt {<a/>} " + bad + "\nputs after\n");

        // A failing xslt must end the script with a nonzero exit, and the puts after it must never
        // print.
        assertNotEquals(0, r.exit, r.out + r.err);
        String all = r.out + r.err;
        assertTrue(all.contains("xslt: XML parse error: Failed to compile stylesheet. 1 error detected. in document: " + bad), all);
        assertFalse(r.out.contains("after"), all);
    }
}
