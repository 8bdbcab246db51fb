/*
 * Provides four tables, each indexed by a Status ordinal, that yield an int case number so
 * separate switches can branch on it. The static block allocates and fills them in order, once,
 * when the class is initialised. Every table uses the same numbering, SUCCESS 1, ERROR 2 and
 * LOADING 3. Any constant not listed reads the default 0, so its switch takes no numbered case.
 */
package com.zentevik.ui.dashboard.settings.editProfile;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class EditProfileStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$;
    /**
     * Like the other tables except the first, this one is a blank final and gets its only
     * assignment inside the static block.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$$;

    static {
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
        // Every table is sized from Status.values().length, so each stays large enough if
        // constants are added. New constants read 0 until they are given a number here.
        $SwitchMap$com$badminton360$network$model$Status$$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$$[status2.ordinal()] = 3;
    }
}
