/*
 * Gathers one or more arguments into a single value by returning the list that the inherited
 * mapArguments builds from them, so collection(a, b) yields one list.
 */
package archive;

import arc.function.NamedFunction;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.List;

public final class CollectionFunction extends NamedFunction {

    public static final FunctionDescriptor FACTORY = new CollectionFactory();

    public CollectionFunction(List arguments) throws InvalidNumberOfArguments {
        super(FACTORY, arguments);

        checkArgumentCount(1, Integer.MAX_VALUE);
    }

    @Override
    public Object evaluate() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        return mapArguments();
    }
}
