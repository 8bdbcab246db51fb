/*
 * Converts a Status into a case number through two arrays indexed by ordinal, filled once by the
 * static block. Both arrays number SUCCESS 1, ERROR 2 and LOADING 3. Any other constant reads 0.
 */
package com.zentevik.ui.dashboard.matches.following.detail;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class FollowingDetailStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        // This table is a blank final, so Java requires its single assignment here in the static
        // block before any element is written.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
    }
}
