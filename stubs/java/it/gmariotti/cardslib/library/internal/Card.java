// Stand-in for cardslib's Card (it.gmariotti.cardslib), which no registry serves here: only the members the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	protected Context v;

	public Card(Context context) {
		v = context;
	}
}
