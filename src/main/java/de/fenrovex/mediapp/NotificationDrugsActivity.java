/*
 * Shows a medication reminder opened from an alarm intent. It clears the posted notification and
 * reads two JSON extras with Gson: a list of drugs and one taking-time object. It then renders
 * them as a table and a value row in the content layout. onCreate must finish parsing, set the
 * content view and look up the inflater and content layout before initContent, because both render
 * steps read these fields. The activity finishes itself in onStop, so it does not stay around once
 * it is hidden.
 */
package de.fenrovex.mediapp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.util.NotificationsDrug;
import de.fenrovex.mediapp.util.NotificationsTakingTime;

import java.lang.reflect.Type;
import java.util.List;

public class NotificationDrugsActivity extends FenrovexActivity {

	private NotificationManager notificationManager;
	private List<NotificationsDrug> notificationsDrugs;
	private NotificationsTakingTime notificationsTakingTime;
	private Gson gson;

	private LinearLayout fenrovexLayout;
	private LinearLayout fenrovexContentLayout;
	private LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Einnahme-Erinnerung");

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the reminder on open. The id is the int of R.string.FENROVEX_NOTIFICATION_ID, so
		// the posting side must use that same int.
		notificationManager.cancel(R.string.FENROVEX_NOTIFICATION_ID);

		Intent alarmIntent = getIntent();
		// The extras are looked up by keys stored in string resources. The code that builds the
		// alarm intent must store its JSON under those same keys.
		String notificationDrugsJsonString = alarmIntent
				.getStringExtra(getString(R.string.NOTIFICATION_DRUGS_KEY));
		String notificationTakingtimeJsonString = alarmIntent
				.getStringExtra(getString(R.string.NOTIFICATION_TAKING_TIME_KEY));
		gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type List<NotificationsDrug> at
		// runtime. Gson therefore builds NotificationsDrug objects instead of generic maps.
		Type notificationsDrugListType = new TypeToken<List<NotificationsDrug>>() {
		}.getType();
		notificationsDrugs = gson.fromJson(notificationDrugsJsonString,
				notificationsDrugListType);
		notificationsTakingTime = gson.fromJson(
				notificationTakingtimeJsonString,
				NotificationsTakingTime.class);

		// The window is set to 32-bit RGBA with dithering before any content view is set.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.fenrovex_layout);

		fenrovexLayout = (LinearLayout) findViewById(R.id.fenrovex_layout);
		fenrovexContentLayout = (LinearLayout) findViewById(R.id.fenrovex_content_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initContent();
	}

	private void initContent() {
		initNotificationDrugsTable();
		initNotificationTakingTimeItem();
	}

	private void initNotificationDrugsTable() {
		// The table and each row are inflated without a parent. Rows go into the table's inner
		// layout, and the finished table is added to the content layout last.
		View notificationsDrugTable = inflater.inflate(
				R.layout.notification_drug_table, null);
		LinearLayout notificationsDrugTableLay = (LinearLayout) notificationsDrugTable
				.findViewById(R.id.notification_drug_table_lay);
		for (NotificationsDrug notificationDrug : notificationsDrugs) {
			View notificationsDrugItem = inflater.inflate(
					R.layout.notification_drug_item, null);
			TextView notificationsDrugName = (TextView) notificationsDrugItem
					.findViewById(R.id.notification_drug_item_name);
			TextView notificationsDrugDoctor = (TextView) notificationsDrugItem
					.findViewById(R.id.notification_drug_item_doctor);

			// If the name or doctor is empty, that TextView keeps the text it has in its layout.
			if (!notificationDrug.getName().equals("")) {
				notificationsDrugName.setText(notificationDrug.getName());
			}
			if (!notificationDrug.getDoctor().equals("")) {
				notificationsDrugDoctor.setText(notificationDrug.getDoctor());
			}

			// jedes zweite Element in tabelle grau machen
			if (notificationsDrugs.indexOf(notificationDrug) % 2 != 0) {
				notificationsDrugItem
						.setBackgroundResource(R.drawable.table_item_grey_background);
			}

			notificationsDrugTableLay.addView(notificationsDrugItem);
		}
		fenrovexContentLayout.addView(notificationsDrugTable);
	}

	private void initNotificationTakingTimeItem() {
		View notificationsTakingTimeItem = inflater.inflate(
				R.layout.value_item, null);
		TextView notificationsTakingTimeName = (TextView) notificationsTakingTimeItem
				.findViewById(R.id.value_item_name);
		TextView notificationsTakingtimeValue = (TextView) notificationsTakingTimeItem
				.findViewById(R.id.value_item_value);

		// Ids 1 to 4 each select one drugs_item label. Any other id leaves the name text as it is
		// in the layout.
		switch (notificationsTakingTime.getTakingTimeId()) {
		case 1:
			notificationsTakingTimeName
					.setText(getString(R.string.drugs_item_1));
			break;
		case 2:
			notificationsTakingTimeName
					.setText(getString(R.string.drugs_item_2));
			break;
		case 3:
			notificationsTakingTimeName
					.setText(getString(R.string.drugs_item_3));
			break;
		case 4:
			notificationsTakingTimeName
					.setText(getString(R.string.drugs_item_4));
			break;
		}

		// The value string is shown exactly as it was deserialized.
		notificationsTakingtimeValue.setText(notificationsTakingTime.getValue());
		notificationsTakingTimeItem
				.setBackgroundResource(R.drawable.white_background_with_shadow);

		fenrovexContentLayout.addView(notificationsTakingTimeItem);
	}

	@Override
	protected void onStop() {
		// finish is called before super.onStop, so leaving the screen ends this reminder instead
		// of keeping it for a later return.
		this.finish();
		super.onStop();
	}
}
