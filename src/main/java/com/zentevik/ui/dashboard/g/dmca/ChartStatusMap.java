/*
 * Gives each Status constant a case number through its ordinal slot: SUCCESS 1, LOADING 2, ERROR
 * 3. The numbers are set once in the static block, and any other constant reads as 0.
 */
package com.zentevik.ui.dashboard.g.dmca;

import com.zentevik.network.model.Status;

/* Ordinal lookup table for switches over Status. */
public final class ChartStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 3;
    }
}
