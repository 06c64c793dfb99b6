/*
 * Shows the BMI value and classification received as intent extras and animates a pointer image
 * down to the step chosen by BMICounterActivity. The pointer is placed from a one-time pre-draw
 * listener, because the view heights it needs are known only after layout.
 */
package de.fenrovex.mediapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;

public class BMIResultActivity extends FenrovexActivity {

	private TextView resultText;

	private ImageView classificationPointer;

	private View parent;

	private TranslateAnimation animation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmi_result_layout);

		setTitle(R.string.bmi_counter_titel);

		initContent();
	}

	private void initContent() {

		resultText = (TextView) findViewById(R.id.bmi_result_layout_result_text);
		classificationPointer = (ImageView) findViewById(R.id.bmi_result_layout_pointer);
		parent = findViewById(R.id.bmi_result_layout_parent);

		resultText.setText(getString(R.string.bmi_counter_result,
			getIntent().getStringExtra("BMI_VALUE"),
			getIntent().getStringExtra("BMI_CLASSIFICATION")));

		parent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				positionPointer();
				parent.getViewTreeObserver().removeOnPreDrawListener(this);
				// Removing the listener makes positionPointer run once, and returning false
				// cancels this drawing pass.
				return false;
			}
		});
	}

	private void positionPointer() {

		float pointerHeight = classificationPointer.getHeight(), parentHeight = parent.getHeight();

		// free height relative to the parent, divided into 20 pointer steps
		float pointerMoveUnit = (1 - pointerHeight / parentHeight) / 20, pointerStartPosition = 7 * pointerMoveUnit; // start position

		// A missing extra gives step 0, the top of the range.
		int classificationPosition = getIntent().getIntExtra("BMI_CLASSIFICATION_POINTER", 0);

		float pointerEndPosition = classificationPosition * pointerMoveUnit;

		animation = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f,
			Animation.RELATIVE_TO_PARENT, pointerStartPosition,
			Animation.RELATIVE_TO_PARENT, pointerEndPosition);

		animation.setDuration(3000); // animation duration
		animation.setStartTime(3000); // start time
		animation.setFillEnabled(true);
		// Fill-after keeps the pointer at its end step once the three-second move finishes,
		// instead of snapping back to where it started.
		animation.setFillAfter(true);

		classificationPointer.startAnimation(animation);
	}
}
