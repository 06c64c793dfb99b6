/*
 * Shows the disclaimer as one black TextView, added with padding to the inherited content layout
 * under the disclaimer title.
 */
package de.fenrovex.mediapp;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;

public class DisclaimerActivity extends FenrovexActivity {

	private TextView disclaimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//CUSTOM TITLE
		setTitle(R.string.disclaimer_title);

		//CUSTOM CONTENT
		this.fenrovexContentLayout.setPadding(15, 30, 15, 30);
		
		this.disclaimer = new TextView(this);
		this.disclaimer.setText(R.string.disclaimer_text);

		this.disclaimer.setTextColor(Color.BLACK);
		// Scale 1 keeps the disclaimer text at normal, unstretched width.
		this.disclaimer.setTextScaleX(1);

		this.fenrovexContentLayout.addView(this.disclaimer);

	}

}
