/*
 * Builds the About activity and checks its title and text against string resources. It clicks the
 * site button and then the full-version button, and each click must start an ACTION_VIEW intent:
 * the first to the site URL, the second to the store page of the full package.
 */
package org.nortavo.livewallpapervillagefree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsTheTextAndOpensTheSiteAndTheFullVersion() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(about.getString(R.string.about_title), about.getTitle().toString());
        assertEquals(about.getString(R.string.about_value),
                ((TextView) about.findViewById(R.id.about_content)).getText().toString());

        // The click starts no real activity; Robolectric records the intent, and
        // getNextStartedActivity returns it.
        about.findViewById(R.id.btnWebSite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(about.getString(R.string.site_url), site.getDataString());

        View full = about.findViewById(R.id.btnFullVersion);
        // The full-version button must be visible in this free build before it is clicked.
        assertEquals(View.VISIBLE, full.getVisibility());
        full.performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.nortavo.livewallpapervillage", store.getDataString());
    }
}
