/*
 * Creates one static Placeholder when the class loads and defines seven checked Throwable types
 * for XML parse failures: empty document, bad attribute, character, element or whitespace, missing
 * terminator and unterminated element.
 */
package arc.nxml;

import archive.Placeholder;

public final class XmlUTF8Reader
{
        private static final Placeholder PLACEHOLDER;
        static {
                PLACEHOLDER = new Placeholder();
        }

    public static class ExEmptyDocument extends Throwable
    {
            public ExEmptyDocument() {
                    super("XML parsing error: document empty");
            }
    }

    /**
     * From here on the error types carry no message, so Throwable.getMessage returns null and a
     * handler can tell them apart only by class.
     */
    public static class ExInvalidAttribute extends Throwable
    {
            public ExInvalidAttribute() {
                    super();
            }
    }

    public static class ExInvalidCharacter extends Throwable
    {
            public ExInvalidCharacter() {
                    super();
            }
    }

    public static class ExInvalidElement extends Throwable
    {
            public ExInvalidElement() {
                    super();
            }
    }

    public static class ExInvalidWhitespace extends Throwable
    {
            public ExInvalidWhitespace() {
                    super();
            }
    }

    public static class ExMissingTerminator extends Throwable
    {
            public ExMissingTerminator() {
                    super();
            }
    }

    public static class ExUnterminatedElement extends Throwable
    {
            public ExUnterminatedElement() {
                    super();
            }
    }
}
