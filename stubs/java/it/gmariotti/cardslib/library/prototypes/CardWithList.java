// Stand-in for cardslib's CardWithList (it.gmariotti.cardslib), which no registry serves here: only the members the app calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	public CardHeader header;
	public List<ListObject> rows;
	public boolean shadow = true;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the card: its header, its own set-up, then its rows. */
	public void w() {
		header = a();
		b();
		rows = c();
	}

	/** Whether the card casts a shadow. */
	public void a(boolean shadow) {
		this.shadow = shadow;
	}

	protected abstract CardHeader a();

	protected abstract void b();

	protected abstract List<ListObject> c();

	/** Fills a row view inflated from d(). */
	public abstract View a(ListObject item, View view);

	/** The row layout. */
	public abstract int d();

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void a(ListObject item);
	}

	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
		}

		public void a(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return listener;
		}
	}
}
