/*
 * Shows a forum module's statistics as a single list card, or an empty view when there is nothing
 * to show. After the activity is created, the fragment reads the module id, looks up its account,
 * hides both result views and starts a LoadStatisticsTask. That task shows a progress bar and
 * fetches statistics off the main thread. Back on the main thread it turns each present count into
 * a labelled, formatted StatisticsItem and hands the list to a StatisticsCard, which builds one
 * tappable row per item. The refresh menu item and a matching activity result start the same task
 * again.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.model.StatisticsItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.data.ForumStore;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.task.BaseAsyncTask.TaskStatus;
import com.diabetic.food.corner.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate and shared by the fragment and its inner classes for theme colours, the
	 * forum store and toasts.
	 */
	protected ApplicationContext app;
	protected long moduleId;
	private CardViewNative statisticsCard;
	private ForumAccount account;
	private LoadStatisticsTask loadTask;
	private TextView emptyView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The application object must be an ApplicationContext, or this cast throws.
		app = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Only the exact string "DARK" selects the dark layout; any other value, in any case, gets
		// the light one.
		if (app.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_statistics_light, null);
		}

		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		// The fragment needs an arguments bundle; without one, getLong is called on null and
		// throws.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		account = app.forumStore.getAccount(moduleId);
		
		// Both views are found through the activity and hidden until the first load decides which
		// of them to show.
		statisticsCard = this.getActivity().findViewById(R.id.card_statistics_stats);
		statisticsCard.setVisibility(View.GONE);
		
		emptyView = this.getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// Load
		loadTask = new LoadStatisticsTask();
		loadTask.execute();

	}

	// ================================================================================
	// OPTION MENU
	// ================================================================================

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		// Color.parseColor throws on a colour string it cannot parse; the exception is logged and
		// the icon keeps whatever the inflated menu gave it.
		try {
			MenuItem item = menu.findItem(R.id.menu_refresh);
			// A white contrast colour means the action bar is dark, so the white icon is used.
			if (ColorUtils.getContrastColor(Color.parseColor(app.themeSettings.colors.ActionBarBgColor)) == Color.WHITE) {
				item.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				item.setIcon(R.drawable.ic_refresh_black_24dp);
			}

		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when no task exists or the last one has finished, so repeated
			// taps never run two loads at once.
			if (loadTask == null || loadTask.status == TaskStatus.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// The click is passed on to the superclass rather than reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	// ================================================================================
	// LOAD STATISTICS TASK
	// ================================================================================

	private final class LoadStatisticsTask extends BaseAsyncTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView() can return null at this point, and the resulting exception is caught
				// and logged so the load still runs.
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object taskResult) {
			// The result is null when loadStatistics caught an exception; that case falls into the
			// failure branch below.
			ForumStore.Result result = (ForumStore.Result) taskResult;

			// After the fragment is detached, getString and getActivity can no longer be used, so
			// the method returns without touching any view, the progress bar included.
			if (!ForumStatisticsFragment.this.isAdded()) {
				return;
			}

			if (result != null && result.success == true && result.data != null) {
				
				// Formats with the default locale's grouping; for example, 12345 becomes "12,345"
				// in a US English locale.
				DecimalFormat formatter = new DecimalFormat();
				List<StatisticsItem> stats = new ArrayList<StatisticsItem>();

				// Each count becomes a row only when it is non-null, always in this order:
				// threads, posts, members, active members, online, guests. If only posts and
				// members are set, the card has two rows.
				if (((ForumStatistics)result.data).threads != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.total_threads);
					item.value=formatter.format(((ForumStatistics)result.data).threads);
					stats.add(item);
				}
				
				if (((ForumStatistics)result.data).posts != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.total_posts);
					item.value=formatter.format(((ForumStatistics)result.data).posts);
					stats.add(item);
				}
				
				if (((ForumStatistics)result.data).members != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.total_members);
					item.value=formatter.format(((ForumStatistics)result.data).members);
					stats.add(item);
				}

				if (((ForumStatistics)result.data).activeMembers != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.active_members);
					item.value=formatter.format(((ForumStatistics)result.data).activeMembers);
					stats.add(item);
				}

				if (((ForumStatistics)result.data).online != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.total_online);
					item.value=formatter.format(((ForumStatistics)result.data).online);
					stats.add(item);
				}
				
				if (((ForumStatistics)result.data).guests != null) {
					StatisticsItem item = new StatisticsItem();
					item.label=getString(R.string.guest_online);
					item.value=formatter.format(((ForumStatistics)result.data).guests);
					stats.add(item);
				}

				// All counts being null is treated like a failed load and shows the empty view.
				if (stats.size() > 0) {
					StatisticsCard card = new StatisticsCard(app);
					card.items = stats;
					card.w();
					// The first successful load attaches the card to the view; later loads hand
					// the new card to the view that already has one.
					if (statisticsCard.getCard() == null) {
						statisticsCard.setCard(card);
					} else {
						statisticsCard.a(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

			} else {
				// This branch covers a failed load, a null result and missing data; a toast
				// appears only when the result carries a non-empty message.
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
				String message = null;
				if (result != null && result.message != null && result.message.length()>0)
					message = result.message;

				if (message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
			}

			try {
				// The progress bar fades out whether the load succeeded or not, as long as the
				// fragment still has a view.
				if (getView() != null) {
					ProgressBar progressBar = getView().findViewById(R.id.progress);
					Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The bar is set to GONE only when the fade ends, so the animation can be
					// seen.
					fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
					progressBar.startAnimation(fadeOut);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Runs on the background thread. When the account has no statistics yet, the module is
		 * loaded before the statistics are read. Any exception, including one from a null account,
		 * is logged and turned into a null result.
		 */
		private ForumStore.Result<ForumStatistics> loadStatistics() {
			ForumStore.Result<ForumStatistics> result = null;

			try {
				if (account.statistics == null) {
					app.forumStore.loadModule(moduleId);
				}
				result = app.forumStore.getStatistics(moduleId);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				result = null;
			}

			return result;
		}

	}
	
	// ================================================================================
	// ANIMATION LISTENER
	// ================================================================================

	final class ProgressFadeListener implements Animation.AnimationListener {
		/**
		 * Holds the bar to hide once the fade-out animation ends.
		 */
		private ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	}
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 111 triggers a reload; every other result is ignored here.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}
	
	
	// ================================================================================
	// STATISTICS CARD
	// ================================================================================
	
	public final class StatisticsCard extends CardWithList {

		/**
		 * c() iterates this list without a null check, so it must be assigned before the card
		 * builds its rows.
		 */
		List<StatisticsItem> items;
		private List<CardWithList.ListObject> rows;

		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader a() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			// The header's A field holds the title text that a(View) later writes into the
			// header's title view.
			header.A = getString(R.string.statistics);

			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<CardWithList.ListObject> c() {
			// Builds a fresh row list on each call, one row per item, and gives every row the same
			// icon.
			rows = new ArrayList<CardWithList.ListObject>();

			for (StatisticsItem item : items) {
				StatisticsRowCard row = new StatisticsRowCard(this);
				row.label = item.label;
				row.value = item.value;
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public final View a(CardWithList.ListObject item, View view) {
			// Binds one row: copies its label and value into the inflated row view and sets and
			// tints its icon.
			TextView label = view.findViewById(R.id.row_label);
			TextView value = view.findViewById(R.id.row_value);
			ImageView icon = view.findViewById(R.id.icon);

			StatisticsRowCard row = (StatisticsRowCard) item;
			label.setText(row.label);
			// Values longer than 20 characters are cut to their first 19 characters plus "..."; a
			// 25-character value is shown as 22 characters.
			if (row.value.length() > 20) {
				value.setText(row.value.substring(0, 19) + "...");
			} else {
				value.setText(row.value);
			}

			icon.setImageResource(row.iconRes);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			// Picks the row layout by the same "DARK" test used for the fragment layout.
			if (app.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		
		
		public final class StatisticsRowCard extends CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			/**
			 * The tap listener toasts the full value, so values cut short in the row can still be
			 * read.
			 */
			public StatisticsRowCard(Card parentCard) {
				super(parentCard);

				// Show the full value when a row is tapped
				this.a(new CardWithList.OnItemClickListener() {
					@Override
					public final void a(CardWithList.ListObject item) {
						StatisticsRowCard row = (StatisticsRowCard) item;
						Toast.makeText(app, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		
		public final class StatisticsHeaderCard extends CardHeader {

			/**
			 * A null or empty URL hides the header icon instead of loading an image.
			 */
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// Each view lookup is checked for null, so a header layout without an icon or
				// title view still binds without error.
				if (view != null) {
					// Set information to card content

					SimpleDraweeView icon = view.findViewById(R.id.card_header_ico);
					if (icon != null) {
						if (TextUtils.isEmpty(imageUrl)) {
							icon.setVisibility(View.GONE);
						} else {
							try {
								// Passes the icon's current controller as the old one so Fresco
								// can reuse it; any exception while building the request is logged
								// and the icon is left as it was.
								icon.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
										.setOldController(icon.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView title = view.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);
						// The title colour follows the same "DARK" theme test as the layouts.
						if (app.themeSettings.colors.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(app.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	
}
