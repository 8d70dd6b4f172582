/*
 * Talks to the forum over HTTP with JSON bodies and keeps one ForumAccount per module id, filling
 * its info, user and statistics from the replies. saveCredentials holds credentials in memory.
 * loadUser signs in with them and keeps the returned access token and secret, which request then
 * sends on every call. A status of 400 or more becomes a RefusedException carrying the forum's
 * message; signOut and getStatistics turn failures into return values instead.
 */
package com.wellaren.data;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** The forum's data, loaded over HTTP from the forum at the address it is given. */
public final class ForumStore {
	/**
	 * Set by loadUser; while it is non-null, every request sends it and accessSecret as headers.
	 */
	public String accessToken;
	public String accessSecret;
	private final String forumUrl;
	/**
	 * Read and written only inside the synchronized getAccount.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	/**
	 * Null means there are no credentials, and loadUser then does nothing.
	 */
	private String username;
	private String password;

	/**
	 * On a refusal success stays false, data stays null and message holds the forum's text.
	 */
	public static final class Result<T> {
		public boolean success;
		public T data;
		public String message;
	}

	/** The forum refused a request; the message is the forum's. */
	public static final class RefusedException extends IOException {
		public RefusedException(String message) {
			super(message);
		}
	}

	public ForumStore(String forumUrl) {
		this.forumUrl = forumUrl;
	}

	/**
	 * Creates the account on first use, so each id maps to a single instance for the store's
	 * lifetime and callers may keep the reference.
	 */
	public synchronized ForumAccount getAccount(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public void loadModule(long moduleId) throws IOException, JSONException {
		// The module id only picks which account to update; every module asks the same /info path.
		JSONObject json = request("GET", "/info", null);
		ForumInfo info = new ForumInfo();
		// A flag missing from the reply stays null, which canSearch treats as off.
		info.peopleAccess = json.optString("peopleAccess", null);
		info.signUpEnabled = json.optString("signUpEnabled", null);
		info.guestSearch = json.optString("guestSearch", null);
		getAccount(moduleId).forumInfo = info;
	}

	public boolean hasCredentials() {
		return username != null;
	}

	public void saveCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** Signs in with the held credentials, if any; a refusal forgets them. */
	public void loadUser(long moduleId) throws IOException, JSONException {
		// Without credentials it returns quietly, and the account keeps whatever user it already
		// had.
		if (username == null) {
			return;
		}
		JSONObject json;
		try {
			json = request("POST", "/signin", new JSONObject().put("username", username).put("password", password));
		} catch (RefusedException ex) {
			// Only a refusal forgets the credentials; a network or parse failure keeps them, so a
			// later load can try again.
			saveCredentials(null, null);
			throw ex;
		}
		// getJSONObject and getString throw when user, accessToken or accessSecret is missing, and
		// the account's user is set only after all of them have been read.
		JSONObject member = json.getJSONObject("user");
		ForumUser user = new ForumUser();
		user.id = member.getLong("id");
		user.name = member.optString("name", null);
		user.avatarUrl = member.optString("avatarUrl", null);
		user.canMessage = member.optBoolean("canMessage");
		user.canConverse = member.optBoolean("canConverse");
		user.restricted = member.optBoolean("restricted");
		accessToken = json.getString("accessToken");
		accessSecret = json.getString("accessSecret");
		getAccount(moduleId).user = user;
	}

	/** Ends the forum's session of the access token and forgets the held credentials. */
	public boolean signOut(long moduleId) {
		// The credentials are dropped before the request, so they are gone even when the call
		// fails and false is returned.
		saveCredentials(null, null);
		try {
			// optBoolean gives false when the reply has no ended field.
			return request("POST", "/signout", null).optBoolean("ended");
		} catch (IOException | JSONException ex) {
			return false;
		}
	}

	/**
	 * A refusal comes back as an unsuccessful Result carrying the forum's message; any other IO or
	 * JSON failure is thrown to the caller.
	 */
	public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		Result<ForumStatistics> result = new Result<ForumStatistics>();
		JSONObject json;
		try {
			json = request("GET", "/statistics", null);
		} catch (RefusedException ex) {
			result.message = ex.getMessage();
			return result;
		}
		ForumStatistics statistics = new ForumStatistics();
		// Each counter is null when the reply leaves it out; for example, no guests key gives
		// guests null. The account's statistics are replaced only after all six have been read.
		statistics.threads = counter(json, "threads");
		statistics.posts = counter(json, "posts");
		statistics.members = counter(json, "members");
		statistics.activeMembers = counter(json, "activeMembers");
		statistics.online = counter(json, "online");
		statistics.guests = counter(json, "guests");
		getAccount(moduleId).statistics = statistics;
		result.success = true;
		result.data = statistics;
		return result;
	}

	private static Long counter(JSONObject json, String name) throws JSONException {
		// has checks presence only; a present value that cannot be read as a number makes getLong
		// throw JSONException.
		return json.has(name) ? json.getLong(name) : null;
	}

	private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
		// The path is appended to forumUrl as plain text.
		HttpURLConnection connection = (HttpURLConnection) new URL(forumUrl + path).openConnection();
		try {
			connection.setRequestMethod(method);
			// The headers are sent only after loadUser has set a token, and the secret always
			// travels with it.
			if (accessToken != null) {
				connection.setRequestProperty("X-Access-Token", accessToken);
				connection.setRequestProperty("X-Access-Secret", accessSecret);
			}
			if (body != null) {
				// setDoOutput has to come before getOutputStream; the body is written as UTF-8
				// JSON.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and waits for the reply. Below 400 the body comes
			// from the input stream; from 400 up it comes from the error stream.
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			// With the \A delimiter, next returns the whole body as a single token, and an empty
			// body is parsed as {}.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
			scanner.close();
			// The body is parsed before the status is checked so that the exception can carry the
			// forum's message field; when that field is missing the message is empty.
			if (status >= 400) {
				throw new RefusedException(json.optString("message"));
			}
			return json;
		} finally {
			// Runs whether the call returns or throws, so every connection is released.
			connection.disconnect();
		}
	}
}
