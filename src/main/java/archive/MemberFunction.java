package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;
import arc.function.FunctionErrorException;
import arc.function.MissingElementContextException;
import arc.function.NamedFunction;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is a function used to provide access to collection elements.  This
 * needs to be documented with an example or two.
 */
public final class MemberFunction extends NamedFunction {
    /**
     * Shared descriptor naming this function "member"; every constructor passes it to the
     * superclass.
     */
    public static final FunctionDescriptor factory =
        new MemberFunctionFactory();

    /**
     * Per-thread stack of ContextFrame objects, created on first push and removed once emptied, so
     * threads never see each other's frames.
     */
    private static ThreadLocal contextStack = new ThreadLocal();

    public MemberFunction(List args) throws InvalidNumberOfArguments {
        super(factory, args);

        // Zero arguments reads the current context value; two are collection and index. One or
        // more than two is rejected.
        if (getArgumentCount() != 0 && getArgumentCount() != 2) {
            throw new InvalidNumberOfArguments(getName(),
                (args == null) ? 0 : args.size(), 0, 2);
        }

        return;
    }

    /**
     * Pushes a fresh frame whose value starts as null; callers set the value and must pair this
     * with popContext.
     */
    public static ContextFrame pushContext() {
        Stack stack = null;

        if ((stack = (Stack)contextStack.get()) == null) {
            contextStack.set(stack = new Stack());
        }

        ContextFrame frame = new ContextFrame();
        stack.push(frame);

        return frame;
    }

    /**
     * Pops the top frame; with no stack for this thread it does nothing.
     */
    public static void popContext() {
        Stack stack = null;

        if ((stack = (Stack)contextStack.get()) == null) {
            return;
        }

        stack.pop();

        // Dropping the empty stack keeps an idle thread from holding it; the next push recreates
        // it.
        if (stack.isEmpty()) {
            contextStack.remove();
        }

        return;
    }

    @Override
    public final Object evaluate()
        throws HierarchicalId.ExNotHierarchicalId,
        XmlDocType.ExInvalid,
        FunctionErrorException, MissingElementContextException,
        XmlDoc.ExInvalidPathSyntax, XmlDoc.ExParseError,
        ExSyntaxError, XPath.ExInvalid, ParseException,
        ParserConfigurationException, SAXException {
        // if there are no arguments, then return the current value of the
        // topmost context frame
        if (getArgumentCount() == 0) {
            // With no pushed frame the zero-argument form yields null rather than failing.
            Stack stack = null;

            if ((stack = (Stack)contextStack.get()) == null) {
                return null;
            }

            if (stack.isEmpty()) {
                return null;
            }

            ContextFrame frame = (ContextFrame)stack.peek();
            return frame.value;
        }

        // get the collection value as the first argument
        Object collObj = evaluateArgument(0);

        // get the index as the second argument
        Object indexObj = evaluateArgument(1);

        // cowardly exit if either of the arguments are null
        if (collObj == null || indexObj == null) {
            return null;
        }

        // Starts negative so a non-numeric index falls through to the negative check and yields
        // null.
        int index = -1;

        if (indexObj instanceof Number) {
            // Fractional indexes truncate toward zero, so 1.9 selects element 1.
            index = ((Number)indexObj).intValue();
        }

        // explicitly disallow negative indexes
        if (index < 0) {
            return null;
        }

        if (collObj instanceof Collection) {
            if (collObj instanceof List) {
                List list = (List)collObj;

                if (index >= list.size()) {
                    return null;
                } else {
                    return list.get(index);
                }
            } else {
                // Non-list collections are walked in iterator order until the index is reached.
                Collection coll = (Collection)collObj;
                int i = 0;

                Iterator it = coll.iterator();

                while (it.hasNext()) {
                    Object elem = it.next();

                    if (index == i) {
                        return elem;
                    }

                    // Stops early once past the index; a collection shorter than index plus one
                    // ends the loop and returns null.
                    if (++i > index) {
                        return null;
                    }
                }
            }
        }

        // we won't throw this as an error, so we just return null
        return null;
    }
}
