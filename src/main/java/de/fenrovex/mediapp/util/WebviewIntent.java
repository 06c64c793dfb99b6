package de.fenrovex.mediapp.util;

import android.content.Context;
import android.content.Intent;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.WebviewActivity;

/**
 * Starts {@link WebviewActivity} showing the given URL under the given title.
 */
public class WebviewIntent extends Intent {

	public WebviewIntent(Context context, String titleText, String url) {
		super(context, WebviewActivity.class);

		putExtra(context.getString(R.string.TITEL_KEY), titleText);
		putExtra(context.getString(R.string.URL_KEY), url);
	}
}
