/*
 * Shows a page in a WebView, taking the title and URL from intent extras keyed by string
 * resources. URLs without an http or https scheme are treated as paths relative to the offline
 * files directory, and the activity closes if such a path resolves outside it. The WebView client
 * logs links starting with "callback", hands tel: links to the dialer and lets all others load.
 * The back key walks the page history, and destruction clears the cache and all cookies.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.util.FileHelper;
import de.fenrovex.mediapp.util.LogHelper;

import java.io.File;
import java.io.IOException;

public class WebviewActivity extends FenrovexActivity {

  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fenrovex_webview);

    String title =
        this.getIntent().getStringExtra(this.getString(R.string.TITEL_KEY));
    this.setTitle(title);

    String url =
        this.getIntent().getStringExtra(this.getString(R.string.URL_KEY));

    // URLs without a web scheme point to files in the offline directory
    String scheme = Uri.parse(url).getScheme();
    // A plain relative path parses with a null scheme, which equalsIgnoreCase treats as no match,
    // so it enters this branch.
    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
      String offlineDir = String.valueOf(FileHelper.getOfflineFilesDir(this));
      if (!isInOfflineDir(offlineDir, url)) {
        // Returning right after finish stops onCreate before any WebView or cookie setup.
        finish();
        return;
      }
      url = "file://" + offlineDir + "/" + url;
    }

    this.loadUrl(url);

    // CookieSyncManager must be created before getInstance is called; the isapp=true cookie is
    // then stored for this URL.
    CookieSyncManager.createInstance(this);
    CookieSyncManager.getInstance().startSync();
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setCookie(url, "isapp=true");
  }

  /**
   * Canonicalizes both paths, resolving .. and symbolic links, then walks up from the target's
   * parent looking for the base. For "pages/a.html" the parent is base/pages, whose parent is
   * base, so it passes; "../a.html" starts above base and never meets it. A path naming the base
   * itself, or any IOException, yields false.
   */
  private static boolean isInOfflineDir(String offlineDir, String path) {
    try {
      File base = new File(offlineDir).getCanonicalFile();
      File target = new File(base, path).getCanonicalFile().getParentFile();
      while (target != null) {
        if (target.equals(base)) {
          return true;
        }
        target = target.getParentFile();
      }
      return false;
    } catch (IOException e) {
      return false;
    }
  }

  private void loadUrl(String url) {
    this.webView = (WebView) this.findViewById(R.id.webview);
    this.webView.setBackgroundColor(Color.TRANSPARENT);
    this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new SkodaWebViewClient());

    // setLayerType and setAllowContentAccess exist from API 11, and the file-URL access settings
    // below from API 16, so older devices skip these calls.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      this.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
      this.webView.getSettings().setAllowContentAccess(true);
    }

    // transparent background
    this.webView.setBackgroundColor(Color.TRANSPARENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
      this.webView.getSettings().setAllowFileAccessFromFileURLs(true);
      this.webView.getSettings().setAllowFileAccess(true);
    }

    // load
    this.webView.loadUrl(url);
  }

  private class SkodaWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Returning true tells the WebView the URL was handled here and must not be loaded; false
      // lets it load normally.
      boolean processed = true;

      if (url.startsWith("callback")) {
        // Callback URLs are only logged, yet still count as handled.
        LogHelper.logD(this.getClass(), url);
      } else if (url.startsWith("tel:")) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        WebviewActivity.this.startActivity(intent);
      } else {
        processed = false;
      }
      return processed;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // if backbutton is pressed and browser can go back -> go back
    if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
      this.webView.goBack();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onDestroy() {

    // Clears the cache of the WebView.
    if (this.webView != null) {
      this.webView.clearCache(true);
    }

    // Removes all cookies.
    CookieManager cm = CookieManager.getInstance();
    // Clears every cookie in the app's WebView cookie store, including the isapp marker set in
    // onCreate.
    cm.removeAllCookie();

    super.onDestroy();
  }

}
