/*
 * Shows a forum module's account screen as two cards: one with sign-in, sign-up, message,
 * conversation, profile and sign-out rows chosen from the account's state, and one with people and
 * statistics rows. The fragment reads the module id from its arguments, takes the account from the
 * shared forum store, hides both cards and runs a background load that fetches forum info and the
 * user when they are missing. When the load finishes, both cards are rebuilt from the account and
 * shown, and the progress bar fades out. Refresh, an activity result with request code 111 and
 * sign-out all run that load again, while a submitted search query opens the search screen.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.diabetic.food.corner.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Cast from the application context in onCreate; gives access to the theme settings, the forum
	 * store and the saved account credentials used throughout the fragment.
	 */
	protected ApplicationContext applicationContext;
	protected MenuItem searchItem = null;
	private SearchView searchView;
	private CardViewNative forumCard;
	/**
	 * Set in onActivityCreated from the "ARG_MODULE_ID" argument and passed as the same extra to
	 * every screen this fragment opens; if the key is absent, Bundle.getLong returns 0.
	 */
	protected long moduleId;
	/**
	 * Holds the most recent load task; refresh reads its status so it does not start a second load
	 * while one is still running.
	 */
	private LoadAccountTask loadTask;
	private CardViewNative accountCard;
	/**
	 * Assigned only in onActivityCreated; the load task, both cards and the click handlers all
	 * read this one reference.
	 */
	private ForumAccount account;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called, so neither the search view nor
		// the refresh item would be set up.
		setHasOptionsMenu(true);
		applicationContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = null;

		// Exactly "DARK" selects the dark layout; any other value falls back to the light one, and
		// the cards and headers below repeat the same test.
		if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = applicationContext.forumStore.getAccount(moduleId);
		// The cards are looked up through the activity and hidden until the first load ends, so
		// the empty cards never show.
		accountCard = getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any exception in menu setup, such as a bad colour string, is logged and leaves the menu
		// as it was inflated, without crashing.
		try {
			final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);
			// Search needs the account to allow searching or be signed in, and the host to be
			// MainActivity; a signed-out account without search rights gets the search item
			// hidden.
			if ((account.canSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					final SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);
					// When no search service exists, the view still gets its hint and the query
					// and close listeners.
					if (null != searchManager) {
						final SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchableInfo);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}

				// Color.parseColor throws on an unparsable string, which the outer catch logs. A
				// dark action bar whose contrast colour is white gets white refresh and search
				// icons, and any other contrast gets black ones.
				final int color = Color.parseColor(applicationContext.themeSettings.colors.ActionBarBgColor);
				final int contrastColor = ColorUtils.getContrastColor(color);
				if (contrastColor == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);

			}
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// A refresh tap while a load is running is ignored; a new load starts only when
				// none exists or the last one has finished.
				if (loadTask == null || loadTask.status == BaseAsyncTask.TaskStatus.FINISHED) {
					loadTask = new LoadAccountTask();
					loadTask.execute();
				}
				break;
			default:
				break;

		}
		// The super result is returned even for refresh, so this method never itself reports the
		// item as consumed.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with request code 111 trigger a reload; other codes pass through unchanged.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	private final class LoadAccountTask extends BaseAsyncTask {

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Loads forum info only when account.forumInfo is null, then the user only when
		 * account.user is null. Before loading the user, saved credentials are copied into the
		 * store if it has none. Any exception is logged and yields false, but onPostExecute
		 * ignores the result and rebuilds the cards either way.
		 */
		private Boolean loadAccount() {
			Boolean isSuccess = false;
			try {
				if (account.forumInfo == null) {
					applicationContext.forumStore.loadModule(moduleId);
				}
				if (account.user == null) {

					if (!applicationContext.forumStore.hasCredentials()) {
						String username = applicationContext.accountSecrets.getUsername(account);
						String password = applicationContext.accountSecrets.getPassword(account);
						applicationContext.forumStore.saveCredentials(username, password);
					}
					applicationContext.forumStore.loadUser(moduleId);
				}

				// Reached only when every store call above returned without throwing.
				isSuccess = true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return isSuccess;
		}

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can be null this early; the resulting exception is logged and the bar
				// simply stays hidden.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(ProgressBar.VISIBLE);
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// The fragment may have been detached while the load ran, and getString and
			// getActivity need an attached fragment, so nothing is rebuilt then.
			if (isAdded()) {
				// set Account card =================================================================
				final AccountCard accountCardContent = new AccountCard(applicationContext);
				accountCardContent.w();
				// The first load attaches the card with setCard; later loads take the other branch
				// with the existing card view.
				if (accountCard.getCard() == null) {
					accountCard.setCard(accountCardContent);
				} else {
					accountCard.a(accountCardContent);
				}
				accountCard.setVisibility(View.VISIBLE);

				// set Forum card ===================================================================
				final ForumCard forumCardContent = new ForumCard(applicationContext);
				forumCardContent.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardContent);
				} else {
					forumCard.a(forumCardContent);
				}
				forumCard.setVisibility(View.VISIBLE);

				try {
					if (getView() != null) {
						ProgressBar progressBar = getView().findViewById(R.id.progress);

						Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						// The listener hides the bar once the fade ends, so it does not stay
						// VISIBLE after the animation.
						animFadeOut.setAnimationListener(new ProgressAnimationListener(progressBar));
						progressBar.startAnimation(animFadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}

	/**
	 * Signs the module out in the background, clears the store's access token and secret, and then
	 * reloads the account so the cards show the signed-out rows.
	 */
	private final class SignOutTask extends BaseAsyncTask {
		private boolean signedOut;

		@Override
		protected final Object doInBackground() {
			signedOut = applicationContext.forumStore.signOut(moduleId);
			// The token and secret are cleared whatever signOut returned.
			applicationContext.forumStore.accessToken = null;
			applicationContext.forumStore.accessSecret = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onPostExecute(final Object result) {
			try {
				if (isAdded()) {
					// Reloaded only while attached, for the same reason as in
					// LoadAccountTask.onPostExecute.
					loadTask = new LoadAccountTask();
					loadTask.execute();
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}

	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> rows;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader a() {
			// No iconUrl is set here, so ForumHeaderCard hides its icon and shows only the "forum"
			// title.
			ForumHeaderCard header = new ForumHeaderCard(v);
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> c() {
			rows = new ArrayList<CardWithList.ListObject>();
			boolean showPeople = false;
			// People is shown only when forum info is loaded, the account is not restricted, and
			// either peopleAccess equals "1" or the user is signed in. For example, a signed-in,
			// unrestricted account with peopleAccess "0" still gets the row, while a restricted
			// one never does.
			if (account.forumInfo != null && !account.isRestricted()) {
				if ((account.forumInfo.peopleAccess != null && account.forumInfo.peopleAccess.equals("1")) || account.isSignedIn()) {
					showPeople = true;
				}
			} else {
				showPeople = false;
			}
			if (showPeople) {
				ForumRowItem peopleRow = new ForumRowItem(this);
				peopleRow.label = getString(R.string.people);
				peopleRow.key = "PEOPLE";
				peopleRow.iconRes = R.drawable.ic_group_grey600_48dp;
				rows.add(peopleRow);
			}
			// Statistics is always added, so the card has at least one row, e.g. a restricted
			// account sees only Statistics.
			ForumRowItem statRow = new ForumRowItem(this);
			statRow.label = getString(R.string.statistics);
			statRow.key = "STATISTICS";
			statRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
			rows.add(statRow);
			return rows;
		}

		@Override
		public final View a(final CardWithList.ListObject item, final View cellView) {
			TextView txtLabel = cellView.findViewById(R.id.row_label);
			TextView txtValue = cellView.findViewById(R.id.row_value);
			ImageView imageView = cellView.findViewById(R.id.icon);
			ForumRowItem row = (ForumRowItem) item;
			txtLabel.setText(row.label);
			txtValue.setText(row.value);
			imageView.setImageResource(row.iconRes);
			// Every row icon gets the same partly transparent blue tint, with alpha 200 of 255.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return cellView;
		}

		@Override
		public final int d() {
			if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * The key picks which screen a click opens; label, value and icon only feed the cell
		 * binding in the card's row method.
		 */
		public final class ForumRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String key;

			public ForumRowItem(Card card) {
				super(card);
				a(new CardWithList.OnItemClickListener() {

					@Override
					public final void a(CardWithList.ListObject item) {
						ForumRowItem rowItem = (ForumRowItem) item;
						// Every row built in this card sets key, so the string comparisons here
						// never see null.
						if (rowItem.key.equals("STATISTICS")) {
							Intent intent = new Intent(applicationContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.key.equals("PEOPLE")) {
							Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		public final class ForumHeaderCard extends CardHeader {
			public String iconUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				if (view != null) {
					SimpleDraweeView imgIcon = view.findViewById(R.id.card_header_ico);
					if (imgIcon != null) {
						// A null or empty URL hides the icon view. Otherwise Fresco loads the URL,
						// and setOldController hands the previous controller over for reuse.
						if (TextUtils.isEmpty(iconUrl)) {
							imgIcon.setVisibility(View.GONE);
						} else {
							try {
								ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
								DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build();

								imgIcon.setController(controller);
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}
					TextView txt = view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(A);
						// The title colour follows the same "DARK" test as the layouts.
						if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> rows;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader a() {
			AccountHeaderCard header = new AccountHeaderCard(v);
			// The user's name and avatar are shown only when signed in with a non-empty name; a
			// signed-in user with an empty name gets the generic "account" title and the default
			// avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.name)) {
				header.A = account.user.name;
				header.iconUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> c() {
			// Rows are added in a fixed order. A signed-out account with sign-up enabled gets Sign
			// in and Sign up, while a signed-in account allowed both gets Messages, Conversations,
			// Profile and Sign out.
			rows = new ArrayList<CardWithList.ListObject>();
			if (!account.isSignedIn()) {
				AccountRowItem signinRow = new AccountRowItem(this);
				signinRow.label = getString(R.string.sign_in);
				signinRow.key = "SIGNIN";
				signinRow.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(signinRow);
			}
			// Sign-up also needs loaded forum info whose signUpEnabled equals "1"; a null value or
			// any other string hides the row.
			if (!account.isSignedIn() && account.forumInfo != null && account.forumInfo.signUpEnabled != null && account.forumInfo.signUpEnabled.equals("1")) {
				AccountRowItem signupRow = new AccountRowItem(this);
				signupRow.label = getString(R.string.sign_up);
				signupRow.key = "SIGNUP";
				signupRow.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(signupRow);
			}

			if (account.isSignedIn() && account.canMessage()) {
				AccountRowItem messageRow = new AccountRowItem(this);
				messageRow.label = getString(R.string.messages);
				messageRow.key = "MESSAGE";
				messageRow.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(messageRow);
			}
			if (account.isSignedIn() && account.canConverse()) {
				AccountRowItem conversationRow = new AccountRowItem(this);
				conversationRow.label = getString(R.string.conversations);
				conversationRow.key = "CONVERSATION";
				conversationRow.iconRes = R.drawable.ic_message_grey600_18dp;
				rows.add(conversationRow);
			}

			if (account.isSignedIn()) {
				AccountRowItem profileRow = new AccountRowItem(this);
				profileRow.label = getString(R.string.profile);
				profileRow.key = "PROFILE";
				profileRow.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				rows.add(profileRow);
			}

			if (account.isSignedIn()) {
				AccountRowItem signoutRow = new AccountRowItem(this);
				signoutRow.label = getString(R.string.sign_out);
				signoutRow.key = "SIGNOUT";
				signoutRow.iconRes = R.drawable.ic_person_grey600_18dp;
				rows.add(signoutRow);
			}

			return rows;
		}

		@Override
		public final View a(final CardWithList.ListObject item, final View cellView) {
			TextView txtLabel = cellView.findViewById(R.id.row_label);
			TextView txtValue = cellView.findViewById(R.id.row_value);
			ImageView imageView = cellView.findViewById(R.id.icon);
			AccountRowItem row = (AccountRowItem) item;
			txtLabel.setText(row.label);
			txtValue.setText(row.value);
			imageView.setImageResource(row.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return cellView;
		}

		@Override
		public final int d() {
			if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class AccountRowItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String key;

			public AccountRowItem(Card card) {
				super(card);
				a(new CardWithList.OnItemClickListener() {

					@Override
					public final void a(CardWithList.ListObject item) {
						AccountRowItem rowItem = (AccountRowItem) item;
						if (rowItem.key.equals("MESSAGE")) {
							Intent intent = new Intent(applicationContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.key.equals("CONVERSATION")) {
							Intent intent = new Intent(applicationContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.key.equals("SETTINGS")) {
							Intent intent = new Intent(applicationContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.key.equals("PEOPLE")) {
							Intent intent = new Intent(applicationContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (rowItem.key.equals("PROFILE")) {
							// Sign-in is checked again at click time because the account can
							// change after the row is built; the profile screen gets both the
							// user's name and id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(applicationContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.name);
								intent.putExtra("ARG_USER_ID", account.user.id);
								getActivity().startActivity(intent);
							}
						} else if (rowItem.key.equals("SIGNIN")) {
							Intent intent = new Intent(applicationContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the activity with request
							// codes 3 and 7 respectively.
							getActivity().startActivityForResult(intent, 3);
						} else if (rowItem.key.equals("SIGNUP")) {
							Intent intent = new Intent(applicationContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (rowItem.key.equals("SIGNOUT")) {
							// Sign-out first asks for confirmation, and the No button only
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// The in-memory user and the saved username and password are
									// cleared before the background sign-out starts, and the host
									// menu is refreshed when the host is MainActivity.
									account.user = null;
									applicationContext.accountSecrets.setUsername(account, null);
									applicationContext.accountSecrets.setPassword(account, null);
									new SignOutTask().execute();
									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).refreshMenu();
									}
								}
							}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		/**
		 * Unlike the forum header, this header always shows an image, falling back to a default
		 * avatar for the current theme when there is no avatar URL.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String iconUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(final View view) {
				if (view != null) {
					SimpleDraweeView imgIcon = view.findViewById(R.id.card_header_ico);
					if (imgIcon != null) {
						try {
							// A null or empty URL loads the dark or light default avatar resource,
							// matched to the same "DARK" test as the layouts.
							if (TextUtils.isEmpty(iconUrl)) {
								if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
									ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build();
									DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build();

									imgIcon.setController(controller);
								} else {
									ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build();
									DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build();

									imgIcon.setController(controller);
								}
							} else {
								ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
								DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setAutoPlayAnimations(false).setOldController(imgIcon.getController()).build();

								imgIcon.setController(controller);
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}
					TextView txt = view.findViewById(R.id.card_header_title);
					if (txt != null) {
						txt.setText(A);
						if (applicationContext.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
							txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txt.setTextColor(applicationContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	final class ProgressAnimationListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressAnimationListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {

		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// Hiding the bar at the end of the fade keeps it from reappearing at full opacity once
			// the animation is cleared.
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the search view handle closing itself.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and the query, then collapses the search
		// view. Returning true tells the view the submit was handled.
		Intent intent = new Intent(applicationContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// searchItem is assigned in onCreateOptionsMenu, the only place this listener is
		// registered.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the search view's default handling; no live
		// filtering happens here.
		return false;
	}
}
