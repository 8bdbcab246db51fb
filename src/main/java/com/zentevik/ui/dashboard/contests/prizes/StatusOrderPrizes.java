/*
 * Fills two identical lookup arrays, indexed by Status ordinal, mapping SUCCESS to 1, LOADING to 2
 * and ERROR to 3 when the class initializes. Any unlisted constant reads 0.
 */
package com.zentevik.ui.dashboard.contests.prizes;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderPrizes {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        // Ordinals are read at run time rather than written in as numbers, so reordering the
        // Status constants keeps each mapping right. SUCCESS's slot holds 1 whatever its position.
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
    }
}
