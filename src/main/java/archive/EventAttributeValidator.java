/*
 * Reads the element's event attribute and, ignoring case, checks it against click, entry and exit;
 * when the attribute is missing, no check is made.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public class EventAttributeValidator {

    public EventAttributeValidator(XmlElement element)
            throws ExSyntaxError, XPath.ExInvalid {

        String event = element.selectText("@event");
        if (event != null) {
            // Matching ignores case, so Click and EXIT both take a valid branch.
            if (event.equalsIgnoreCase("click")) {
                // Valid
            } else if (event.equalsIgnoreCase("entry")) {
                // Valid
            } else if (event.equalsIgnoreCase("exit")) {
                // Valid
            } else {
                
                //
                // Invalid
                //
            }
        }
    }
}
