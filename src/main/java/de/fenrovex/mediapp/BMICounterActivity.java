/*
 * Collects weight in kilograms, height in centimetres and sex through dialogs, computes a rounded
 * BMI and opens BMIResultActivity with the value, a classification string and a pointer step. The
 * weight and height views hold the number followed by a space and a unit, and filterValue strips
 * that suffix whenever the number is needed. On calculate, calculateBMI runs first.
 * determineClassification then sets the pointerPosition field as a side effect, and the listener
 * reads that field into the intent. Missing input or a zero result shows a toast instead.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.FenrovexActivity;

public class BMICounterActivity extends FenrovexActivity {

	private Button calculate;

	/**
	 * These views are the form's only state. Weight and height show the number plus a space and
	 * the unit string, and sex shows one of the two localized sex strings.
	 */
	private TextView weight, height, sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(R.string.bmi_counter_titel);

		initContent();
	}

	private void initContent() {

		initIntroduction(R.string.bmi_counter_introduction);

		View bmiCounterLayout = inflater.inflate(R.layout.bmi_counter_layout, null);

		View weightItem = bmiCounterLayout.findViewById(R.id.bmi_counter_layout_weight_item),
			heightItem = bmiCounterLayout.findViewById(R.id.bmi_counter_layout_height_item),
			sexItem = bmiCounterLayout.findViewById(R.id.bmi_counter_layout_sex_item);

		((TextView) weightItem.findViewById(R.id.navigation_item_with_value_name))
			.setText(R.string.bmi_counter_weight);

		((TextView) heightItem.findViewById(R.id.navigation_item_with_value_name))
			.setText(R.string.bmi_counter_height);

		((TextView) sexItem.findViewById(R.id.navigation_item_with_value_name)).setText(R.string.bmi_counter_sex);

		weight = (TextView) weightItem.findViewById(R.id.navigation_item_with_value_value);
		weight.setHint(R.string.bmi_counter_kg);

		height = (TextView) heightItem.findViewById(R.id.navigation_item_with_value_value);
		height.setHint(R.string.bmi_counter_cm);

		sex = (TextView) sexItem.findViewById(R.id.navigation_item_with_value_value);
		// Male is preselected, so the sex row always holds a value to compare in
		// determineClassification.
		sex.setText(R.string.familyMember_sex_male);

		calculate = (Button) bmiCounterLayout.findViewById(R.id.bmi_counter_layout_calculate);
		calculate.setOnClickListener(calculateClickListener);

		weightItem.setBackgroundResource(R.drawable.list_item_selector_top);
		heightItem.setBackgroundResource(R.drawable.list_item_selector);
		sexItem.setBackgroundResource(R.drawable.list_item_selector_bottom);

		weightItem.setOnClickListener(weightItemClickListener);
		heightItem.setOnClickListener(heightItemClickListener);
		sexItem.setOnClickListener(sexItemClickListener);

		fenrovexContentLayout.addView(bmiCounterLayout);
	}

	private final View.OnClickListener weightItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BMICounterActivity.this);
			prepareInputDialog(builder, getString(R.string.bmi_counter_weight), filterValue(weight.getText()
				.toString()));
			// Digit-only input capped at three characters allows whole numbers from 0 to 999, with
			// no sign or decimal point.
			inputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputDialogEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

			builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					String value = inputDialogEditText.getText().toString();

					if (!value.equals("")) {

						// Integer.valueOf drops leading zeros, so "075" is shown as 75 followed by
						// a space and the kg unit. That space and unit are what filterValue later
						// removes.
						weight.setText(Integer.valueOf(value) + " " + getString(R.string.bmi_counter_kg));
					}
					else {
						// An empty entry clears the view, so calculate shows the missing-parameter
						// toast.
						weight.setText(value);
					}

				}

			});
			builder.show();
		}
	};

	private final View.OnClickListener heightItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BMICounterActivity.this);
			prepareInputDialog(builder, getString(R.string.bmi_counter_height), filterValue(height.getText()
				.toString()));
			inputDialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputDialogEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

			builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = inputDialogEditText.getText().toString();

					if (!value.equals("")) {
						// Same handling as weight. For example, "0175" becomes 175 followed by a
						// space and the cm unit.
						height.setText(Integer.valueOf(value) + " " + getString(R.string.bmi_counter_cm));
					}

					else {
						height.setText(value);
					}

				}
			});
			builder.show();
		}
	};

	private final View.OnClickListener sexItemClickListener = new View.OnClickListener() {

		// Seeded from the current view text on each click and copied back to the view only on OK,
		// so closing the dialog any other way leaves sex unchanged.
		private String sexValue;

		@Override
		public void onClick(View v) {
			sexValue = sex.getText().toString();
			final CharSequence[] items = { getString(R.string.familyMember_sex_male),
				getString(R.string.familyMember_sex_female) };
			AlertDialog.Builder builder = new AlertDialog.Builder(BMICounterActivity.this);
			builder.setTitle(R.string.bmi_counter_sex);
			// Any text other than the male string preselects the female entry at index 1.
			builder.setSingleChoiceItems(items,
				sexValue.equals(getString(R.string.familyMember_sex_male)) ? 0 : 1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						sexValue = items[item].toString();
					}

				});

			builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					sex.setText(sexValue);
				}
			});
			builder.show();
		}
	};

	private final View.OnClickListener calculateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String weight_str = weight.getText().toString(), height_str = height.getText().toString();

			if (!weight_str.equals("") && !height_str.equals("")) {

				// filterValue turns a shown value such as "75 kg" back into "75" before parsing.
				float weightValue = Float.valueOf(filterValue(weight_str));
				float heightValue = Float.valueOf(filterValue(height_str));

				// calculateBMI returns 0 for a zero height, and a zero weight also rounds to 0.
				// Both cases fall through to the toast below.
				int bmi = calculateBMI(weightValue, heightValue);

				if (bmi != 0) {

					// Must run before the extras are filled, because it sets pointerPosition as a
					// side effect.
					String classification = determineClassification(bmi);

					Intent intent = new Intent(BMICounterActivity.this, BMIResultActivity.class);

					intent.putExtra("BMI_VALUE", String.valueOf(bmi));
					intent.putExtra("BMI_CLASSIFICATION", classification);
					intent.putExtra("BMI_CLASSIFICATION_POINTER", pointerPosition);
					startActivity(intent);
				}

				else {
					Toast.makeText(BMICounterActivity.this, R.string.bmi_counter_calculate_no_parameter_case,
						Toast.LENGTH_LONG).show();
				}
			}

			else {
				Toast.makeText(BMICounterActivity.this, R.string.bmi_counter_calculate_no_parameter_case,
					Toast.LENGTH_LONG).show();
			}

		}

	};

	/**
	 * Pointer step for BMIResultActivity, written by determineClassification. It is 0 to 14 for
	 * the sex-dependent bands and 16 to 20 for BMI above 30.
	 */
	int pointerPosition;

	/**
	 * Height arrives in centimetres and is converted to metres. For 70 kg and 175 cm, 70 / (1.75 ×
	 * 1.75) ≈ 22.86, which rounds to 23.
	 */
	private int calculateBMI(float weight, float height) {

		int bmi = 0;

		if (height != 0) {

			float heightInMeter = height / 100f;

			bmi = Math.round(weight / (heightInMeter * heightInMeter));

		}

		return bmi;

	}

	/**
	 * BMI above 30 is handled the same for both sexes, in two-point bands from 31–32 → 16 up to 39
	 * and above → 20. Lower values use per-sex bands, where each BMI maps to one step and values
	 * beyond a band's end take its first or last step. For example, BMI 23 gives optimal weight
	 * with step 8 for a male and step 9 for a female, because the female bands start one point
	 * lower.
	 */
	private String determineClassification(int bmi) {

		String classification;

		// Adipositos
		if (bmi > 30) {

			if (bmi <= 32) {

				pointerPosition = 16;
			}

			else if (bmi <= 34) {

				pointerPosition = 17;
			}

			else if (bmi <= 36) {

				pointerPosition = 18;
			}

			else if (bmi <= 38) {

				pointerPosition = 19;
			}

			else {

				pointerPosition = 20;
			}

			classification = getString(R.string.bmi_counter_adipositos);

		}

		else {

			// Male User
			if (sex.getText().equals(getString(R.string.familyMember_sex_male))) {

				// Male bands: below 20 is underweight (16–19 → steps 1–4, 15 or less → 0), 20–24
				// is optimal (steps 5–9), and 25–30 is overweight (25–28 → 10–13, 29 and 30 → 14).
				if (bmi < 20) { // underweight male user

					if (bmi == 19) {
						pointerPosition = 4;
					}

					else if (bmi == 18) {
						pointerPosition = 3;
					}

					else if (bmi == 17) {
						pointerPosition = 2;
					}

					else if (bmi == 16) {
						pointerPosition = 1;
					}

					else {
						pointerPosition = 0;
					}

					classification = getString(R.string.bmi_counter_underweight);

				}

				else if (bmi >= 20 && bmi < 25) { // optimalweight male user

					if (bmi == 20) {
						pointerPosition = 5;
					}

					else if (bmi == 21) {
						pointerPosition = 6;
					}

					else if (bmi == 22) {
						pointerPosition = 7;
					}

					else if (bmi == 23) {
						pointerPosition = 8;
					}

					else {
						pointerPosition = 9;
					}

					classification = getString(R.string.bmi_counter_optimalweight);

				}

				else { // overweight male user

					if (bmi == 25) {
						pointerPosition = 10;
					}

					else if (bmi == 26) {
						pointerPosition = 11;
					}

					else if (bmi == 27) {
						pointerPosition = 12;
					}

					else if (bmi == 28) {
						pointerPosition = 13;
					}

					else {
						pointerPosition = 14;
					}

					classification = getString(R.string.bmi_counter_overweight);
				}
			}

			// female user
			else {
				// underweight
				if (bmi < 19) {

					if (bmi == 18) {
						pointerPosition = 4;
					}

					else if (bmi == 17) {
						pointerPosition = 3;
					}

					else if (bmi == 16) {
						pointerPosition = 2;
					}

					else if (bmi == 15) {
						pointerPosition = 1;
					}

					else {
						pointerPosition = 0;
					}

					classification = getString(R.string.bmi_counter_underweight);

				}

				else if (bmi >= 19 && bmi < 24) { // optimalweight

					if (bmi == 19) {
						pointerPosition = 5;
					}

					else if (bmi == 20) {
						pointerPosition = 6;
					}

					else if (bmi == 21) {
						pointerPosition = 7;
					}

					else if (bmi == 22) {
						pointerPosition = 8;
					}

					else {
						pointerPosition = 9;
					}

					classification = getString(R.string.bmi_counter_optimalweight);
				}

				else { // overweight female user

					if (bmi == 24) {
						pointerPosition = 10;
					}

					else if (bmi == 25) {
						pointerPosition = 11;
					}

					else if (bmi == 26) {
						pointerPosition = 12;
					}

					else if (bmi == 27) {
						pointerPosition = 13;
					}

					else {
						pointerPosition = 14;
					}

					classification = getString(R.string.bmi_counter_overweight);

				}

			}

		}

		return classification;

	}

	// strips the trailing unit suffix (" kg" / " cm")
	private String filterValue(String value) {
		// Removes exactly three characters, so "175 cm" becomes "175", while an empty string stays
		// empty.
		return !value.equals("") ? value.substring(0, value.length() - 3) : "";
	}

}
