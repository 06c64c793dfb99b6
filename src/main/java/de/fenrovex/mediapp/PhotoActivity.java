package de.fenrovex.mediapp;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the image file whose path is the String extra "photo" full screen; it can be zoomed.
 */
public class PhotoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PhotoView photoView = new PhotoView(this);
		photoView.setBackgroundColor(Color.BLACK);
		// the path as it is, as PassActivity gives its pages
		photoView.setImageURI(Uri.parse(getIntent().getStringExtra("photo")));
		setContentView(photoView);
	}
}
