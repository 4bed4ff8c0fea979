/*
 * Builds ShareActivity through Robolectric and checks the component and launch options it hands
 * the stub React delegate: an image send carries its stream URI and a type beside the build
 * settings, while any other intent gets only the build settings.
 */
package com.Calnolia.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * setup() runs onCreate, where the stub delegate's loadApp stores the options read back here.
     */
    private static ReactActivityDelegate start(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get().getReactActivityDelegate();
    }

    @Test
    public void imageShareStartsCalnoliaShareWithTheFile() {
        Uri image = Uri.parse("content://media/external/images/1");
        ReactActivityDelegate delegate = start(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image));

        assertEquals("CalnoliaShare", delegate.getMainComponentName());
        Bundle options = delegate.getStartedLaunchOptions();
        assertArrayEquals(new String[] {"100menyyc"}, options.getStringArray("tenant"));
        assertEquals("calnolia", options.getString("project"));
        assertEquals("100 Men YYC", options.getString("appname"));
        // The stream Uri arrives in its string form.
        assertEquals(image.toString(), options.getString(ShareActivity.PARAM_SHARE_FILE));
        assertEquals("image", options.getString(ShareActivity.PARAM_SHARE_TYPE));
        assertFalse(ShadowLog.getLogsForTag("Fabric").isEmpty());
    }

    @Test
    public void otherSharesGetOnlyTheBuildSettings() {
        for (Intent intent : new Intent[] {new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_VIEW).setType("image/png"), new Intent(Intent.ACTION_SEND).setType("image/png")}) {
            Bundle options = start(intent).getStartedLaunchOptions();
            // Three keys: tenant, project and appname, the build settings checked above.
            assertEquals(3, options.size());
        }
    }
}
