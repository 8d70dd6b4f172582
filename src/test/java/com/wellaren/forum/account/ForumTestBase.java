/*
 * Base for Robolectric tests run against a separate Python forum server. A test calls startForum,
 * optionally with JSON edits, which launches the server and rebinds app.forumStore to it. It then
 * polls with waitFor and reads or taps a CardViewNative through header, rows and click. The server
 * process stays in a field so stopForum can end it after each test.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.diabetic.food.corner.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumStore;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the forum stand-in of stubs/ on a free loopback port for each test and points the app's store at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
	protected ApplicationContext app;
	protected String forumUrl;
	/**
	 * Stays null when a test never calls startForum, so stopForum skips it.
	 */
	private Process forum;

	interface Edit {
		void apply(JSONObject data) throws Exception;
	}

	@Before
	public void setUpApp() {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Screens started from outside an activity need a new task: Android holds apps to that below 7.0, and from target 28.
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
	}

	@After
	public void stopForum() {
		if (forum != null) {
			forum.destroy();
		}
	}

	/** Starts the forum with stubs/forum_data.json, changed by each edit. */
	protected void startForum(Edit... edits) throws Exception {
		// The path is relative, so tests must run from the project root.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/forum_data.json")), "UTF-8"));
		for (Edit edit : edits) {
			edit.apply(data);
		}
		File file = File.createTempFile("forum", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		// Port 0 lets the server pick the port.
		forum = new ProcessBuilder("python3", "stubs/forum_server.py", "--port", "0", "--data", file.getPath()).start();
		// Blocks until the server prints its first stdout line, which is taken as the port number.
		forumUrl = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(forum.getInputStream())).readLine();
		app.forumStore = new ForumStore(forumUrl);
	}

	protected static Edit flag(final String name, final String value) {
		// getJSONObject throws if the data has no "forum" object, failing startForum.
		return data -> data.getJSONObject("forum").put(name, value);
	}

	/**
	 * Polls about every 20 ms for up to 10 s, idling the main looper each time so posted callbacks
	 * run.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static TextView header(CardViewNative card) {
		return card.getChildAt(0).findViewById(R.id.card_header_title);
	}

	protected static List<String> rows(CardViewNative card) {
		List<String> labels = new ArrayList<String>();
		// Starts at 1 because child 0 is the header view.
		for (int i = 1; i < card.getChildCount(); i++) {
			labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
		}
		return labels;
	}

	/** Taps the row with that label and returns the screen it started. */
	protected Intent click(CardViewNative card, String label) {
		// Row i sits at child 1+i; an absent label gives indexOf -1, so child 0 (the header) gets
		// the click.
		card.getChildAt(1 + rows(card).indexOf(label)).performClick();
		return shadowOf(app).getNextStartedActivity();
	}
}
