// Stand-in for cardslib's CardViewNative (it.gmariotti.cardslib), which no registry serves here: shows a
// CardWithList as its header followed by one view a row, a tap on a row calling its listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		final CardWithList list = (CardWithList) card;
		setElevation(list.shadow ? 4 * getResources().getDisplayMetrics().density : 0);
		View headerView = inflate(getContext(), list.header.innerLayout, null);
		list.header.a(headerView);
		addView(headerView);
		for (final CardWithList.ListObject item : list.rows) {
			View rowView = list.a(item, inflate(getContext(), list.d(), null));
			rowView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.getOnItemClickListener() != null) {
						item.getOnItemClickListener().a(item);
					}
				}
			});
			addView(rowView);
		}
	}

	/** Shows a new card in place of the one shown. */
	public void a(Card card) {
		setCard(card);
	}
}
