// Stand-in for cardslib's CardHeader (it.gmariotti.cardslib), which no registry serves here: only the members the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	public String A;
	public final int innerLayout;

	public CardHeader(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	/** Fills the view inflated from innerLayout. */
	public void a(View view) {
	}
}
