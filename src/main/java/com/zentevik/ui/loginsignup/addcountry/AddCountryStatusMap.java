/*
 * Keeps two ordinal-indexed tables that translate a Status into a case number. Their numbering
 * differs: the first gives SUCCESS 1, LOADING 2 and ERROR 3, and the second gives LOADING 1, ERROR
 * 2 and SUCCESS 3.
 */
package com.zentevik.ui.loginsignup.addcountry;

import com.zentevik.network.model.Status;

/* Ordinal lookup tables for switches over Status. */
public final class AddCountryStatusMap {
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        // Example: SUCCESS reads 1 from the first table but 3 from this one, so case labels
        // written for one table cannot be reused with the other.
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 3;
    }
}
