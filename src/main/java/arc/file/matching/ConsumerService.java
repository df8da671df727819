package arc.file.matching;

import java.util.List;
import archive.XmlElement;
import arc.xml.XmlDoc;

public final class ConsumerService {

    public String name;
    public String path;
    public List additions;


    /**
     * Consumer service constructor
     *
     * @param name      name of consumer service
     * @param path      path to consumer service
     * @param additions list of additions to be made to the metadata
     */
    public ConsumerService(String name, String path, List additions) {
        this.name = name;
        this.path = path;
        this.additions = additions;
    }

    public static final class Addition {
        /**
         * Where a value goes in the target element: as a child element, as its value, or parsed as XML.
         */
        public enum As { ELEMENT, VALUE, XML }

        public String variableName;
        private String targetVar;
        private String alias;
        private ConsumerService.Addition.As mode;


        public Addition(String variableName, String targetVar, String alias, ConsumerService.Addition.As mode) {
            this.variableName = variableName;
            this.targetVar = targetVar;
            this.alias = alias;
            this.mode = mode;
        }


        /**
         * A null value or a missing target element does nothing; checked failures are rethrown without
         * being declared.
         */
        public final void applyValue(XmlElement metadataElement, String name, String value) {
            try {
                if (value == null)
                    return;

                // A non-null alias replaces the given name.
                if (alias != null)
                    name = alias;

                // select where the content should go in the target
                XmlElement targetElement;
                // The target is looked up with false as the second argument; when nothing is found the
                // value is dropped.
                if ((targetElement = metadataElement.selectElement(targetVar, false)) == null)
                    return;

                switch (mode) {
                    case ELEMENT:
                        // append to element
                        targetElement.appendChild(new XmlElement(name, value));
                        break;
                    case VALUE:
                        // place as element value
                        targetElement.setValue(value);
                        break;
                    case XML:
                        // build and append the new xml element
                        XmlElement newElement;
                        try {
                            XmlDoc xmlDoc = new XmlDoc();
                            // In XML mode the value is parsed as a document and only the root's
                            // children are appended, not the root itself.
                            xmlDoc.parse(value);
                            newElement = xmlDoc.root();
                        } catch (Throwable te) {
                            throw new Exception("FCP: failed to parse XML for variable: " + name + ": " + te.getMessage(), te);
                        }

                        targetElement.appendChildren(newElement.children);
                        break;
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }


        /**
         * Works the same as applyValue, but for an element value.
         *
         * @throws XmlDoc.ExInvalidPathSyntax
         */
        public final void applyElement(XmlElement metadataElement, String name, XmlElement value) throws XmlDoc.ExInvalidPathSyntax {
            // Element form of applyValue: the same null and target rules apply, but XML mode is
            // ignored.
            if (value == null)
                return;

            if (alias != null)
                name = alias;

            // select where the content should go in the target
            XmlElement targetElement;
            if ((targetElement = metadataElement.selectElement(targetVar, false)) == null)
                return;

            switch (mode) {
                case ELEMENT:
                    // append to element
                    value = value.copy();
                    value.setLocalName(name);
                    targetElement.appendChild(value);
                    break;
                case VALUE:
                    // place as element value
                    targetElement.setValue(value.toString());
                    break;
                case XML:
                    // *** IGNORED for elements ***
                    break;
            }
        }


        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
