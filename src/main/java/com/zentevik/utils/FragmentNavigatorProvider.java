package com.zentevik.utils;

import com.zentevik.R;
import com.zentevik.ui.dashboard.DashboardActivity;

public class FragmentNavigatorProvider {

    private static FragmentNavigator navigator;

    public static FragmentNavigator getNavigator(DashboardActivity context) {

        // Built once from the first activity passed; later calls ignore their argument and reuse
        // it.
        if (navigator == null) {
            navigator = new FragmentNavigator(context.getSupportFragmentManager(), R.id.container);
        }

        return navigator;
    }
}
