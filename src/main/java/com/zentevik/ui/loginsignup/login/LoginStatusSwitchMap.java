/*
 * Numbers each Status constant for a switch through its ordinal: SUCCESS 1, ERROR 2, LOADING 3.
 */
package com.zentevik.ui.loginsignup.login;

import com.zentevik.network.model.Status;

// Case indices used when switching on Status
public final class LoginStatusSwitchMap {

    /**
     * One slot per Status ordinal; a constant not set below keeps 0 and matches no case.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 3;
    }
}
