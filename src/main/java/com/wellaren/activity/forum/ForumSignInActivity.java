/*
 * Signs a member in to one forum module. The button reads both fields and starts a background
 * task. That task hands the credentials to the shared ForumStore and loads the user. Back on the
 * main thread, once the account has a user, the credentials are saved per module and the screen
 * finishes with RESULT_OK; otherwise the forum's message is toasted.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.diabetic.food.corner.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ErrorLogger;

public final class ForumSignInActivity extends BaseActivity {
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		// Without the extra the id is 0, and getAccount then creates an account for module 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String username = ((EditText) findViewById(R.id.username)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();
				new SignInTask(username, password).execute();
			}
		});
	}

	private final class SignInTask extends BaseAsyncTask {
		private final String username;
		private final String password;

		SignInTask(String username, String password) {
			this.username = username;
			this.password = password;
		}

		/** Returns the forum's message when it refuses, else null. */
		@Override
		protected Object doInBackground() {
			try {
				// The credentials must be held before loadUser runs, because it signs in only with
				// held credentials; a refusal makes it drop them again.
				applicationContext.forumStore.saveCredentials(username, password);
				applicationContext.forumStore.loadUser(moduleId);
				return null;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return ex.getMessage();
			}
		}

		@Override
		protected void onPostExecute(Object message) {
			// Success is read from the account, not from the message, because loadUser sets the
			// user only after the forum has accepted the sign-in.
			ForumAccount account = applicationContext.forumStore.getAccount(moduleId);
			if (account.isSignedIn()) {
				applicationContext.accountSecrets.setUsername(account, username);
				applicationContext.accountSecrets.setPassword(account, password);
				setResult(RESULT_OK);
				finish();
			} else if (message != null) {
				Toast.makeText(ForumSignInActivity.this, (String) message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
