/*
 * Fills two identical lookup arrays, indexed by Status ordinal, mapping SUCCESS to 1, LOADING to 2
 * and ERROR to 3 once, when the class initializes.
 */
package com.zentevik.ui.dashboard.news.feed;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderPrimary {
    /**
     * Holds one slot per Status constant. After the static block, the slot at ERROR.ordinal()
     * holds 3 and any constant beyond the three listed holds 0.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        // A distinct array with the same three entries, so writes to either array do not affect
        // the other.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
    }
}
