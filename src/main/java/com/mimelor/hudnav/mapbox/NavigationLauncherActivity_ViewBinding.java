/*
 * Finds the launcher activity's views under a root view, stores three typed views and the search
 * layout in the activity's fields, and routes clicks on four views to the activity's handlers. The
 * one-argument constructor uses the window's decor view as that root. unbind reverses the work by
 * nulling those fields and removing the listeners, and it may run only once.
 */
package com.mimelor.hudnav.mapbox;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mimelor.hudnav.R;

public class NavigationLauncherActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; a null here means the bindings were already cleared.
     */
    private NavigationLauncherActivity target;

    /**
     * Kept only so unbind can remove each listener; only layoutSearch is also stored on the
     * activity.
     */
    private View layoutSearchView;
    private View settingView;
    private View myLocationView;
    private View launchNavigationView;

    @UiThread
    public NavigationLauncherActivity_ViewBinding(NavigationLauncherActivity activity) {
        // Searches the whole window, so every bound id must already be in the activity's content
        // when this runs.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public NavigationLauncherActivity_ViewBinding(final NavigationLauncherActivity target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of another type fails here with an exception whose message uses
        // the given description.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mapView'", MapView.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
        target.layoutLaunchNavigation = Utils.findRequiredViewAsType(source, R.id.layoutLaunchNavigation, "field 'layoutLaunchNavigation'", FrameLayout.class);

        view = Utils.findRequiredView(source, R.id.layoutSearch, "field 'layoutSearch' and method 'placeSearchClick'");
        target.layoutSearch = view;
        layoutSearchView = view;
        // The debouncing listener ignores a repeated click that arrives before the first is
        // handled, so a double tap calls placeSearchClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.placeSearchClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.settingView, "method 'onSettingClick'");
        settingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.myLocationView, "method 'onMyLocationClick'");
        myLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMyLocationClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.buttonLaunchNavigation, "method 'onLaunchNavigationClick'");
        launchNavigationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLaunchNavigationClick();
            }
        });
    }

    @Override
    @CallSuper public void unbind() {
        NavigationLauncherActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.loading = null;
        target.layoutLaunchNavigation = null;
        target.layoutSearch = null;

        // Removing listeners drops the anonymous listeners' references to the activity, so views
        // that outlive it do not keep it reachable.
        layoutSearchView.setOnClickListener(null);
        layoutSearchView = null;
        settingView.setOnClickListener(null);
        settingView = null;
        myLocationView.setOnClickListener(null);
        myLocationView = null;
        launchNavigationView.setOnClickListener(null);
        launchNavigationView = null;
    }
}
