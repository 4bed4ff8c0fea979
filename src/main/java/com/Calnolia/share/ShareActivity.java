package com.Calnolia.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.Calnolia.BuildConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import io.fabric.sdk.android.Fabric;

public class ShareActivity extends ReactActivity {
    public static final String MULTIAPP = "multiApp";
    private static final String PARAM_PROJECT = "project";
    private static final String PARAM_APPNAME = "appname";
    private static final String PARAM_TENANT = "tenant";
    public static final String PARAM_SHARE_TYPE = "share_type";
    public static final String PARAM_SHARE_FILE = "share_file";


    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // This must match a component name registered from JavaScript.
        return  "CalnoliaShare";
    }

    /**
     * Passes the build settings and any shared image to JavaScript as launch options.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {

        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            @Nullable
            protected Bundle getLaunchOptions() {
                Bundle initialProps = new Bundle();
                initialProps.putStringArray(PARAM_TENANT,BuildConfig.tenant);
                initialProps.putString(PARAM_PROJECT, BuildConfig.project);
                initialProps.putString(PARAM_APPNAME, BuildConfig.appname);
                Intent intent = getIntent();
                // These flags change only this Intent object, which has already started the
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String actionshare = intent.getAction();
                String type = intent.getType();

              // Only ACTION_SEND with an image MIME type, such as "image/jpeg", and a stream adds
              // share_file and share_type. Other shares get only the build settings.
              if (Intent.ACTION_SEND.equals(actionshare) && type != null) {
              if (type.startsWith("image/")) {
                  Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                  // The shared stream Uri is passed to JavaScript as its string form.
                  if (image != null) {
                  initialProps.putString(PARAM_SHARE_FILE, image.toString());
                  initialProps.putString(PARAM_SHARE_TYPE, "image");
                  }
              }
          }
              return initialProps;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved fragment state is dropped before super.onCreate so no fragments are restored.
            savedInstanceState.remove("android:fragments");
        }
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
    }
    }
