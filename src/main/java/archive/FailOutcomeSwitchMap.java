package archive;

import arc.shell.test.TestCmd;

// Lookup table for switch statements that only handle the failed outcome.
final class FailOutcomeSwitchMap {
    /**
     * Only FAIL maps to a case; every other outcome stays 0 and takes the default branch.
     */
    static final int[] $SwitchMap$arc$shell$test$TestCmd$Outcome = new int[TestCmd.Outcome.values().length];

    static {
        try {
            // The catch keeps class loading working if FAIL is absent at run time.
            $SwitchMap$arc$shell$test$TestCmd$Outcome[TestCmd.Outcome.FAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}
