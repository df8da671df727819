/*
 * Measures the distance between the string forms of two arguments using a StringMetric from
 * MetricRegistry. A third argument, when present, names the metric; otherwise the default metric
 * is used. The metric is resolved before either string is evaluated. A null string short-circuits
 * to Integer.MAX_VALUE. stringArg is the shared helper that evaluates an argument and converts it
 * with toString.
 */
package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import lombok.SneakyThrows;

/**
 * Function which determines the string distance between 2 strings.
 * An optional third argument names the metric to use; otherwise the default
 * metric is used. If either string is null, Integer.MAX_VALUE is returned.
 */
public final class StringDistanceFunction extends NamedFunction
{
    public StringDistanceFunction(List args) throws NamedFunction.InvalidNumberOfArguments
    {
        super(factory, args);
        checkArgumentCount(2, 3);
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions raised in the body propagate without being
     * wrapped.
     */
    @SneakyThrows
    public Object evaluate() throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException, 
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError, ExSyntaxError, XPath.ExInvalid,
        ParseException, ParserConfigurationException, SAXException
    {
        StringMetric comparator;
        // The metric name comes from stringArg(2), so a null third value is passed to getMetric as
        // null.
        if (getArgumentCount() == 3) comparator = MetricRegistry.getMetric(stringArg(2));
        else comparator = MetricRegistry.getDefaultMetric();
        String o1 = stringArg(0);
        // The second argument is not evaluated when the first is null.
        if (o1 == null) return Integer.MAX_VALUE;
        String o2 = stringArg(1);
        if (o2 == null) return Integer.MAX_VALUE;
        return comparator.distance(o1, o2);
    }

    private String stringArg(int which) throws HierarchicalId.ExNotHierarchicalId,
                                               XmlDocType.ExInvalid,
                                               FunctionErrorException,
                                               MissingElementContextException, 
                                               XmlDoc.ExInvalidPathSyntax,
                                               XmlDoc.ExParseError,
                                               ExSyntaxError, XPath.ExInvalid,
                                               ParseException, 
                                               ParserConfigurationException,
                                               SAXException
    {
        Object obj = evaluateArgument(which);
        // Null is kept as null rather than becoming the text "null", which lets evaluate detect a
        // missing string.
        if (obj == null) return null;
        return obj.toString();
    }

    static {
        // MetricRegistry.describeMetrics is called during class initialization, so the registry is
        // used as soon as this class is first loaded.
        StringBuilder buf = new StringBuilder("Computes the distance between 2 strings. An optional third argument specifies the algorithm. ");
        buf.append(MetricRegistry.describeMetrics());
    }

    public static final FunctionDescriptor factory = new StringDistanceFunctionFactory();
}
