/*
 * Pulls metadata out of a text such as a file name. The text is matched against a regular
 * expression, and a template is filled with the captured groups. The expanded template is then
 * parsed in the configured format into elements. Callers use matches to test a name and
 * parseMetadata to produce the element list; the required and lenient flags are only stored and
 * exposed here. A template placeholder looks like {n}, optionally followed by :upper, :lower or
 * :date(pattern) to transform group n.
 */
package archive;

import arc.file.matching.metadata.MetadataFormatParserFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MetadataExtractor {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

    private MetadataFormatParserFactory.Format format;
    private String regex;
    private Pattern pattern = null;
    private String template;
    private boolean required;
    private boolean lenient;

    public MetadataExtractor(String regex, String template, MetadataFormatParserFactory.Format format, boolean caseSensitive, boolean required, boolean lenient) {
        this.regex = regex;
        this.template = template;
        this.format = format;
        this.required = required;
        this.lenient = lenient;

        // Case sensitivity is fixed when the pattern is compiled; the regex string itself is only
        // kept as a field.
        if (caseSensitive) {
            pattern = Pattern.compile(regex);
        }
        else {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Requires the whole name to match. expandTemplate instead uses find, so there a match
     * anywhere in the content counts.
     */
    public final boolean matches(String name) {
        return pattern.matcher(name).matches();
    }

    public final boolean getRequired() { return required; }
    public final boolean getLenient() { return lenient; }

    public final List parseMetadata(String content) {
        // The expanded template is wrapped in one synthetic root element so several top-level
        // elements parse as one document. The root's children are returned, or null when nothing
        // parsed or the root has no children.
        String wrapper = "<zxyabc>%s</zxyabc>";

        String expandedContent = expandTemplate(content, pattern, template);

        wrapper = String.format(wrapper, expandedContent);

        XmlElement contentParsed = TextUtil.createParser(format).parse(wrapper);

        if (contentParsed != null && contentParsed.hasChildren()) {
            return contentParsed.children;
        }

        return null;
    }

    public static String expandTemplate(String content, Pattern mappingExtractor, String template)
    {
        Matcher g1 = mappingExtractor.matcher(content);
        // Only the first match is used. If the pattern does not match at all, the template comes
        // back unchanged with its placeholders intact.
        if (g1.find())
        {
            // Group 0 is the whole match, so {0} takes the entire matched text. An unmatched
            // optional group becomes an empty string, and every value is trimmed.
            for (int i = 0; i <= g1.groupCount(); i++)
            {
                String s = g1.group(i);
                s = s == null ? "" : s.trim();
                // Builds a case-insensitive matcher for placeholder i in the forms {i}, {i:upper},
                // {i:lower} and {i:date(fmt)}. For example, with i = 2, group 2 equal to ab and
                // template x-{2:upper}, the placeholder becomes AB and the result is x-AB.
                String regex = String.format("\\{%s(\\:(upper|lower|date\\(([ a-zA-Z_\\.-/\\\\].+?)\\)))?\\}", i);
                Pattern transformExtractor = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher g2 = transformExtractor.matcher(template);
                while (g2.find())
                {
                    // Group 2 holds the transform name and group 3 the date pattern. Both are null
                    // for a plain {i}, which applyTransform then leaves untransformed.
                    if (g2.groupCount() == 3)
                    {

                        // String.replace swaps every occurrence of this exact placeholder text, so
                        // repeated placeholders are all filled on the first hit.
                        template = template.replace(g2.group(0), applyTransform(s, g2.group(2), g2.group(3)));
                    }
                }
            }
        }

        return template;
    }

    /**
     * Returns s unchanged when there is no transform, an unrecognised transform, a date transform
     * without a pattern, or a date that fails to parse.
     */
    private static String applyTransform(String s, String transformType, String datePattern)
    {
        if (transformType != null)
        {
            if (transformType.equalsIgnoreCase("upper"))
            {
                return s.toUpperCase();
            }
            else if (transformType.equalsIgnoreCase("lower"))
            {
                return s.toLowerCase();
            }
            else if (transformType.toLowerCase().startsWith("date("))
            {
                if (datePattern != null)
                {
                    try
                    {
                        SimpleDateFormat dateParser = new SimpleDateFormat(datePattern);
                        // Parses the group with the placeholder's own pattern and reformats the
                        // result with dateTimeFormat, so a date-only input gains a 00:00:00 time.
                        // Any exception falls through to returning s.
                        Date d = dateParser.parse(s);

                        return dateTimeFormat.format(d);

                    } catch (Throwable t)
                    {

                    }
                }
            }
        }

        /* no transform applied. */
        return s;
    }
}
