/*
 * Fills two identical lookup arrays, indexed by Status ordinal, that number LOADING 1, ERROR 2 and
 * SUCCESS 3. This differs from the tables that put SUCCESS first.
 */
package com.zentevik.ui.dashboard.following;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderLoadFirst {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        // Here 1 means LOADING, while in StatusOrderPrimary it means SUCCESS, so a number taken
        // from one table cannot be read with another table's numbering.
        Status status = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
    }
}
