/*
 * Drives MainActivity through Robolectric and checks what it leaves behind: the launch options it
 * hands the stub React delegate, the permission requests and settings screens it starts for a
 * result, the default uncaught-exception handler it installs, and what the manifest declares. Each
 * test builds a fresh activity with setup(), so onCreate, with its permission check and loadApp,
 * has finished before any assertion. The default handler is process-wide, which is why setUp saves
 * it and tearDown puts it back.
 */
package com.Calnolia.activity.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.Calnolia.BuildConfig;
import com.Calnolia.Manifest;
import com.Calnolia.share.ShareActivity;
import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PACKAGE = BuildConfig.APPLICATION_ID;
    private Application app;
    /**
     * MainActivity replaces a handler global to the JVM; without restoring it, one test's handler
     * would stay installed for every later test.
     */
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void setUp() {
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        // Android's installer sets this folder; the real SoLoader reads it.
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * setup() runs create, start, post-create and resume and makes the activity visible, so all of
     * onCreate's work is done before the controller comes back.
     */
    private static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Gives the options the stub delegate kept at its most recent loadApp, so a later loadApp
     * changes what this returns.
     */
    private static Bundle launchOptions(MainActivity activity) {
        return activity.getReactActivityDelegate().getStartedLaunchOptions();
    }

    private static Intent chatIntent() {
        return new Intent().putExtra(MainActivity.PARAM_NOTIFICATION_ACTION, MainActivity.ACTION_CHAT);
    }

    /** Counts the screens and permission requests started for a result, and forgets them. */
    private static int requestsStarted(ShadowActivity shadow) {
        int count = 0;
        while (shadow.getNextStartedActivityForResult() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void launcherStartsCalnoliaWithBuildSettings() {
        // Resets SoLoader's static state, so isInitialized below proves this activity's onCreate
        // initialized it, not an earlier test in the same JVM.
        SoLoader.deinitForTest();
        // Starting from the package's launch intent also checks that the launcher entry resolves
        // to MainActivity.
        MainActivity activity = start(app.getPackageManager().getLaunchIntentForPackage(PACKAGE)).get();

        assertEquals("Calnolia", activity.getReactActivityDelegate().getMainComponentName());
        Bundle options = launchOptions(activity);
        assertEquals("50", options.getString("build"));
        assertEquals("5.0", options.getString("version"));
        assertEquals("production", options.getString("stage"));
        assertEquals("calnolia", options.getString("project"));
        assertEquals("100 Men YYC", options.getString("appname"));
        assertEquals(BuildConfig.stripe, options.getString("stripe"));
        assertEquals(Build.MODEL, options.getString("deviceName"));
        assertEquals(Build.VERSION.RELEASE, options.getString("systemVersion"));
        assertArrayEquals(new String[] {"100menyyc"}, options.getStringArray("tenant"));
        assertTrue(SoLoader.isInitialized());
        // The Fabric stub logs one line per kit, so a non-empty log shows Fabric.with was called
        // with at least one kit.
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
    }

    @Test
    public void notificationExtrasReachLaunchOptionsOfTheNewestIntent() {
        Bundle options = launchOptions(start(chatIntent().putExtra(MainActivity.PARAM_ID_CONVERSATION, "42")).get());
        assertEquals(MainActivity.ACTION_CHAT, options.getString(MainActivity.PARAM_NOTIFICATION_ACTION));
        assertEquals("42", options.getString(MainActivity.PARAM_ID_CONVERSATION));

        // A chat action without an id still adds the id key, with a null value.
        ActivityController<MainActivity> controller = start(chatIntent());
        options = launchOptions(controller.get());
        assertTrue(options.containsKey(MainActivity.PARAM_ID_CONVERSATION));
        assertNull(options.getString(MainActivity.PARAM_ID_CONVERSATION));

        // Without the chat action the id is dropped and neither key is set.
        options = launchOptions(start(new Intent().putExtra(MainActivity.PARAM_ID_CONVERSATION, "42")).get());
        assertFalse(options.containsKey(MainActivity.PARAM_NOTIFICATION_ACTION));
        assertFalse(options.containsKey(MainActivity.PARAM_ID_CONVERSATION));

        // After newIntent, a second loadApp yields the new id 7 rather than the null from the
        // first chat intent, so the options follow the newest intent.
        controller.newIntent(chatIntent().putExtra(MainActivity.PARAM_ID_CONVERSATION, "7"));
        controller.get().getReactActivityDelegate().loadApp("Calnolia");
        assertEquals("7", launchOptions(controller.get()).getString(MainActivity.PARAM_ID_CONVERSATION));
    }

    @Test
    public void deniedPermissionsOpenOverlayScreenAndRequestAllFiveOnce() {
        // A fresh Robolectric app holds none of the permissions and cannot draw overlays, so both
        // requests start.
        MainActivity activity = start(new Intent()).get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(MainActivity.PERMISSION_REQ_CODE, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(activity.perms, shadow.getLastRequestedPermission().requestedPermissions);
        shadow.getNextStartedActivityForResult(); // the permission request, newest first
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.OVERLAY_PERMISSION_REQ_CODE, overlay.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // The overlay screen is opened for this package's own URI: package: followed by the
        // application id.
        assertEquals("package:" + PACKAGE, overlay.intent.getDataString());
        assertEquals(0, requestsStarted(shadow));

        ShadowSettings.setCanDrawOverlays(true);
        // Grants four of the five perms; with one still missing the activity asks for all five
        // again, and since overlays are allowed it opens no screen, giving one start.
        shadowOf(app).grantPermissions(Arrays.copyOf(activity.perms, 4));
        activity = start(new Intent()).get();
        assertArrayEquals(activity.perms, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(1, requestsStarted(shadowOf(activity)));

        shadowOf(app).grantPermissions(activity.perms);
        // With all five granted and overlays allowed, a direct check starts nothing.
        activity.checkPerms();
        assertEquals(0, requestsStarted(shadowOf(activity)));
    }

    @Test
    public void checkRunsAgainOnlyAfterItsOwnResults() {
        MainActivity activity = start(new Intent()).get();
        ShadowActivity shadow = shadowOf(activity);
        // Clears the starts made during onCreate, so each count below sees only one check.
        requestsStarted(shadow);
        // With every permission allowed, a check opens only the overlay screen.
        shadowOf(app).grantPermissions(activity.perms);

        // An overlay result reruns the check; overlays are still not allowed here, so it opens the
        // overlay screen once.
        activity.onActivityResult(MainActivity.OVERLAY_PERMISSION_REQ_CODE, 0, null);
        assertEquals(1, requestsStarted(shadow));
        // new int[5] is five zeros, which is PERMISSION_GRANTED, so a fully granted answer also
        // reruns the check.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE, activity.perms, new int[5]);
        assertEquals(1, requestsStarted(shadow));
        // A permission denied for good, or a cancelled request, would be answered at once.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        // -1 is PERMISSION_DENIED: a result holding a denial reruns nothing, nor does an empty
        // result or a result under the other request's code.
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE, activity.perms, new int[] {0, 0, 0, 0, -1});
        activity.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE, new String[0], new int[0]);
        activity.onActivityResult(MainActivity.PERMISSION_REQ_CODE, 0, null);
        activity.onRequestPermissionsResult(MainActivity.OVERLAY_PERMISSION_REQ_CODE, activity.perms, new int[5]);
        assertEquals(0, requestsStarted(shadow));
    }

    @Test
    public void closedOkHttpExceptionIsOnlyLogged() {
        start(new Intent());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The installed handler is a class nested in MainActivity, not the one saved in setUp.
        assertEquals(MainActivity.class, handler.getClass().getEnclosingClass());

        // An IOException with message closed on a thread named OkHttp Dispatcher gives exactly one
        // log under that tag and returns without throwing.
        handler.uncaughtException(new Thread("OkHttp Dispatcher"), new IOException("closed"));
        assertEquals(1, ShadowLog.getLogsForTag("OkHttp Exception").size());
    }

    @Test
    public void recreatedActivitiesDropSavedFragments() {
        for (Class<? extends Activity> activity : Arrays.asList(MainActivity.class, ShareActivity.class)) {
            Bundle saved = new Bundle();
            saved.putBundle("android:fragments", new Bundle());
            Robolectric.buildActivity(activity, new Intent()).setup(saved);
            // This reads the very Bundle passed to setup, so it holds only if the activity removes
            // the key from the bundle it was handed.
            assertFalse(saved.containsKey("android:fragments"));
        }
    }

    @Test
    public void manifestDeclaresTheActivitiesAndPermissions() throws Exception {
        PackageManager pm = app.getPackageManager();
        assertEquals(PACKAGE, app.getPackageName());
        // C2D_MESSAGE comes from the app's own Manifest class, and the permission must be defined
        // by this package.
        assertEquals(PACKAGE, pm.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0).packageName);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        assertEquals(MainActivity.class.getName(), pm.resolveActivity(launcher, 0).activityInfo.name);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(PACKAGE);
        assertEquals(ShareActivity.class.getName(), pm.resolveActivity(share, 0).activityInfo.name);

        String[] requested = pm.getPackageInfo(PACKAGE, PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).containsAll(Arrays.asList(new MainActivity().perms)));
        // This is the permission the overlay settings screen grants, so the manifest must request
        // it too.
        assertTrue(Arrays.asList(requested).contains(android.Manifest.permission.SYSTEM_ALERT_WINDOW));
    }
}
