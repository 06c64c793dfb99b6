/*
 * Shows and edits, for one drug, on which weekdays it is taken and at which of four day periods
 * (morning, midday, evening, night). onCreate reads the drug by the id in the intent and takes the
 * family member's medication, then builds a header row with one toggle per period and one row of
 * checkboxes per taking day. Clicks change the TakingDay objects, the drug's per-period parent ids
 * and four running counters in memory only. The edit menu item starts an action mode that enables
 * the controls. Ending that mode saves the drug in the background, reloads the medication and
 * re-registers its notifications.
 */
package de.fenrovex.mediapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.data.Drug;
import de.fenrovex.mediapp.data.Medication;
import de.fenrovex.mediapp.data.TakingDay;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.DrugDAO;
import de.fenrovex.mediapp.data.dao.MedicationDAO;

import java.util.Calendar;

public class TimesOfTakingActivity extends FenrovexActivity {

	/**
	 * Set true by the edit menu item and false when the action mode ends; it is read only while
	 * the header and rows are built, so a change shows after the next refresh.
	 */
	private boolean editable = false;

	/**
	 * Its taking days become the rows; each period's parent id is set to the medication's period
	 * id or to -1 depending on the selections.
	 */
	private Drug drug;

	// Views for visual interaction
	private RelativeLayout topBar;
	private TextView mornings;
	private TextView middays;
	private TextView evenings;
	private TextView nights;
	
	/**
	 * Supplies the period ids written into days and drug on selection; after a successful save it
	 * is replaced by the record read back from the database.
	 */
	private Medication medication;
	
	/**
	 * Number of taking days with this period set. It is seeded once in onCreate and then kept by
	 * increments and decrements in the click handlers, not recounted. The header toggle compares
	 * it with the number of taking days.
	 */
	private int countSelectedMorning;
	private int countSelectedMidday;
	private int countSelectedEvening;
	private int countSelectedNight;
	
	/** holds the action mode while editing is active */
	protected Object mEditMode;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.timeOfTaking_title);

		topBar = (RelativeLayout) findViewById(R.id.fenrovex_layout_top_bar);

		// Get medicine
		final long drugID = getIntent().getLongExtra(Drug.class.getName(), 0);
		medication = mediApp.getFamilyMember().getMedicaldata().getMedication();
		drug = new DrugDAO(databaseAdapter).read(drugID);

		// initContent calls initTableHeader again, but the null guard means the header is inflated
		// only once.
		initTableHeader();
		initContent();

		// Counted after the rows are built, from the loaded taking days, so every later click
		// starts from the stored selection.
		countSelectedMorning = countSelectedMornings();
		countSelectedMidday = countSelectedMiddays();
		countSelectedEvening = countSelectedEvenings();
		countSelectedNight = countSelectedNights();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_edit:
				// The callback's onDestroyActionMode is where editing ends and saving starts.
				this.mEditMode = startSupportActionMode(mEditModeCallback);
				editable = true;
				updateTextViews();
				// refresh re-runs initContent, so the header is shown and the rebuilt checkboxes
				// are enabled now that editable is true.
				refresh();
				
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Header toggles are clickable only while editing, which keeps whole-column changes out of
	 * view mode.
	 */
	private void updateTextViews() {
		if (editable) {
			mornings.setEnabled(true);
			middays.setEnabled(true);
			evenings.setEnabled(true);
			nights.setEnabled(true);
		} else {
			mornings.setEnabled(false);
			middays.setEnabled(false);
			evenings.setEnabled(false);
			nights.setEnabled(false);
		}
	}
	
	private View tableHeader;
	/**
	 * Inflates the header into the top bar on the first call only, and gives all four period views
	 * the shared listener. Every call reapplies visibility, which is GONE unless editing, and the
	 * enabled state.
	 */
	private void initTableHeader() {
		if (tableHeader == null) {
			tableHeader = inflater.inflate(R.layout.time_of_taking_th, topBar, false);
			mornings = (TextView) tableHeader.findViewById(R.id.time_of_taking_th_mornings);
			middays = (TextView) tableHeader.findViewById(R.id.time_of_taking_th_middays);
			evenings = (TextView) tableHeader.findViewById(R.id.time_of_taking_th_evenings);
			nights = (TextView) tableHeader.findViewById(R.id.time_of_taking_th_nights);
			
			mornings.setOnClickListener(tableHeaderClickListener);
			middays.setOnClickListener(tableHeaderClickListener);
			evenings.setOnClickListener(tableHeaderClickListener);
			nights.setOnClickListener(tableHeaderClickListener);
			topBar.addView(tableHeader);
		}
		tableHeader.setVisibility(editable ? View.VISIBLE : View.GONE);
		updateTextViews();
	}
	
	/**
	 * Toggles a whole period column. If the counter equals the number of taking days, every day is
	 * cleared, the parent ids become -1 and the counter 0. Otherwise every day is set and gets the
	 * medication's period id. Example: 7 days with 5 mornings, a tap selects all 7; a second tap
	 * clears to 0. With no taking days, 0 equals 0, so the clear branch runs. The refresh at the
	 * end rebuilds rows so checkboxes show the new state.
	 */
	private final View.OnClickListener tableHeaderClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == mornings.getId()) {
				if (countSelectedMorning == drug.getTakingDays().size()) {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setMorning(false);
						takingDay.setMorningParentId(-1);
						
					}
					// should be 0 now
					countSelectedMorning = 0;
					drug.setMorningParentId(-1);
				} else {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setMorning(true);
						takingDay.setMorningParentId(medication.getMorning().getID());
					}
					// should be every taking day now
					countSelectedMorning = drug.getTakingDays().size();
					drug.setMorningParentId(medication.getMorning().getID());
				}
			} else if (viewId == middays.getId()) {
				if (countSelectedMidday == drug.getTakingDays().size()) {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setMidday(false);
						takingDay.setMiddayParentId(-1);
					}
					// should be 0 now
					countSelectedMidday = 0;
					drug.setMiddayParentId(-1);
				} else {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setMidday(true);
						takingDay.setMiddayParentId(medication.getMidday().getID());
					}
					// should be every taking day now
					countSelectedMidday = drug.getTakingDays().size();
					drug.setMiddayParentId(medication.getMidday().getID());
				}
			} else if (viewId == evenings.getId()) {
				if (countSelectedEvening == drug.getTakingDays().size()) {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setEvening(false);
						takingDay.setEveningParentId(-1);
					}
					// should be 0 now
					countSelectedEvening = 0;
					drug.setEveningParentId(-1);
				} else {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setEvening(true);
						takingDay.setEveningParentId(medication.getEvening().getID());
					}
					// should be every taking day now
					countSelectedEvening = drug.getTakingDays().size();
					drug.setEveningParentId(medication.getEvening().getID());
				}
			} else if (viewId == nights.getId()) {
				if (countSelectedNight == drug.getTakingDays().size()) {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setNight(false);
						takingDay.setNightParentId(-1);
					}
					// should be 0 now
					countSelectedNight = 0;
					drug.setNightParentId(-1);
				} else {
					for (final TakingDay takingDay : drug.getTakingDays()) {
						takingDay.setNight(true);
						takingDay.setNightParentId(medication.getNight().getID());
					}
					// should be every taking day now
					countSelectedNight = drug.getTakingDays().size();
					drug.setNightParentId(medication.getNight().getID());
				}
			}
			refresh();
		}
	};
	
	private void initContent() {
		initTableHeader();
		for (final TakingDay takingDay : drug.getTakingDays()) {
			initTimeOfTakingItem(takingDay);
		}
	}
	
	/**
	 * One row per taking day, inflated without a parent and appended to the content layout. Its
	 * checkboxes are enabled only while editing.
	 */
	private void initTimeOfTakingItem(final TakingDay takingDay) {
		View timeOfTakingItem = inflater.inflate(
				R.layout.time_of_taking_item, null);

		TextView takingDayName = (TextView) timeOfTakingItem
				.findViewById(R.id.time_of_taking_day);

		CheckBox morningCB = (CheckBox) timeOfTakingItem
				.findViewById(R.id.time_of_taking_item_morning);
		CheckBox middayCB = (CheckBox) timeOfTakingItem
				.findViewById(R.id.time_of_taking_item_midday);
		CheckBox eveningCB = (CheckBox) timeOfTakingItem
				.findViewById(R.id.time_of_taking_item_evening);
		CheckBox nightCB = (CheckBox) timeOfTakingItem
				.findViewById(R.id.time_of_taking_item_night);

		if (editable) {
			morningCB.setEnabled(true);
			middayCB.setEnabled(true);
			eveningCB.setEnabled(true);
			nightCB.setEnabled(true);
		} else {
			morningCB.setEnabled(false);
			middayCB.setEnabled(false);
			eveningCB.setEnabled(false);
			nightCB.setEnabled(false);
		}

		takingDayName.setText(initTakingDayNameText(takingDay.getDayId()));

		initMorningCheckBox(morningCB, takingDay);
		initMiddayCheckBox(middayCB, takingDay);
		initEveningCheckBox(eveningCB, takingDay);
		initNightCheckBox(nightCB, takingDay);

		fenrovexContentLayout.addView(timeOfTakingItem);
	}

	/**
	 * Maps a Calendar day constant (SUNDAY through SATURDAY) to its localized name; any other id
	 * leaves the label empty.
	 */
	private String initTakingDayNameText(final int dayId) {
		String dayOfWeek = "";
		switch (dayId) {
		case Calendar.SUNDAY:
			dayOfWeek = getString(R.string.timeOfTaking_sunday);
			break;
		case Calendar.MONDAY:
			dayOfWeek = getString(R.string.timeOfTaking_monday);
			break;
		case Calendar.TUESDAY:
			dayOfWeek = getString(R.string.timeOfTaking_tuesday);
			break;
		case Calendar.WEDNESDAY:
			dayOfWeek = getString(R.string.timeOfTaking_wednesday);
			break;
		case Calendar.THURSDAY:
			dayOfWeek = getString(R.string.timeOfTaking_thursday);
			break;
		case Calendar.FRIDAY:
			dayOfWeek = getString(R.string.timeOfTaking_friday);
			break;
		case Calendar.SATURDAY:
			dayOfWeek = getString(R.string.timeOfTaking_saturday);
			break;
		}
		return dayOfWeek;
	}

	/**
	 * The box starts from the model, and clicks flip the model by its own hasMorning value, not by
	 * the checkbox state. Unchecking resets the drug's parent id only when the last selected day
	 * is cleared. Example: 2 mornings, unchecking both takes the counter 2→1→0 and only then sets
	 * -1. Checking always writes the medication's morning id to both day and drug.
	 */
	private void initMorningCheckBox(final CheckBox morningCB,
			final TakingDay takingDay) {
		morningCB.setChecked(takingDay.hasMorning());
		morningCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takingDay.hasMorning()) {
					takingDay.setMorning(false);
					takingDay.setMorningParentId(-1);
					countSelectedMorning--;
					if (countSelectedMorning == 0)
						drug.setMorningParentId(-1);
				} else {
					takingDay.setMorning(true);
					takingDay.setMorningParentId(medication.getMorning().getID());
					countSelectedMorning++;
					drug.setMorningParentId(medication.getMorning().getID());
				}
			}	
		});
	}

	/**
	 * Same pattern as the morning box, for the midday period and its counter.
	 */
	private void initMiddayCheckBox(final CheckBox middayCB,
			final TakingDay takingDay) {
		middayCB.setChecked(takingDay.hasMidday());
		middayCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takingDay.hasMidday()) {
					takingDay.setMidday(false);
					takingDay.setMiddayParentId(-1);
					countSelectedMidday--;
					if (countSelectedMidday == 0)
						drug.setMiddayParentId(-1);
				} else {
					takingDay.setMidday(true);
					takingDay.setMiddayParentId(medication.getMidday().getID());
					countSelectedMidday++;
					drug.setMiddayParentId(medication.getMidday().getID());
				}
			}
		});
	}

	/**
	 * Same pattern as the morning box, for the evening period and its counter.
	 */
	private void initEveningCheckBox(final CheckBox eveningCB,
			final TakingDay takingDay) {
		eveningCB.setChecked(takingDay.hasEvening());
		eveningCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takingDay.hasEvening()) {
					takingDay.setEvening(false);
					takingDay.setEveningParentId(-1);
					countSelectedEvening--;
					if (countSelectedEvening == 0)
						drug.setEveningParentId(-1);
				} else {
					takingDay.setEvening(true);
					takingDay.setEveningParentId(medication.getEvening().getID());
					countSelectedEvening++;
					drug.setEveningParentId(medication.getEvening().getID());
				}
			}
		});
	}

	/**
	 * Same pattern as the morning box, for the night period and its counter.
	 */
	private void initNightCheckBox(final CheckBox nightCB, final TakingDay takingDay) {
		nightCB.setChecked(takingDay.hasNight());
		nightCB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (takingDay.hasNight()) {
					takingDay.setNight(false);
					takingDay.setNightParentId(-1);
					countSelectedNight--;
					if (countSelectedNight == 0)
						drug.setNightParentId(-1);
				} else {
					takingDay.setNight(true);
					takingDay.setNightParentId(medication.getNight().getID());
					countSelectedNight++;
					drug.setNightParentId(medication.getNight().getID());
				}
			}
		});
	}

	/**
	 * Used only in onCreate to seed countSelectedMorning; the three methods below do the same for
	 * the other periods.
	 */
	private int countSelectedMornings() {
		int countSelects = 0;
		for (final TakingDay takingDay : drug.getTakingDays()) {
			if (takingDay.hasMorning()) {
				countSelects++;
			}
		}
		return countSelects;
	}

	private int countSelectedMiddays() {
		int countSelects = 0;
		for (final TakingDay takingDay : drug.getTakingDays()) {
			if (takingDay.hasMidday()) {
				countSelects++;
			}
		}
		return countSelects;
	}

	private int countSelectedEvenings() {
		int countSelects = 0;
		for (final TakingDay takingDay : drug.getTakingDays()) {
			if (takingDay.hasEvening()) {
				countSelects++;
			}
		}
		return countSelects;
	}

	private int countSelectedNights() {
		int countSelects = 0;
		for (TakingDay takingDay : drug.getTakingDays()) {
			if (takingDay.hasNight()) {
				countSelects++;
			}
		}
		return countSelects;
	}
	
	@Override
	public void refresh() {
		super.refresh(); 
		// Initialize content
		initContent();
	}
	
	// CALLBACKS
	private ActionMode.Callback mEditModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning true lets the action mode start.
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the framework the empty menu did not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// No items exist, so no click is handled here.
			return false;
		}

		// Ending the action mode (Done) saves.
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode is closed, so leaving edit mode always triggers a save.
			onActionModeDoneClick();
		}
		
		// editable is cleared before refresh so the rebuilt rows are disabled and the header
		// hidden. The save runs asynchronously, so this refresh can happen before it finishes.
		public void onActionModeDoneClick() {
			editable = false;
			updateDrug();
			refresh();
		}
	};
	
	/**
	 * Writes the drug in the background. Only a successful update leads to reading the medication
	 * record by its parent id; a failed update returns null and shows a toast. onPostExecute runs
	 * on the UI thread, where the old medication's notifications are undone before the fresh
	 * record replaces it and sets up its own.
	 */
	private void updateDrug() {
		new AsyncTask<Void, Void, DatabaseAdapter.FenrovexData>() {
			@Override
			protected DatabaseAdapter.FenrovexData doInBackground(Void... args) {
				DatabaseAdapter.FenrovexData current = null;
				if (TimesOfTakingActivity.this.databaseAdapter.update(drug)) {
					current = TimesOfTakingActivity.this.databaseAdapter.read(
								medication.getParentId(), MedicationDAO.TABLENAME);
				}
				return current;
			}

			@Override
			protected void onPostExecute(DatabaseAdapter.FenrovexData result) {
				if (result != null) {
					medication.undoAllNotifications();
					// The cast relies on reading MedicationDAO.TABLENAME yielding a Medication.
					medication = (Medication) result;
					medication.setUpAllNotifications();
				} else {
					// inform user
					Toast.makeText(
							TimesOfTakingActivity.this,
							R.string.dialog_save_data_fail, 
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
}
