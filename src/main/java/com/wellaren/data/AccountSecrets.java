/*
 * Keys every entry by the account's module id, so module 1 uses username_1 and password_1 and
 * different modules never share an entry.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/** The credentials saved for each forum module. */
public final class AccountSecrets {
	private final SharedPreferences preferences;

	public AccountSecrets(Context context) {
		preferences = context.getSharedPreferences("account_secrets", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumAccount account) {
		// Returns null when nothing has been saved yet for that module.
		return preferences.getString("username_" + account.moduleId, null);
	}

	public String getPassword(ForumAccount account) {
		return preferences.getString("password_" + account.moduleId, null);
	}

	public void setUsername(ForumAccount account, String username) {
		// apply writes to disk later, but the in-memory preferences change at once, so a
		// getUsername right after sees the new value.
		preferences.edit().putString("username_" + account.moduleId, username).apply();
	}

	public void setPassword(ForumAccount account, String password) {
		preferences.edit().putString("password_" + account.moduleId, password).apply();
	}
}
