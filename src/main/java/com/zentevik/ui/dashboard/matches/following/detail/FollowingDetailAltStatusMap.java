/*
 * Holds three ordinal-indexed tables that turn a Status into an int case number. The static block
 * fills them once, at class initialisation. All three use the same numbering, SUCCESS 1, ERROR 2
 * and LOADING 3. Each table is still read independently, so editing one leaves the others
 * unchanged. Constants never assigned keep the default 0.
 */
package com.zentevik.ui.dashboard.matches.following.detail;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class FollowingDetailAltStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$;

    static {
        // The constants are kept in locals so that every later table indexes by the same three
        // values. Changing which constant a local holds moves that constant's number in all three
        // tables at once.
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$[status2.ordinal()] = 3;
    }
}
