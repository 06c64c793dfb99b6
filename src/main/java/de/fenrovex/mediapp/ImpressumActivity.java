/*
 * Shows a legal notice page inside a WebView placed in the shared content layout. onCreate builds
 * the WebView first and only then loads the page, because loadUrl works on the webView field.
 * Links starting with mailto are handed to a mail app, other links load in the same view, and page
 * progress drives the action bar progress indicator. When the device is offline, a notice dialog
 * appears instead of the page.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.util.Utils;

import java.util.Locale;

public class ImpressumActivity extends FenrovexActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.impressum_title);
		initContent();
		loadUrl("http://www.insurer.example/de/subs/mediapp_2/impressum_mediapp.xhtml");
	}

	public void initContent() {
		webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the mailto test lowercases the URL, with the German locale, so it is
				// case-insensitive; the URL is loaded as given.
				boolean result;
				if (url.toLowerCase(Locale.GERMAN).startsWith("mailto:")) {
					// ACTION_SENDTO with the mailto URI lets a mail app compose the message, and
					// returning true keeps the WebView from loading that URL itself.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					result = true;
				} else {
					view.loadUrl(url);
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The WebChromeClient reports progress from 0 to 100, while setSupportProgress
				// expects 0 to 10000, so a value of 45 becomes 4500.
				setSupportProgress(newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		// setPadding takes pixels, so the 15 on top and bottom is not scaled by screen density.
		fenrovexContentLayout.setPadding(0, 15, 0, 15);
		fenrovexContentLayout.addView(webView);
	}

	protected void loadUrl(String url) {
		if (!Utils.isOnline(this)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.hinweis));
			dialog.setMessage(getString(R.string.message_kein_internet));
			dialog.setPositiveButton(getString(R.string.button_ok), null);
			dialog.show();
		} else {
			webView.loadUrl(url);
		}
	}

}
