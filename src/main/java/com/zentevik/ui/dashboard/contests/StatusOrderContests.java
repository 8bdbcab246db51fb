/*
 * Fills three separate lookup arrays, indexed by Status ordinal, that each give SUCCESS 1, LOADING
 * 2 and ERROR 3, while any other constant stays 0. The work runs once, in the static initializer,
 * when the class is first used.
 */
package com.zentevik.ui.dashboard.contests;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderContests {
    /**
     * The length comes from Status.values(), so a constant added to Status still gets a slot,
     * holding 0 here.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        // Allocated before its slots are set, since this blank final must be assigned before it is
        // read.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$[status2.ordinal()] = 3;
    }
}
