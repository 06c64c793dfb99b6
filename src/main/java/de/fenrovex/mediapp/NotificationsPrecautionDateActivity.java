/*
 * Shows a single precaution-date reminder opened from an alarm intent. It clears the posted
 * notification, parses one NotificationsPrecautiondate from a JSON extra with Gson, and renders it
 * as a one-row table. Setup follows a fixed order: parse, window format, content view, view
 * lookup, and then initContent, which reads the parsed object, the inflater and the content
 * layout.
 */
package de.fenrovex.mediapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.util.NotificationsPrecautiondate;

public class NotificationsPrecautionDateActivity extends FenrovexActivity {

	private NotificationManager notificationManager;
	private NotificationsPrecautiondate notificationsPrecautiondate;
	private Gson gson;

	private LinearLayout fenrovexLayout;
	private LinearLayout fenrovexContentLayout;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Termin-Erinnerung");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The cancel uses the same id int as the medication reminder screen. Either screen clears
		// whatever notification was posted under that id.
		notificationManager.cancel(R.string.FENROVEX_NOTIFICATION_ID);

		Intent alarmIntent = getIntent();
		String notificationPrecautionDateJsonString = alarmIntent
				.getStringExtra(getString(R.string.NOTIFICATION_PRECAUTION_DATE_KEY));
		gson = new Gson();
		notificationsPrecautiondate = gson.fromJson(
				notificationPrecautionDateJsonString,
				NotificationsPrecautiondate.class);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.fenrovex_layout);

		fenrovexLayout = (LinearLayout) findViewById(R.id.fenrovex_layout);
		fenrovexContentLayout = (LinearLayout) findViewById(R.id.fenrovex_content_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initContent();
	}

	private void initContent() {
		// The table and its single row are inflated separately. The row goes into the table's
		// inner layout, and the table goes into the content layout.
		View precautionDatesLayout = inflater.inflate(
				R.layout.precaution_dates_table, null);
		View precautionDateItem = inflater.inflate(
				R.layout.precaution_dates_item, null);
		LinearLayout precautionDatesLay = (LinearLayout) precautionDatesLayout
				.findViewById(R.id.precaution_dates_lay);
		TextView examination = (TextView) precautionDateItem
				.findViewById(R.id.precaution_date_item_examination);
		TextView date = (TextView) precautionDateItem
				.findViewById(R.id.precaution_date_item_date);

		// An empty examination keeps the layout's default text. The date is set even when it is
		// empty.
		if (!notificationsPrecautiondate.getExamination().equals("")) {
			examination.setText(notificationsPrecautiondate.getExamination());
		}
		date.setText(notificationsPrecautiondate.getDate());

		// Both texts get the same fixed green color.
		examination.setTextColor(Color.parseColor("#31B404"));
		date.setTextColor(Color.parseColor("#31B404"));

		// The arrow is set to GONE, so it takes no space. This screen adds no click handling to
		// the row.
		precautionDateItem.findViewById(R.id.precaution_date_item_arrow)
				.setVisibility(View.GONE);

		precautionDatesLay.addView(precautionDateItem);

		fenrovexContentLayout.addView(precautionDatesLayout);
	}
}
