/*
 * Runs the React Native screen, hands JavaScript the build settings, device details and any
 * notification extras as launch options, and asks for permissions on start. One process-wide
 * uncaught-exception handler decides whether to ignore or exit. Permission requests form a loop:
 * checkPerms opens the overlay settings page or requests runtime permissions, and both result
 * callbacks call checkPerms again. Both the loop and the launch options read the perms array and
 * the activity's current intent.
 */
package com.Calnolia.activity.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.soloader.SoLoader;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends ReactActivity {
    /**
     * Intent extra keys set when a notification opens the activity; their values are copied into
     * the launch options.
     */
    public static final String PARAM_NOTIFICATION_ACTION = "notificationAction";
    public static final String ACTION_CHAT = "actionChat";
    public static final String PARAM_ID_CONVERSATION = "idConversation";
    public static final String MULTIAPP = "multiApp";
    /**
     * The two request codes must differ, since the overlay result and the runtime-permission
     * result each re-enter checkPerms through separate callbacks.
     */
    public static final int PERMISSION_REQ_CODE = 1234;
    public static final int OVERLAY_PERMISSION_REQ_CODE=1235;

    /**
     * Keys of the launch-options bundle that reach JavaScript as initial props.
     */
    private static final String PARAM_BUILD = "build";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_STAGE = "stage";
    private static final String PARAM_STRIPE = "stripe";
    private static final String PARAM_TENANT = "tenant";
    private static final String PARAM_DEVICE = "deviceName";
    private static final String PARAM_SYSTEM = "systemVersion";
    private static final String PARAM_PROJECT = "project";
    private static final String PARAM_APPNAME = "appname";

    /**
     * The whole array is requested at once whenever any single entry is denied.
     */
    String[]  perms = {"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.INTERNET",
            "android.permission.RECEIVE_BOOT_COMPLETED","android.permission.VIBRATE","android.permission.CAMERA"};
    DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript bundle registers its root component under, or nothing
        // renders.
        return "Calnolia";
    }

    /**
     * Passes the build settings and any notification extras to JavaScript as launch options.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            @Nullable
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                // VERSION_CODE is an int, so it is turned into text; with the current build
                // settings JavaScript receives "50".
                initialProps.putString(PARAM_BUILD,String.valueOf(BuildConfig.VERSION_CODE));
                initialProps.putString(PARAM_VERSION,BuildConfig.VERSION_NAME);
                initialProps.putString(PARAM_STAGE, BuildConfig.stage);
                initialProps.putString(PARAM_PROJECT, BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);
                initialProps.putString(PARAM_STRIPE,BuildConfig.stripe);
                // Model and OS release come from the running device, not from build settings.
                initialProps.putString(PARAM_DEVICE, Build.MODEL);
                initialProps.putString(PARAM_SYSTEM, Build.VERSION.RELEASE);
                initialProps.putStringArray(PARAM_TENANT,BuildConfig.tenant);

                // The intent may be the one stored by onNewIntent, and it or its extras can be
                // null when a launch carries none, so both are checked.
                Intent intent = getIntent();
                Bundle extras = null;
                if  (intent != null)
                    extras = intent.getExtras();
                // Fields are copied only when the action key is present; a missing conversation id
                // is then stored as null.
                if (extras != null && extras.containsKey(PARAM_NOTIFICATION_ACTION)) {
                    initialProps.putString(PARAM_NOTIFICATION_ACTION, extras.getString(PARAM_NOTIFICATION_ACTION));
                    initialProps.putString(PARAM_ID_CONVERSATION, extras.getString(PARAM_ID_CONVERSATION));
                }

                return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removing saved fragment state before super.onCreate keeps the framework from restoring
        // fragments on recreation.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        SoLoader.init(this, false);

        // Replaces the default handler for all threads without their own handler, so every such
        // crash goes through handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
        checkPerms();
        Fabric.with(this, new Crashlytics());
    }
    /**
     * Only a message exactly equal to "closed" on a thread named "OkHttp Dispatcher" is logged and
     * survived; that thread still ends, but the app keeps running. Any other exception, including
     * one with a null message, exits with status 1.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        if ("closed".equals(e.getMessage()) && "OkHttp Dispatcher".equals(thread.getName())) {
            Log.e("OkHttp Exception", "Received exception " +  e.getMessage() +  "From thread " + thread.getName());
        } else {
            System.exit(1);
        }

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first launch intent with its old
        // extras.
        setIntent(intent);
    }

    public void checkPerms() {

        // LOLLIPOP_MR1 is API 22, so checks run only on API 23 and above; older versions grant
        // permissions at install and do nothing here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            //request the overlay permission always!!
            //set permission
            if(!Settings.canDrawOverlays(MainActivity.this)) {
                // The settings page returns to onActivityResult, which calls checkPerms again, so
                // it reopens until overlays are allowed; the runtime request below still runs at
                // the same time.
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(myIntent, OVERLAY_PERMISSION_REQ_CODE);
            }
            // If every entry is already granted, nothing is requested and the loop ends.
            for (String perm : perms) {
                if (checkSelfPermission(perm) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(perms, PERMISSION_REQ_CODE   );
                    return;
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // check if received result code
        // is equal our requested code for draw permission

        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Re-checking handles both outcomes: overlay still refused reopens settings, and
            // missing runtime permissions are requested again.
            checkPerms();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode,        String[] permissions,        int[] grantResults) {

        switch (permsRequestCode) {

            case PERMISSION_REQ_CODE:
                // Checking again after each result means the prompts repeat until every permission
                // is granted, or until a request would be answered at once: cancelled (empty
                // results) or a permission denied with "don't ask again".
                boolean askAgain = grantResults.length > 0;
                // For example, results {GRANTED, DENIED} where the denied one can still show a
                // rationale keep askAgain true, so the dialog appears again.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(permissions[i])) {
                        askAgain = false;
                    }
                }
                if (askAgain) {
                    checkPerms();
                }
                break;
            // The overlay code never arrives here; it is handled in onActivityResult.
            default: break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }
}
