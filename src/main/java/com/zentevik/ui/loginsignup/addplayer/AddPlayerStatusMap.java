/*
 * Turns a Status into a case number through three arrays indexed by ordinal, all filled once in
 * the static block. The first gives SUCCESS 1, ERROR 2 and LOADING 3. The second and third reverse
 * that order, with LOADING 1, ERROR 2 and SUCCESS 3. Constants not named keep 0.
 */
package com.zentevik.ui.loginsignup.addplayer;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class AddPlayerStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        // The locals are indexed in reverse order here. LOADING now maps to 1 and SUCCESS to 3,
        // while ERROR stays 2 in every table.
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$[status2.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$[status.ordinal()] = 3;
    }
}
