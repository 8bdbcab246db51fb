/*
 * Builds seven lookup arrays, each indexed by a Status constant's ordinal, that turn SUCCESS,
 * LOADING and ERROR into 1, 2 and 3. All seven hold the same values but are separate arrays, so a
 * write to one leaves the others unchanged. They are filled once, in the static initializer, when
 * the class is first initialized.
 */
package com.zentevik.ui.dashboard.comments;

import com.zentevik.network.model.Status;

/**
 * Maps each {@link Status} to the case index used by switch statements over it.
 *
 * */

public final class StatusOrderComments {
    /**
     * Sized from Status.values().length so every constant's ordinal is a valid index. Any constant
     * not assigned below keeps the int default 0, which matches none of the numbers 1 to 3.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status = new int[Status.values().length];
    /**
     * This and the five fields below are blank finals, so Java requires the static block to assign
     * each exactly once. Dropping or repeating an assignment fails to compile.
     */
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$$$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$$$$;
    public static final int[] $SwitchMap$com$badminton360$network$model$Status$$$$$$;

    static {
        // The three constants are read into locals once and reused for every array, so all seven
        // key on the same ordinals. For example, the slot at SUCCESS.ordinal() holds 1 in each.
        Status status = Status.SUCCESS;
        $SwitchMap$com$badminton360$network$model$Status[status.ordinal()] = 1;
        Status status1 = Status.LOADING;
        $SwitchMap$com$badminton360$network$model$Status[status1.ordinal()] = 2;
        Status status2 = Status.ERROR;
        $SwitchMap$com$badminton360$network$model$Status[status2.ordinal()] = 3;
        // Each later array is allocated before its slots are written, because reading a blank
        // final before it is assigned does not compile.
        $SwitchMap$com$badminton360$network$model$Status$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$$$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$$$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$$$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$$$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$$$$[status2.ordinal()] = 3;
        $SwitchMap$com$badminton360$network$model$Status$$$$$$ = new int[Status.values().length];
        $SwitchMap$com$badminton360$network$model$Status$$$$$$[status.ordinal()] = 1;
        $SwitchMap$com$badminton360$network$model$Status$$$$$$[status1.ordinal()] = 2;
        $SwitchMap$com$badminton360$network$model$Status$$$$$$[status2.ordinal()] = 3;
    }
}
