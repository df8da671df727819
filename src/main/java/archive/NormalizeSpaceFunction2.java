/*
 * Implements normalize-space over either its single argument or, with no arguments, the context
 * item's string value. evaluate checks the zero-argument form first and throws XPDY0002 when no
 * context item is passed. evaluateItem and evaluateAsBoolean instead report FONC0001 and return
 * null or false. preEvaluate computes one-argument calls early and leaves zero-argument calls
 * until run time.
 */
package archive;

import net.sf.saxon.trans.XPathException;

/**
 * Implement the fn:normalize-space() function, supporting the zero-argument form
 */
public class NormalizeSpaceFunction2 extends ArgumentsExpression {
    @Override
    public final int getDependencyFlags() {
        int flags = super.getDependencyFlags();
        // Only the zero-argument form adds the flag value 2 to the inherited dependencies; calls
        // with an argument keep the superclass flags unchanged.
        if (this.arguments.length == 0) {
            flags = flags | 2;
        }
        return flags;
    }

    @Override
    public final FileNode evaluate(StaticContext staticContext, ContextItem contextItem) {
        // This check runs before delegating, so a missing context item fails here with XPDY0002
        // instead of reaching the superclass. The one-argument form never takes this path, even
        // when contextItem is null.
        if (this.arguments.length == 0 && contextItem == null) {
            XPathException e = new XPathException("The context item for normalize-space() is undefined");
            e.setErrorCode("XPDY0002");
            e.b(true);
            e.setLocator(this);
            throw sneakyThrow(e);
        }
        return super.evaluate(staticContext, contextItem);
    }

    @Override
    public final FileNode preEvaluate(StaticContext staticContext) {
        // the zero-argument form depends on the context item and cannot be computed early
        if (this.arguments.length == 0) {
            return this;
        }
        // With an argument, the result is computed now from the environment's XPath context and
        // wrapped as a constant expression.
        return DocumentExpression.wrap((NumberParser) evaluateItem(staticContext.environment.getXPathContext()));
    }

    @Override
    public final Item evaluateItem(XPathContext xPathContext) {
        if (this.arguments.length == 0) {
            Item contextItem = xPathContext.getContextItem();
            if (contextItem == null) {
                // The error is reported and null is returned instead of throwing, so callers must
                // accept a null result from the zero-argument form.
                reportError("Context item for normalize-space() is undefined", "FONC0001", xPathContext);
                return null;
            }
            return StringValue.of(StringUtils.normalizeSpace(contextItem.getStringValue()));
        }
        ValueItem valueItem = (ValueItem) this.arguments[0].evaluateItem(xPathContext);
        if (valueItem == null) {
            // An absent argument value yields the empty string, not null.
            return StringValue.EMPTY;
        }
        return StringValue.of(StringUtils.normalizeSpace(valueItem.getStringValue()));
    }

    @Override
    public final boolean evaluateAsBoolean(XPathContext xPathContext) {
        CharSequence stringValue;
        if (this.arguments.length == 0) {
            Item contextItem = xPathContext.getContextItem();
            if (contextItem == null) {
                reportError("Context item for normalize-space() is undefined", "FONC0001", xPathContext);
                return false;
            }
            stringValue = contextItem.getStringValue();
        } else {
            ValueItem valueItem = (ValueItem) this.arguments[0].evaluateItem(xPathContext);
            if (valueItem == null) {
                // An absent argument value gives false directly, without building a string.
                return false;
            }
            stringValue = valueItem.getStringValue();
        }
        // The result is true only when the normalized text is non-empty.
        if (!StringUtils.isEmpty(StringUtils.normalizeSpace(stringValue))) {
            return true;
        }
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable propagates unchanged; callers
        // write "throw sneakyThrow(e)" so the compiler treats the statement as ending there.
        throw (T) thrown;
    }
}
