package de.fenrovex.mediapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.PrecautionDate;
import de.fenrovex.mediapp.data.dao.RecommendedPrecautionsDAO;
import de.fenrovex.mediapp.util.DatePicker;
import de.fenrovex.mediapp.util.NotificationsBroadcastReceiver;
import de.fenrovex.mediapp.util.NotificationsPrecautiondate;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists the current family member's precaution dates and the recommended precautions. Dates can be
 * added from the menu; tapping a row edits its examination or date, switches its reminder, enters
 * it as a treatment or deletes it.
 */
public class PrecautionDatesActivity extends FenrovexActivity {

	/**
	 * The reminder rings the day before the date at this hour.
	 */
	private static final int REMINDER_HOUR = 9;

	private static SimpleDateFormat dateFormater = new SimpleDateFormat("dd.MM.yyyy");

	private MedicalData medicalData;
	private List<PrecautionDate> precautionDateList;
	private List<PrecautionDate> recommendedPrecautions;
	private RecommendedPrecautionsDAO recommendedPrecautionsDAO;
	private DatePicker datePicker;
	/**
	 * The date handed to TreatmentActivity; it is done when the treatment was saved.
	 */
	private PrecautionDate treatedPrecautionDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.precaution_dates_titel);

		medicalData = mediApp.getFamilyMember().getMedicaldata();
		precautionDateList = medicalData.getPrecautionDateList();
		recommendedPrecautions = medicalData.getRecommendedPrecautions();
		recommendedPrecautionsDAO = new RecommendedPrecautionsDAO(databaseAdapter);

		initContent();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add:
				// The new date is empty until it is edited; it is shown first.
				PrecautionDate precautionDate = new PrecautionDate(medicalData.getID());
				precautionDateList.add(precautionDate);
				insertData(precautionDate);
				refresh();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initContent() {
		if (precautionDateList.size() == 0 && recommendedPrecautions.size() == 0) {
			initIntroduction(R.string.precaution_dates_introduction_text);
			return;
		}
		if (precautionDateList.size() != 0) {
			initIntroduction(R.string.precaution_dates_own_dates);
			initTable(orderPrecautionDates(precautionDateList));
		}
		if (recommendedPrecautions.size() != 0) {
			initIntroduction(R.string.precaution_dates_recommended_dates);
			initTable(recommendedPrecautions);
		}
	}

	private void initTable(List<PrecautionDate> list) {
		View precautionDatesLayout = inflater.inflate(R.layout.precaution_dates_table, fenrovexContentLayout, false);
		LinearLayout precautionDatesLay = (LinearLayout) precautionDatesLayout.findViewById(R.id.precaution_dates_lay);
		for (PrecautionDate precautionDate : list) {
			initPrecautionDateItem(precautionDatesLay, precautionDate);
		}
		fenrovexContentLayout.addView(precautionDatesLayout);
	}

	private void initPrecautionDateItem(LinearLayout precautionDatesLay, final PrecautionDate precautionDate) {
		View precautionDateItem = inflater.inflate(R.layout.precaution_dates_item, precautionDatesLay, false);
		TextView examination = (TextView) precautionDateItem.findViewById(R.id.precaution_date_item_examination);
		TextView date = (TextView) precautionDateItem.findViewById(R.id.precaution_date_item_date);

		// Empty fields keep the layout's default text.
		if (!precautionDate.getExamination().equals(""))
			examination.setText(precautionDate.getExamination());
		if (!precautionDate.getDate().equals(""))
			date.setText(precautionDate.getDate());

		// Past dates are grey, today's green (as in the reminder), later ones keep the default.
		precautionDate.setStatus(getStatus(precautionDate.getDate()));
		if (precautionDate.getStatus() == PrecautionDate.PAST) {
			examination.setTextColor(Color.GRAY);
			date.setTextColor(Color.GRAY);
		} else if (precautionDate.getStatus() == PrecautionDate.NOW) {
			examination.setTextColor(Color.parseColor("#31B404"));
			date.setTextColor(Color.parseColor("#31B404"));
		}

		precautionDateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog(precautionDate);
			}
		});

		precautionDatesLay.addView(precautionDateItem);
	}

	private void showEditDialog(final PrecautionDate precautionDate) {
		CharSequence[] items = new CharSequence[] { getString(R.string.precaution_dates_examination),
				getString(R.string.date),
				getString(precautionDate.hasNotification() ? R.string.precaution_dates_reminder_off : R.string.precaution_dates_reminder_on),
				getString(R.string.precaution_dates_to_treatment), getString(R.string.dialog_delete) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.precaution_dates_edit_dialog_titel);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						showExaminationDialog(precautionDate);
						break;
					case 1:
						showDatePicker(precautionDate);
						break;
					case 2:
						switchReminder(precautionDate);
						break;
					case 3:
						startTreatmentActivity(precautionDate);
						break;
					case 4:
						showDeleteDialog(precautionDate);
						break;
				}
			}
		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}

	private void showExaminationDialog(final PrecautionDate precautionDate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prepareInputDialog(builder, getString(R.string.precaution_dates_examination), precautionDate.getExamination());
		inputDialogEditText.setSingleLine(true);
		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				precautionDate.setExamination(inputDialogEditText.getText().toString());
				updateData(precautionDate);
				// sets the reminder again, so it shows the new examination
				if (precautionDate.hasNotification())
					setNotification(precautionDate);
				refresh();
			}
		});
		builder.show();
	}

	private void showDatePicker(final PrecautionDate precautionDate) {
		// A fresh picker per dialog; the OK listener reads this field. A date that is no day (a
		// recommended one) starts at today.
		datePicker = new DatePicker(this);
		datePicker.setValue(parseDate(precautionDate.getDate()) != null ? precautionDate.getDate() : "");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.date);
		builder.setView(datePicker.getView());
		builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				changeDate(precautionDate, datePicker.getValue());
				refresh();
			}
		});
		builder.setNegativeButton(R.string.dialog_item_button_cancel, null);
		builder.show();
	}

	/**
	 * Moves the date; a reminder moves along with it.
	 */
	private void changeDate(PrecautionDate precautionDate, String date) {
		if (precautionDate.hasNotification())
			undoNotification(precautionDate);
		precautionDate.setDate(date);
		if (precautionDate.hasNotification())
			setNotification(precautionDate);
		updateData(precautionDate);
	}

	private void switchReminder(PrecautionDate precautionDate) {
		if (precautionDate.hasNotification()) {
			undoNotification(precautionDate);
			precautionDate.setHasNotification(false);
		} else if (parseDate(precautionDate.getDate()) == null) {
			Crouton.makeText(this, R.string.precaution_dates_no_date, Style.ALERT).show();
			return;
		} else {
			setNotification(precautionDate);
			precautionDate.setHasNotification(true);
		}
		updateData(precautionDate);
	}

	private void startTreatmentActivity(PrecautionDate precautionDate) {
		treatedPrecautionDate = precautionDate;
		Intent intent = new Intent(this, TreatmentActivity.class);
		// a date that is no day (a recommended one) leaves the treatment's date open
		intent.putExtra(PrecautionDate.class.getName(), new String[] { precautionDate.getExamination(),
				parseDate(precautionDate.getDate()) != null ? precautionDate.getDate() : "" });
		startActivityForResult(intent, 0);
	}

	private void showDeleteDialog(final PrecautionDate precautionDate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prepareDeleteDialog(builder, R.string.dialog_delete_message);
		builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePrecautionDate(precautionDate);
				refresh();
			}
		});
		builder.show();
	}

	private void deletePrecautionDate(PrecautionDate precautionDate) {
		if (precautionDate.hasNotification())
			undoNotification(precautionDate);
		if (precautionDate.isRecommended()) {
			recommendedPrecautions.remove(precautionDate);
			// without recommended precautions the family member loses its mark
			if (recommendedPrecautions.size() == 0) {
				mediApp.getFamilyMember().setHasRecommendedPrecautions(false);
				updateData(mediApp.getFamilyMember());
			}
		} else {
			precautionDateList.remove(precautionDate);
		}
		deleteData(precautionDate);
	}

	/**
	 * A saved treatment means the precaution is done. With an interval known for its examination
	 * the date moves on by that many days (from the date, or from today if it is no day);
	 * otherwise the date is deleted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && treatedPrecautionDate != null) {
			int interval = recommendedPrecautionsDAO.readInterval(treatedPrecautionDate);
			if (interval > 0) {
				Calendar next = parseDate(treatedPrecautionDate.getDate());
				if (next == null)
					next = Calendar.getInstance();
				next.add(Calendar.DAY_OF_MONTH, interval);
				changeDate(treatedPrecautionDate, dateFormater.format(next.getTime()));
			} else {
				deletePrecautionDate(treatedPrecautionDate);
			}
		}
		treatedPrecautionDate = null;
		refresh();
	}

	/**
	 * The reminder rings at REMINDER_HOUR the day before the date. Request code and target match
	 * RecommendedPrecautionsDAO.undoNotification, which cancels reminders of recommended dates.
	 */
	private void setNotification(PrecautionDate precautionDate) {
		Calendar day = parseDate(precautionDate.getDate());
		Calendar alertTime = (Calendar) day.clone();
		alertTime.add(Calendar.DAY_OF_MONTH, -1);
		alertTime.set(Calendar.HOUR_OF_DAY, REMINDER_HOUR);

		Intent alarmIntent = new Intent(this, NotificationsBroadcastReceiver.class);
		alarmIntent.putExtra(getString(R.string.NOTIFICATION_TEXT_KEY), getString(R.string.precaution_dates_notification_text,
				mediApp.getFamilyMember().getName(), precautionDate.getExamination(), precautionDate.getDate()));
		alarmIntent.putExtra(getString(R.string.NOTIFICATION_SOURCE_KEY), NotificationsPrecautionDateActivity.class.getName());
		alarmIntent.putExtra(getString(R.string.NOTIFICATION_PRECAUTION_DATE_KEY), mediApp.getGson().toJson(
				new NotificationsPrecautiondate(precautionDate.getExamination(), precautionDate.getDate())));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, getPendingId(precautionDate, day), alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, alertTime.getTimeInMillis(), pendingIntent);
	}

	private void undoNotification(PrecautionDate precautionDate) {
		Calendar day = parseDate(precautionDate.getDate());
		// as RecommendedPrecautionsDAO does: a date that is no day gives today
		if (day == null)
			day = Calendar.getInstance();
		Intent intent = new Intent(this, NotificationsBroadcastReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, getPendingId(precautionDate, day), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * The same formula as RecommendedPrecautionsDAO.undoNotification: the hash of parentId, id, day
	 * of month, month (from 0) and year, concatenated.
	 */
	private int getPendingId(PrecautionDate precautionDate, Calendar day) {
		String id = String.valueOf(precautionDate.getParentId()) + String.valueOf(precautionDate.getID())
				+ String.valueOf(day.get(Calendar.DAY_OF_MONTH))
				+ String.valueOf(day.get(Calendar.MONTH))
				+ String.valueOf(day.get(Calendar.YEAR));
		return id.hashCode();
	}

	/**
	 * PAST before today, NOW today, FUTUR later. A date that is no day (empty, or the text of a
	 * recommended precaution) counts as NOW, the default.
	 */
	private int getStatus(String date) {
		Calendar day = parseDate(date);
		if (day == null)
			return PrecautionDate.NOW;
		String today = dateFormater.format(new Date());
		if (dateFormater.format(day.getTime()).equals(today))
			return PrecautionDate.NOW;
		return day.getTime().before(new Date()) ? PrecautionDate.PAST : PrecautionDate.FUTUR;
	}

	/**
	 * @return the day of a "dd.MM.yyyy" date, or null if the text is no such date
	 */
	private Calendar parseDate(String date) {
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(dateFormater.parse(date));
			return day;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Orders the dates from old to new; dates that are no day come first.
	 */
	private List<PrecautionDate> orderPrecautionDates(List<PrecautionDate> list) {
		Collections.sort(list, new Comparator<PrecautionDate>() {
			@Override
			public int compare(PrecautionDate p0, PrecautionDate p1) {
				Calendar day0 = parseDate(p0.getDate());
				Calendar day1 = parseDate(p1.getDate());
				long time0 = day0 == null ? 0 : day0.getTimeInMillis();
				long time1 = day1 == null ? 0 : day1.getTimeInMillis();
				return time0 > time1 ? 1 : (time0 < time1 ? -1 : 0);
			}
		});
		return list;
	}

	@Override
	public void refresh() {
		super.refresh();
		initContent();
	}
}
