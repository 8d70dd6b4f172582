/*
 * Hosts the forum account fragment as the whole screen and gives it the module id from the
 * forum_module_id resource. The fragment is shown on first creation and again whenever a result
 * arrives for request code 3.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;

import com.diabetic.food.corner.R;
import com.wellaren.forum.account.ForumAccountFragment;

public final class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the earlier fragment itself, so showing
		// it here would build and load a second one.
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	private void showAccount() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		// Using replace rather than add lets a later showAccount swap out the old fragment instead
		// of stacking another on top.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	public void refreshMenu() {
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in screen has ended: the account is shown anew, which loads it again.
		if (requestCode == 3) {
			showAccount();
		}
	}
}
