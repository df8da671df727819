/*
 * Parses a value's text into a date, optionally in a named time zone, and wraps the result in a
 * FuzzyDateValue. Input that cannot be parsed yields null rather than an exception.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.utils.DateTime;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class DateExpressionFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new DateExpressionFactory();

    public DateExpressionFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);
        checkArgumentCount(1, 2);
    }

    @Override
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid, FunctionErrorException, MissingElementContextException, XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid, ParseException, ParserConfigurationException, SAXException {
        Object sourceObject = evaluateArgument(0);
        if (sourceObject == null) return null;
        String sourceBuffer = sourceObject.toString();

        // With only one argument the zone stays null, and that null is passed to
        // DateTime.parseInZone.
        TimeZone zone = null;
        if (getArgumentCount() > 1) {
            Object zoneObject = evaluateArgument(1);
            String zoneBuffer = zoneObject.toString();
            // TimeZone.getTimeZone falls back to GMT for an unrecognised ID, so a misspelled zone
            // parses in GMT instead of failing.
            zone = TimeZone.getTimeZone(zoneBuffer);
        }

        Date date;
        try {
            date = DateTime.parseInZone(sourceBuffer, zone);
        } catch (ParseException e) {
            // Only ParseException becomes null here; other exceptions from parsing still
            // propagate.
            return null;
        }
        if (date == null) return null;
        return new FuzzyDateValue(date);
    }
}
