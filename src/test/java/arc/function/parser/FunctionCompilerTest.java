/*
 * Compiles expression text against the registry's function lookup and evaluates it over one fixed
 * asset element held in a per-thread context. The tests then check the results and the wording of
 * syntax errors.
 */
package arc.function.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.function.ExSyntaxError;
import arc.xml.XmlDoc;
import archive.EvaluationContext;
import archive.Expression;
import archive.FunctionRegistry;

import org.junit.jupiter.api.Test;

/**
 * The expression language, compiled and evaluated over an element as FunctionRule and
 * ObjectRefCompiler do.
 */
class FunctionCompilerTest {

    /**
     * Compilation runs before the context is set, so a syntax error throws with no context left
     * behind.
     */
    private static Object evaluate(String text) throws Throwable {
        Expression expression = FunctionCompiler.compile(text, FunctionRegistry.getLookup());
        // The context element is an asset with id 12, name Photo and size 2048, which xvalue
        // reads.
        EvaluationContext.contextHolder.set(new EvaluationContext(
                new XmlDoc().parse("<asset id='12'><name>Photo</name><size>2048</size></asset>")));
        try {
            return expression.evaluate();
        } finally {
            // Runs in finally so the per-thread context is cleared even when evaluation throws.
            EvaluationContext.clear();
        }
    }

    @Test
    void functionsOperatorsAndChainsEvaluateOverTheContextElement() throws Throwable {
        assertEquals("Photo-12", evaluate("string.format('%s-%s', xvalue('name'), xvalue(\"@id\"))"));
        assertEquals("big", evaluate("if((xvalue('size') > 1000) && !false, 'big', 'small')"));
        // The substring from index 1 to 3 of "Photo" is "ho", which uppercases to "HO".
        assertEquals("HO", evaluate("xvalue('name')->substring(1, 3)->uppercase()"));
        // Multiplication binds first, 2 * 3 = 6 + 1 = 7, and integer results come back as Long.
        assertEquals(7L, evaluate("1 + 2 * 3"));
        // Left-associative, (10 - 3) - 2 = 5, not 10 - (3 - 2) = 9.
        assertEquals(5L, evaluate("10 - 3 - 2"));
        // A doubled quote inside a single-quoted literal stands for one quote, giving it's.
        assertEquals(Boolean.TRUE, evaluate("ends-with('it''s', 's')"));
    }

    @Test
    void syntaxErrorsAndWrongArgumentCountsAreReportedAsSyntaxErrors() {
        ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> evaluate("if(true, 1"));
        assertTrue(e.getMessage().contains("Found EOF"), e.getMessage());
        // A character no token matches becomes the catch-all UNEXPECTED_CHAR kind.
        e = assertThrows(ExSyntaxError.class, () -> evaluate("a # b"));
        assertTrue(e.getMessage().contains("UNEXPECTED_CHAR: #"), e.getMessage());
        e = assertThrows(ExSyntaxError.class, () -> evaluate("uppercase('a', 'b')"));
        assertTrue(e.getMessage().contains("Function uppercase takes 1 argument(s), 2 given"), e.getMessage());
        // The message reports substring's accepted range of 2 to 3 arguments.
        e = assertThrows(ExSyntaxError.class, () -> evaluate("substring()"));
        assertTrue(e.getMessage().contains("takes 2..3 argument(s), 0 given"), e.getMessage());
    }
}
