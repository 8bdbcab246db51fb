package com.zentevik.utils;

import androidx.fragment.app.FragmentManager;
import com.zentevik.R;
import com.zentevik.ui.dashboard.DashboardActivity;

public class FragmentNavigatorProvider {

    private static FragmentNavigator navigator;
    private static FragmentManager manager;

    public static FragmentNavigator getNavigator(DashboardActivity context) {

        // Built from the activity passed, and again when a new dashboard has replaced that one.
        if (navigator == null || manager != context.getSupportFragmentManager()) {
            manager = context.getSupportFragmentManager();
            navigator = new FragmentNavigator(manager, R.id.container);
        }

        return navigator;
    }
}
