package com.mapbox.services.android.navigation.testapp.example.ui;

import com.mimelor.hudnav.mapbox.NavigationLauncherActivity;

/**
 * The Mapbox navigation screen MainActivity opens; ButterKnife binds it through the parent's binding.
 */
public class ExampleActivity extends NavigationLauncherActivity {
}
