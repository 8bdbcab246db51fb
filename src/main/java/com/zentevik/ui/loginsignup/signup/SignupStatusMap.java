/*
 * Fills two arrays with the same case numbers keyed by Status ordinal, SUCCESS 1, ERROR 2, LOADING
 * 3, so a switch can branch on either.
 */
package com.zentevik.ui.loginsignup.signup;

import com.zentevik.network.model.Status;

// Case indices used when switching on Status
public final class SignupStatusMap {

    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    /**
     * Declared without a value, so the static block must assign it exactly once while the class
     * initializes.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;

    static {
        Status success = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[success.ordinal()] = 1;
        Status error = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[error.ordinal()] = 2;
        Status loading = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[loading.ordinal()] = 3;
        // Allocated only after the first array is filled; both hold one slot per Status constant,
        // and unset ones stay 0.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[success.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[error.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[loading.ordinal()] = 3;
    }
}
