/*
 * Builds a lookup table, indexed by the ordinal of each ServiceStatus.State constant, that gives
 * the numbers one to seven to the seven named states in the order written here.
 */
package archive;

import arc.mf.client.ServiceStatus;

/**
 * Maps each ServiceStatus state to its switch case index.
 */
public final class ServiceStatusStateMap {
    /**
     * Sized from the enum when the class loads, so any state not listed below keeps the value
     * zero.
     */
    public static final int[] $SwitchMap$arc$mf$client$ServiceStatus$State =
            new int[ServiceStatus.State.values().length];

    static {
        // Each assignment is guarded on its own, so a state missing from the loaded enum leaves
        // its slot unset without stopping the rest.
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.EXECUTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.COMPLETE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.ABORT_PENDING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.ABORTED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.FAILED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$arc$mf$client$ServiceStatus$State[ServiceStatus.State.SUSPENDED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
