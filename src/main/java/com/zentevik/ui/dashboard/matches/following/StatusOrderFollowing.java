package com.zentevik.ui.dashboard.matches.following;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderFollowing {
    /**
     * ERROR comes before LOADING in this numbering; constants not set below read 0.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 3;
    }
}
