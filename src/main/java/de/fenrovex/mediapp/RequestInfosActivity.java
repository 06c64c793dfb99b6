/*
 * Collects a requester's title, name, first name, date of birth, address, postal code and subject
 * through dialog-backed list items that share one RequestSender, then turns them into a plain-text
 * email that the user sends through an app chooser. Sending is gated by privacyAccepted, which
 * becomes true only when a result with RESULT_OK arrives and is cleared again in onPause.
 * initContent builds three things in order: the item list, a navigation entry to
 * PrivacyDetailsActivity and the send button. refresh rebuilds all three.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.adapter.DialogItemAdapter;
import de.fenrovex.mediapp.model.InputDialogItem;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.PickDialogItem;
import de.fenrovex.mediapp.model.RadioGroupItem;
import de.fenrovex.mediapp.util.RequestSender;

public class RequestInfosActivity extends FenrovexActivity {

	/**
	 * False by default. Android delivers onActivityResult after onPause and before onResume, so a
	 * flag set there survives the return from the privacy screen. Any later pause clears it,
	 * including opening the email chooser, so every new request needs a new acceptance.
	 */
	private boolean						privacyAccepted;
	/**
	 * Each dialog item receives this object together with its current value and a key string.
	 * sendRequest reads the values back through the getters.
	 */
	private RequestSender				requestSender;
	private Button						sendRequest;
	/**
	 * Built once in onCreate and reused for every send button that initContent creates.
	 */
	private LinearLayout.LayoutParams	sendRequestLayParams;
	private RelativeLayout				bottomBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets title
		setTitle(R.string.request_infos_title);
		// Gets bottomBar
		bottomBar = (RelativeLayout) findViewById(R.id.fenrovex_layout_bottom_bar);

		// Inits sendRequest Button, sets default layout parameters
		sendRequestLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are given in dp and converted to pixels. At density 2.0 the margins are 16
		// px above and 32 px below. At density 1.5 they are 12 px and 24 px, and the int cast
		// truncates any fraction.
		float scale = getResources().getDisplayMetrics().density;
		sendRequestLayParams.setMargins(0, (int) (8 * scale), 0, (int) (16 * scale));
		// Inits RequestSender to get and set itemData
		requestSender = new RequestSender();
		// Must run after requestSender and sendRequestLayParams are set, because initContent and
		// initSendRequestButton read both.
		initContent();
	}

	/**
	 * Inits Activity Content
	 */
	private void initContent() {
		// Inits Items to request infos of the app
		DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(this);
		// Two fixed choices. The title already stored in requestSender is passed in as the current
		// value.
		dialogItemAdapter.add(new RadioGroupItem(dialogItemAdapter, getString(R.string.request_infos_mr_ms),
				requestSender.getTitle(), requestSender, getString(R.string.REQUEST_SENDER_TITLE), new CharSequence[] {
						getString(R.string.request_infos_mr), getString(R.string.request_infos_ms) }));
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter, getString(R.string.request_infos_name),
				requestSender.getName(), requestSender, getString(R.string.REQUEST_SENDER_NAME), InputDialogItem.INPUT_TYPE_TEXT));
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter, getString(R.string.request_infos_first_name),
				requestSender.getFirstName(), requestSender, getString(R.string.REQUEST_SENDER_FIRST_NAME),
				InputDialogItem.INPUT_TYPE_TEXT));
		// Uses the date picker type. The result fills the same date-of-birth field that
		// sendRequest checks.
		dialogItemAdapter.add(new PickDialogItem(dialogItemAdapter, getString(R.string.familyMember_date_of_birth),
				requestSender.getDateOfBirth(), requestSender, getString(R.string.REQUEST_SENDER_DATE_OF_BIRTH), PickDialogItem.PICK_TYPE_DATE_TYPE));
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter, getString(R.string.emergency_item_3),
				requestSender.getAddress(), requestSender, getString(R.string.REQUEST_SENDER_ADDRESS),
				InputDialogItem.INPUT_TYPE_TEXT));
		// Numeric input type, because this field holds a postal code.
		dialogItemAdapter.add(new InputDialogItem(dialogItemAdapter, getString(R.string.request_infos_postal_code),
				requestSender.getPostaleCode(), requestSender, getString(R.string.REQUEST_SENDER_POSTAL_CODE),
				InputDialogItem.INPUT_TYPE_NUMERIC));
		// Chosen from a text pick list rather than typed in.
		dialogItemAdapter.add(new PickDialogItem(dialogItemAdapter, getString(R.string.request_infos_subject),
				requestSender.getSubject(), requestSender, getString(R.string.REQUEST_SENDER_SUBJECT), PickDialogItem.PICK_TYPE_TEXT_TYPE));
		// initList is called once per adapter. The dialog items come first, then the privacy
		// navigation item.
		initList(dialogItemAdapter);

		FenrovexAdapter adapter = new FenrovexAdapter(this);
		// Inits Navigation Button to privacy details
		adapter.add(new NavigationItem(getString(R.string.request_infos_read_privacy_details), new Intent(
				RequestInfosActivity.this, PrivacyDetailsActivity.class), this, 0));
		// The send button is added after both lists, at the end of the content.
		initList(adapter);
		initSendRequestButton();
	}

	/**
	 * Inits send request button
	 */
	private void initSendRequestButton() {
		// A new button is created on each initContent call, so a refresh adds a fresh button with
		// the same listener.
		sendRequest = new Button(this);
		sendRequest.setText(R.string.request_infos_request_now);
		sendRequest.setBackgroundResource(R.drawable.btn_default_holo_light);
		sendRequest.setTextColor(getResources().getColor(R.color.white));
		sendRequest.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		sendRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});
		// Adds the sendRequestButton at the end of the content layout
		fenrovexContentLayout.addView(sendRequest, sendRequestLayParams);
	}

	/**
	 * Sends Info Request via email
	 */
	private void sendRequest() {
		// Check if privacy details are accept
		if (privacyAccepted) {
			// get itemData
			String title = requestSender.getTitle();
			// The getters are expected to return non-null strings, because equals is called on
			// each value below. A value of only spaces counts as filled.
			String name = requestSender.getName();
			String firstName = requestSender.getFirstName();
			String dateOfBirth = requestSender.getDateOfBirth();
			String address = requestSender.getAddress();
			String postaleCode = requestSender.getPostaleCode();
			String subject = requestSender.getSubject();

			// Check if all data is set
			if (!title.equals("") && !name.equals("") && !firstName.equals("") && !dateOfBirth.equals("")
					&& !address.equals("") && !postaleCode.equals("") && !subject.equals("")) {
				// Creates info request text
				String text = getString(R.string.request_infos_subject) + ": " + subject + "\n"
						+ getString(R.string.request_infos_mr_ms) + ": " + title + "\n"
						+ getString(R.string.request_infos_first_name) + ": " + firstName + "\n"
						+ getString(R.string.request_infos_name) + ": " + name + "\n"
						+ getString(R.string.familyMember_date_of_birth) + ": " + dateOfBirth + "\n"
						+ getString(R.string.emergency_item_3) + ": " + address + "\n"
						+ getString(R.string.request_infos_postal_code) + ": " + postaleCode;

				// Creates Intent to send Info Request via email
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The text is sent as plain text. EXTRA_EMAIL takes an array, here holding one
				// recipient from resources.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.request_infos_email_address) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_infos_email_subject));
				emailIntent.putExtra(Intent.EXTRA_TEXT, text);

				// Opens chooser for email apps
				startActivity(Intent.createChooser(emailIntent, getString(R.string.send)));
			}

			else
				showAlertDialog(R.string.request_infos_fill_all_data);
		}

		else
			showAlertDialog(R.string.request_infos_read_and_accept_privacy_details);
	}

	/**
	 * To show an alert dialog with specific message
	 * 
	 * @param message
	 *            of dialog
	 */
	private void showAlertDialog(int message) {
		// Used for both failure cases: a missing field or privacy details not yet accepted.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_info);
		dialog.setMessage(message);
		// A null listener means the OK button only dismisses the dialog.
		dialog.setPositiveButton(R.string.dialog_item_button_ok, null);
		dialog.show();
	}

	/**
	 * The request code is ignored, so any RESULT_OK returning to this activity counts as
	 * acceptance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If back in this activity and RESULT_OK is thrown privacy details are
		// accept
		if (resultCode == RESULT_OK)
			privacyAccepted = true;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// Clearing the flag here forces the user to accept again after leaving the screen, even
		// briefly.
		privacyAccepted = false;
		super.onPause();
	}

	/**
	 * To refresh the activity's content
	 */
	@Override
	public void refresh() {
		// Refreshes the ActionBar
		super.refresh();
		// Refreshes the Content
		initContent();
	}
}
