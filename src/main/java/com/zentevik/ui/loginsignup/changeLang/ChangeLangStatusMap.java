/*
 * Numbers each Status constant for a switch through its ordinal: LOADING 1, ERROR 2, SUCCESS 3.
 */
package com.zentevik.ui.loginsignup.changeLang;

import com.zentevik.network.model.Status;

// Case indices used when switching on Status
public final class ChangeLangStatusMap {

    /**
     * Sized to every Status ordinal; any constant not set below stays 0 and so matches no case.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$com$badminton360$network$model$Status[Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status[Status.ERROR.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status[Status.SUCCESS.ordinal()] = 3;
    }
}
