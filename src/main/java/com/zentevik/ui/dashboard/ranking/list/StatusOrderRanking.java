/*
 * Fills two lookup arrays, indexed by Status ordinal, that differ. The first sets only SUCCESS to
 * 1, while the second numbers SUCCESS 1, LOADING 2 and ERROR 3.
 */
package com.zentevik.ui.dashboard.ranking.list;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderRanking {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        // In the first array LOADING and ERROR keep the default 0, so only this second array tells
        // them apart.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[Status.ERROR.ordinal()] = 3;
    }
}
