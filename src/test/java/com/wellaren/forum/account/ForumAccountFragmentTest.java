/*
 * Robolectric tests of the forum account screen as MainActivity hosts it. Most tests call
 * startForum first, and the forum it sets up answers the app's ForumStore and can also be read
 * through a new ForumStore(forumUrl). After the cards appear, each test checks the account and
 * forum cards' headers and rows, the search and refresh menu items, and the intents that clicked
 * rows start. Credentials saved into AccountSecrets beforehand make the screen open as a returning
 * member. The sign-in tests drive ForumSignInActivity and hand its result back by hand.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.diabetic.food.corner.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.ForumStore;
import com.wellaren.model.forum.ForumAccount;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

public class ForumAccountFragmentTest extends ForumTestBase {
	/**
	 * Set by start, or by a test that hosts the fragment itself; every helper below searches this
	 * activity's views and menu.
	 */
	private AppCompatActivity activity;

	private void start() throws Exception {
		// setup runs create, start and resume, but the cards fill in later, so start waits until
		// the forum card is visible.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> forumCard().getVisibility() == View.VISIBLE);
	}

	private CardViewNative accountCard() {
		return activity.findViewById(R.id.card_account);
	}

	private CardViewNative forumCard() {
		return activity.findViewById(R.id.card_forum);
	}

	private MenuItem menuItem(int id) {
		// Looks the item up in the options menu that the activity last built, through its
		// Robolectric shadow.
		return shadowOf(activity).getOptionsMenu().findItem(id);
	}

	/**
	 * Writes to AccountSecrets only, for module 1, which is the id every ARG_MODULE_ID assertion
	 * here expects. The store itself is given no credentials.
	 */
	private void saveCredentials(String username, String password) {
		ForumAccount account = app.forumStore.getAccount(1);
		app.accountSecrets.setUsername(account, username);
		app.accountSecrets.setPassword(account, password);
	}

	@Test
	public void signedOut_rowsOpenTheirScreens() throws Exception {
		startForum();
		start();
		View progress = activity.findViewById(R.id.progress);
		// idleFor runs the work posted to the main thread for one second, so a finished load has
		// had time to hide the progress view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals("Account", header(accountCard()).getText().toString());
		// With a PrimaryBgColor other than DARK the header uses the light theme's title colour.
		assertEquals(activity.getResources().getColor(R.color.theme_light_title), header(accountCard()).getCurrentTextColor());
		assertEquals(asList("Sign in", "Sign up"), rows(accountCard()));
		assertEquals(asList("People", "Statistics"), rows(forumCard()));
		// Signed out, search stays hidden; the next test shows it appearing when the guestSearch
		// flag is "1".
		assertFalse(menuItem(R.id.menu_search).isVisible());

		// click returns the intent the row started; the Statistics row passes module 1 on.
		Intent intent = click(forumCard(), "Statistics");
		assertEquals(ForumStatisticsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals(ForumPeopleActivity.class.getName(), click(forumCard(), "People").getComponent().getClassName());
		// Sign in and sign up are started for a result with request codes 3 and 7, and
		// MainActivity reloads the account only for code 3.
		click(accountCard(), "Sign in");
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(3, signIn.requestCode);
		assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
		click(accountCard(), "Sign up");
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void forumFlagsOff_hideSignUpAndPeople_guestSearchShowsBlackIconsOnLightBar() throws Exception {
		startForum(flag("signUpEnabled", "0"), flag("peopleAccess", "0"), flag("guestSearch", "1"));
		// Set before start because the action bar is coloured when the activity is created. For
		// #FFEB3B the brightness is (255·299 + 235·587 + 59·114) / 1000 = 220, which is at least
		// 128, so ColorUtils.getContrastColor gives black.
		app.themeSettings.colors.ActionBarBgColor = "#FFEB3B";
		start();
		assertEquals(asList("Sign in"), rows(accountCard()));
		assertEquals(asList("Statistics"), rows(forumCard()));
		assertTrue(menuItem(R.id.menu_search).isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menuItem(R.id.menu_search).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
	}

	@Test
	public void savedCredentials_signInMember_rowsOpenTheirScreens_searchOpensResults() throws Exception {
		startForum();
		// With saved credentials the screen signs in by itself; alice's rows show that she may
		// message and converse.
		saveCredentials("alice", "apple");
		start();
		assertEquals("alice", header(accountCard()).getText().toString());
		assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"), rows(accountCard()));
		assertEquals(asList("People", "Statistics"), rows(forumCard()));
		assertEquals(ForumMessageActivity.class.getName(), click(accountCard(), "Messages").getComponent().getClassName());
		assertEquals(ForumConversationActivity.class.getName(), click(accountCard(), "Conversations").getComponent().getClassName());
		Intent profile = click(accountCard(), "Profile");
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile row passes on the member's name and forum id, which is 1 for alice.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));

		MenuItem search = menuItem(R.id.menu_search);
		assertTrue(search.isVisible());
		// With the default action bar colour the refresh icon stays white.
		assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menuItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		// Submitting a query starts the search screen with the query and module id, and afterwards
		// the search view is expected to collapse again.
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("insulin", true);
		Intent results = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("insulin", results.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1L, results.getLongExtra("ARG_MODULE_ID", 0));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void restrictedMember_withoutMessaging_seesNeitherPeopleNorMessages() throws Exception {
		startForum();
		saveCredentials("bob", "banana");
		start();
		// bob is restricted and cannot message, so Messages drops out of his account rows and
		// People out of the forum rows, while Conversations stays.
		assertEquals(asList("Conversations", "Profile", "Sign out"), rows(accountCard()));
		assertEquals(asList("Statistics"), rows(forumCard()));
	}

	@Test
	public void darkTheme_usesDarkLayouts() throws Exception {
		startForum();
		// Set between startForum and start so the cards are built with the dark layouts, in which
		// a row label is expected in #EEEEEE.
		app.themeSettings.colors.PrimaryBgColor = "DARK";
		start();
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), header(accountCard()).getCurrentTextColor());
		// Child 1 of the card holds its first row.
		TextView label = accountCard().getChildAt(1).findViewById(R.id.row_label);
		assertEquals(Color.parseColor("#EEEEEE"), label.getCurrentTextColor());
	}

	/**
	 * Builds the sign-in screen from the very intent the account card started, so its module id
	 * matches. It then fills both fields and presses the button. The sign-in itself runs in the
	 * background, so callers must wait for its outcome.
	 */
	private ForumSignInActivity signIn(String username, String password) throws Exception {
		click(accountCard(), "Sign in");
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
		((EditText) signIn.findViewById(R.id.username)).setText(username);
		((EditText) signIn.findViewById(R.id.password)).setText(password);
		signIn.findViewById(R.id.sign_in).performClick();
		return signIn;
	}

	@Test
	public void signIn_rightPassword_savesCredentialsAndShowsMemberRows() throws Exception {
		startForum();
		start();
		ForumSignInActivity signIn = signIn("carol", "cherry");
		// isFinishing turns true only once onPostExecute has found a user on the account.
		waitFor(signIn::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		assertEquals("carol", app.accountSecrets.getUsername(app.forumStore.getAccount(1)));
		// receiveResult matches the intent started for request code 3, so MainActivity reloads the
		// account and shows carol's rows.
		shadowOf(activity).receiveResult(signIn.getIntent(), Activity.RESULT_OK, null);
		waitFor(() -> header(accountCard()).getText().toString().equals("carol"));
		// carol may message but not converse, so Conversations is absent.
		assertEquals(asList("Messages", "Profile", "Sign out"), rows(accountCard()));
	}

	@Test
	public void signIn_wrongOrEmptyPassword_toastsForumMessageAndStaysSignedOut() throws Exception {
		startForum();
		start();
		// An empty password takes the same path: the forum refuses it with the same message.
		for (String password : new String[] {"wrong", ""}) {
			// Reset so that the wait below sees only this round's toast.
			ShadowToast.reset();
			ForumSignInActivity signIn = signIn("carol", password);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
			assertFalse(signIn.isFinishing());
		}
		assertFalse(app.forumStore.getAccount(1).isSignedIn());
		// A refusal makes loadUser drop the store's credentials, and nothing reaches
		// AccountSecrets because the account never got a user.
		assertFalse(app.forumStore.hasCredentials());
		assertNull(app.accountSecrets.getUsername(app.forumStore.getAccount(1)));
	}

	@Test
	public void signOut_yes_endsForumSessionAndShowsSignedOutRows() throws Exception {
		startForum();
		saveCredentials("alice", "apple");
		start();
		// A separate store without a token reads the counters, so online follows alice's session:
		// 1 while she is signed in and 0 after she signs out.
		assertEquals(Long.valueOf(1), new ForumStore(forumUrl).getStatistics(1).data.online);
		signOut();
		assertEquals("Account", header(accountCard()).getText().toString());
		assertEquals(Long.valueOf(0), new ForumStore(forumUrl).getStatistics(1).data.online);
		// The shared store's token and the saved username are both expected to be gone after
		// signing out.
		assertNull(app.forumStore.accessToken);
		assertNull(app.accountSecrets.getUsername(app.forumStore.getAccount(1)));
		assertFalse(menuItem(R.id.menu_search).isVisible());
	}

	/**
	 * Sign out asks for confirmation; pressing the positive button goes ahead, and the wait ends
	 * once the signed-out rows are back.
	 */
	private void signOut() throws Exception {
		click(accountCard(), "Sign out");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(accountCard()).equals(asList("Sign in", "Sign up")));
	}

	@Test
	public void signOut_inAnotherHostThanMainActivity_showsSignedOutRows() throws Exception {
		startForum();
		saveCredentials("alice", "apple");
		// Hosts the fragment in a plain AppCompatActivity, not a MainActivity; commitNow attaches
		// it at once, so the wait finds its cards.
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		waitFor(() -> forumCard().getVisibility() == View.VISIBLE);
		signOut();
	}

	@Test
	public void refresh_isIgnoredWhileLoading_thenReloads() throws Exception {
		// A forum of the test's own holds the first load and counts the loads that reach it.
		try (ServerSocket busyForum = new ServerSocket(0)) {
			// The port comes from ServerSocket(0). The shared store is swapped before the activity
			// is built, so the first load connects to this socket and waits there until the test
			// answers.
			app.forumStore = new ForumStore("http://127.0.0.1:" + busyForum.getLocalPort());
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			try (Socket firstLoad = busyForum.accept()) {
				// Refresh is clicked while the first load is still unanswered. The 503 that
				// follows then ends that load as a refusal, since the status is 400 or more.
				shadowOf(activity).clickMenuItem(R.id.menu_refresh);
				firstLoad.getOutputStream().write("HTTP/1.0 503 Busy\r\n\r\n{}".getBytes("UTF-8"));
			}
			waitFor(() -> forumCard().getVisibility() == View.VISIBLE);
			// Any connection arriving within 500 ms would come from the refresh clicked during the
			// first load; the timeout shows that refresh was dropped.
			busyForum.setSoTimeout(500);
			try {
				busyForum.accept();
				fail("a second load started while the first ran");
			} catch (SocketTimeoutException expected) {
			}
		}
		// The socket is closed by now, so this refresh cannot connect; even so, the account card
		// is expected to receive a new card object.
		Object first = accountCard().getCard();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> accountCard().getCard() != first);
	}
}
