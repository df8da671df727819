/*
 * Maps test outcome ordinals to switch case numbers: PASS to 1, FAIL to 2, and every other outcome
 * to 0.
 */
package archive;

import arc.shell.test.TestCmd;

// Lookup table for switch statements over test outcomes.
public final class OutcomeOrdinalMap {
    /**
     * Sized by the number of outcomes so any ordinal can index it; a constant missing at run time
     * is skipped by its catch.
     */
    public static final int[] $SwitchMap$arc$shell$test$TestCmd$Outcome = new int[TestCmd.Outcome.values().length];

    static {
        try {
            $SwitchMap$arc$shell$test$TestCmd$Outcome[TestCmd.Outcome.PASS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$arc$shell$test$TestCmd$Outcome[TestCmd.Outcome.FAIL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
