/*
 * Shows the statistics fragment as the whole screen and passes the starting intent's extras on as
 * its arguments. This happens only on first creation, because a recreated activity gets the
 * fragment back from the fragment manager.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public final class ForumStatisticsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ForumStatisticsFragment fragment = new ForumStatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
