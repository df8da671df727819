/*
 * Maps outcome ordinals to case numbers, PASS to 1, FAIL to 2 and all others to 0, so a switch can
 * use array lookups.
 */
package archive;

import arc.shell.test.TestCmd;

// Lookup table for switch statements over test outcomes.
final class TestOutcomeSwitchMap {
    /**
     * Outcome constants missing at run time leave their slot at 0.
     */
    static final int[] $SwitchMap$arc$shell$test$TestCmd$Outcome = new int[TestCmd.Outcome.values().length];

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
