/*
 * Opens the web screen with a URL and a title in its extras. It checks the title text, the URL the
 * WebView loaded, that back finishes the activity, and that destroying the activity also destroys
 * its WebView.
 */
package org.garvivo.android.pesonewbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.garvivo.android.pesonewbattery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void showsTheTitleLoadsTheUrlBackClosesAndDestroyFreesTheWebView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("extra_url", "http://localhost/help").putExtra("extra_url_title", "Help");
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.WebContent);
        assertEquals("Help", ((TextView) activity.findViewById(R.id.TextTitle)).getText().toString());
        assertEquals("http://localhost/help", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.ImageBack).performClick();
        assertTrue(activity.isFinishing());
        // Walks the activity through pause and stop to destroy, the path a finishing activity
        // takes, before checking that the WebView was destroyed.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
