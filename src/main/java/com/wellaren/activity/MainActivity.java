package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.diabetic.food.corner.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

public final class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext applicationContext = (ApplicationContext) getApplicationContext();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(applicationContext.themeSettings.colors.ActionBarBgColor)));
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	private void showAccount() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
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
