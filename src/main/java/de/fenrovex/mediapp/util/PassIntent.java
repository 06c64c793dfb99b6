package de.fenrovex.mediapp.util;

import android.content.Context;
import android.content.Intent;

import de.fenrovex.mediapp.PassActivity;
import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.FotoUrl;

import java.util.List;

/**
 * Starts {@link PassActivity} for the pass with the given title.
 */
public class PassIntent extends Intent {

	/**
	 * Shows and edits the pass photos of the current family member (FULL_MODE).
	 */
	public PassIntent(Context context, String titleText) {
		super(context, PassActivity.class);

		putExtra(context.getString(R.string.TITEL_KEY), titleText);
	}

	/**
	 * Same as {@link #PassIntent(Context, String)} for the entry at the given list index (glasses).
	 */
	public PassIntent(Context context, String titleText, int index) {
		this(context, titleText);

		putExtra(context.getString(R.string.INDEX_KEY), index);
	}

	/**
	 * Only shows the given photos (VIEW_MODE).
	 */
	public PassIntent(Context context, String titleText, List<FotoUrl> fotoUrls) {
		this(context, titleText);

		final String[] urls = new String[fotoUrls.size()];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = fotoUrls.get(i).getUrl();
		}
		putExtra(context.getString(R.string.ACTIVITY_MODE_KEY), PassActivity.VIEW_MODE);
		putExtra(context.getString(R.string.PASS_KEY), urls);
	}
}
