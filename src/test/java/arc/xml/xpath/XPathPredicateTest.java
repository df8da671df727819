/*
 * Parses one small document per test instance and checks which elements path predicates select,
 * reading the v texts of the matches joined by commas. The three a elements differ in id (1, 2,
 * 03), in whether they have k, and in n (3, 3.0, x), so numeric and text comparisons select
 * different sets.
 */
package arc.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import arc.xml.XmlDoc;
import archive.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Path predicates, read through XmlElement's select methods.
 */
class XPathPredicateTest {

    private final XmlElement root;

    XPathPredicateTest() throws Exception {
        root = new XmlDoc().parse("<r>"
                + "<a id='1' k='x'><n>3</n><v>one</v></a>"
                + "<a id='2'><n>3.0</n><v>two</v></a>"
                + "<a id='03' k='y'><n>x</n><v>three</v></a>"
                + "<b id='1'><v>bee</v></b>"
                + "</r>");
    }

    /**
     * An empty string stands both for no match and for a null list from selectNodes.
     */
    private String values(String path) throws Throwable {
        List out = new ArrayList();
        List nodes = root.selectNodes(path);
        if (nodes != null) {
            for (Object node : nodes) {
                out.add(((XmlElement) node).getText());
            }
        }
        return String.join(",", out);
    }

    @Test
    void attributeAndChildComparisonsAreNumericForNumbersAndTextForLiterals() throws Throwable {
        assertEquals("one", values("a[@id='1']/v"));
        // A number compares numerically, so 03 matches 3, while the text '3' in the next line does
        // not match 03.
        assertEquals("three", values("a[@id=3]/v"));
        assertEquals("", values("a[@id='3']/v"));
        assertEquals("two,three", values("a[@id!=1]/v"));
        // 3 and 3.0 both equal the number 3 and x drops out, while the literal '3' on the next
        // line matches only the exact text.
        assertEquals("one,two", values("a[n=3]/v"));
        assertEquals("one", values("a[n='3']/v"));
        assertEquals("one,three", values("a[@k]/v"));
        assertEquals("three", root.selectText("a[n='x']/v"));
    }

    @Test
    void andOrNotAndWildcards() throws Throwable {
        assertEquals("one", values("a[@k and n=3]/v"));
        assertEquals("one,two", values("a[@id=1 or @id=2]/v"));
        assertEquals("two", values("a[not(@k)]/v"));
        // The wildcard step takes b as well as a, in document order.
        assertEquals("one,bee", values("*[@id=1]/v"));
        assertEquals("three", values("*[@*='y']/v"));
        assertEquals("two", values("a[*='two']/v"));
    }

    @Test
    void badPredicatesAreSyntaxErrors() {
        assertThrows(ExSyntaxError.class, () -> root.selectNodes("a[@id='1'"));
        assertThrows(ExSyntaxError.class, () -> root.selectNodes("a/@id[@k]"));
        // The test expects > to be rejected as a syntax error, just like a predicate on an
        // attribute step.
        assertThrows(ExSyntaxError.class, () -> root.selectText("a[@id>1]"));
    }
}
