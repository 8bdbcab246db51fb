package com.zentevik.ui.dashboard.contests.pager;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderPager {
    /**
     * Sized from values(); SUCCESS=1, LOADING=2, ERROR=3, and any other constant reads 0.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 3;
    }
}
