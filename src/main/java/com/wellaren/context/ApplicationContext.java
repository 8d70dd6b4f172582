/*
 * Sets up shared state once per process: it starts Fresco and fills the theme colours from string
 * resources. It also builds the ForumStore for the forum_url resource and the preference-backed
 * AccountSecrets. Activities reach these through the public fields, so onCreate must have run
 * before they are read.
 */
package com.wellaren.context;

import android.app.Application;

import com.diabetic.food.corner.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.data.AccountSecrets;
import com.wellaren.data.ForumStore;
import com.wellaren.settings.ThemeSettings;

public class ApplicationContext extends Application {
	public ThemeSettings themeSettings;
	public ForumStore forumStore;
	public AccountSecrets accountSecrets;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		themeSettings = new ThemeSettings();
		themeSettings.colors.PrimaryBgColor = getString(R.string.theme_primary_bg_color);
		themeSettings.colors.ActionBarBgColor = getString(R.string.theme_action_bar_bg_color);
		forumStore = new ForumStore(getString(R.string.forum_url));
		accountSecrets = new AccountSecrets(this);
	}
}
