/*
 * Builds two arrays, indexed by Status ordinal, that turn a status into a case number for an int
 * switch. Both give SUCCESS 1, LOADING 2 and ERROR 3, and both are filled once during class
 * initialisation. Other constants stay 0.
 */
package com.zentevik.ui.dashboard.ranking.draws;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class DrawsOrderStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        // Reuses the locals from the first table, so both tables share the identical
        // constant-to-number pairing.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
    }
}
