/*
 * Holds one array that gives a case number for each Status ordinal: SUCCESS 1, LOADING 2, ERROR 3.
 * Values are written once at class initialisation, and other constants keep 0.
 */
package com.zentevik.ui.dashboard.report;

import com.zentevik.network.model.Status;

/* Ordinal lookup table for switches over Status. */
public final class StatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 3;
    }
}
