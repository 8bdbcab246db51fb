package com.zentevik.ui.dashboard.matches.allmatches;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderAllMatches {
    /**
     * The order is SUCCESS=1, ERROR=2, LOADING=3, and any Status constant not set here reads 0.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 3;
    }
}
