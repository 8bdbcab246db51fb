/*
 * Turns a Status into a small case number by indexing an array with the constant's ordinal, so
 * code can switch on an int. The static block fills all three tables once, when the class is
 * initialised. Callers only read them. Any Status constant other than SUCCESS, ERROR and LOADING
 * keeps the array default 0, which matches no case.
 */
package com.zentevik.ui.dashboard.feed.social;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class SocialStatusMap {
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
        // The second and third tables number LOADING 2 and ERROR 3, the reverse of the first
        // table. For ERROR, the first table yields 2 and the other two yield 3. Each table's
        // values must only be matched against its own case numbers.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$[status2.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$[status1.ordinal()] = 3;
    }
}
