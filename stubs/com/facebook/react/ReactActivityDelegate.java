// Stand-in for the React Native engine, which can't run here: only the members the activities use.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private Bundle startedLaunchOptions;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected @Nullable Bundle getLaunchOptions() {
        return null;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    /** Where the engine would run the JavaScript component: logs it and keeps its launch options. */
    public void loadApp(String appKey) {
        // Rereads the options on each call, whereas React Native's loadApp throws once an app is
        // already running.
        startedLaunchOptions = getLaunchOptions();
        Log.i("ReactNative", activity.getClass().getSimpleName() + " starts " + appKey + " with "
                + startedLaunchOptions);
    }

    public @Nullable Bundle getStartedLaunchOptions() {
        return startedLaunchOptions;
    }
}
