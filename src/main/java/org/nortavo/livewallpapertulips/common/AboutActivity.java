/*
 * Builds the about screen from the about layout and sets its title and text. One button opens the
 * site URL, read from resources, in a viewer. The subclass's isFullVersion() then decides whether
 * the full-version button is hidden or opens the store page for the package that
 * getFullVersionPackageName() names.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: the about text, a link to the web site and, in the free build, a link to the
 * full version in the store.
 */
public abstract class AboutActivity extends Activity {
	/**
	 * Read once per onCreate; true hides the full-version button and leaves it without a listener.
	 */
	protected abstract Boolean isFullVersion();

	/**
	 * Read only in the free build, when the button is tapped; the name becomes the id in the
	 * market details URI.
	 */
	protected abstract String getFullVersionPackageName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(R.string.about_title);

		((TextView) findViewById(R.id.about_content)).setText(R.string.about_value);

		findViewById(R.id.btnWebSite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url))));
			}
		});

		View btnFullVersion = findViewById(R.id.btnFullVersion);
		if (isFullVersion()) {
			// The full version has nothing to offer here.
			btnFullVersion.setVisibility(View.GONE);
		} else {
			btnFullVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getFullVersionPackageName())));
				}
			});
		}
	}
}
