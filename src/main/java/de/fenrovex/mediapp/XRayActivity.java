/*
 * Edits one X-ray entry of the current family member's medical data in a form. onCreate picks the
 * entry by the index passed in the intent and clones it. Every spinner, dialog, text watcher and
 * image pick then writes only into that clone, so the original stays untouched until a save.
 * Saving, from the menu or the back-press prompt, puts the clone into the list at the same index
 * and calls updateData; deleting removes the original from the list and calls deleteData. Image
 * and contact picks come back through onActivityResult, keyed by the request codes, and a result
 * code tells the caller what happened.
 */
package de.fenrovex.mediapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.ListSpinnerAdapter;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.XRayItem;
import de.fenrovex.mediapp.util.DatePicker;
import de.fenrovex.mediapp.util.FileHelper;
import de.fenrovex.mediapp.util.FormUtils;
import de.fenrovex.mediapp.util.XRayCategories;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class XRayActivity extends FenrovexActivity {

	/**
	 * Result codes handed back to the starting activity: saved comes from the menu or the back
	 * prompt, deleted only from the menu.
	 */
	public final static int RESULT_CODE_SAVED = 2;
	public final static int RESULT_CODE_DELETED = 3;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to tell a
	 * gallery pick, a camera shot and a contact pick apart.
	 */
	private final static int SELECT_GALLERY = 1;
	private final static int SELECT_CAMERA = 2;
	private final static int SELECT_DOCTOR = 3;

	private MedicalData mMedicalData;

	private List<XRayItem> mXRayItems;
	private XRayItem mXRayItem; // the original XRayItem
	private XRayItem mXRayItemTmp; // an auxiliary item manipulated in the form
	/**
	 * Position of the edited entry in mXRayItems, read from the intent extra keyed by the XRayItem
	 * class name, or -1 when that extra is absent. Both save paths write back at this index.
	 */
	private int mItemIdx;
	/**
	 * Read from the intent; when true, discarding changes on back press also removes the entry
	 * from the list and from storage.
	 */
	private boolean newXray = false;

	/**
	 * Fetched lazily in loadDoctorName on first use and reused afterwards.
	 */
	private ContactAccessor contactAccessor;
	private ContentResolver contentResolver;

	private View bodypartItem, bodysubpartItem, typeItem, doctorItem, dateItem;
	private Spinner bodypart, bodysubpart, type;
	private DatePicker datePicker;
	private TextView date, doctor;
	private EditText reason, note;
	private Button addImgBtn, deleteImgBtn;
	private ImageView pictureIV;

	/**
	 * Path of the last picked or captured image file, set in onActivityResult before it is stored
	 * in the clone.
	 */
	private String extraImagePath = null; // current path to a temporarily chosen image

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Röntgenpass");

		// Without the application object nothing is loaded and no form is built.
		if (mediApp != null) {

			contactAccessor = mediApp.getContactAccessor();
			mMedicalData = mediApp.getFamilyMember().getMedicaldata();

			mXRayItems = mMedicalData.getxRayItems();
			mItemIdx = getIntent().getIntExtra(XRayItem.class.getName(), -1);

			newXray = getIntent().getBooleanExtra(XRayOverviewActivity.ADD_XRAY_ITEM_KEY, false);

			// The clone is what the form edits; equality against the original later decides
			// whether back press asks to save.
			if (mItemIdx != -1) {
				mXRayItem = mXRayItems.get(mItemIdx);

				mXRayItemTmp = mXRayItem.clone();
			}

			// work with temporary copy of  an XRayItem
			initContent();
			initListener();

			// Keeps the keyboard hidden when the screen opens, even though the form has text
			// fields.
			getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_xray, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;

		int id = item.getItemId();

		// Commit changes
		if(id == R.id.action_save) {
			// The clone becomes the original, so the list slot and the persisted data both get the
			// edited values.
			this.mXRayItem = this.mXRayItemTmp;
			mXRayItems.set( mItemIdx, mXRayItem );
			updateData( mXRayItem );
			setResult(RESULT_CODE_SAVED);
			finish();
		}
		// Delete the item
		else if(id == R.id.action_delete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_delete_item);
			builder.setMessage(R.string.dialog_delete_xray_item);

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The original, as the list holds it: an edited copy no longer equals it.
					mXRayItems.remove(mXRayItem);
					deleteData(mXRayItemTmp);
					setResult(RESULT_CODE_DELETED);
					finish();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
			// Only the delete branch marks the event consumed; the save branch still falls through
			// to super.onOptionsItemSelected after finish().
			isConsumed = true;
		}

		if (!isConsumed) {
			isConsumed = super.onOptionsItemSelected(item);
		}

		return isConsumed;
	}

	/**
	 * Builds the form from the temporary item; empty values get a hint instead.
	 */
	private void initContent() {
		// The inflated form is filled below and only added to fenrovexContentLayout at the end of
		// this method.
		View xrayItem = inflater.inflate(R.layout.xray_item, null);

		bodysubpartItem = xrayItem.findViewById(R.id.xray_item_bodysubpart_item);
		bodypartItem = xrayItem.findViewById(R.id.xray_item_bodypart_item);
		typeItem = xrayItem.findViewById(R.id.xray_item_type_item);
		doctorItem = xrayItem.findViewById(R.id.xray_item_doctor_item);
		dateItem = xrayItem.findViewById(R.id.xray_item_date_item);

		// The top and bottom selectors frame the five rows as one group, with the middle rows
		// plain.
		bodypartItem.setBackgroundResource(R.drawable.list_item_selector_top);
		bodysubpartItem.setBackgroundResource(R.drawable.list_item_selector);
		typeItem.setBackgroundResource(R.drawable.list_item_selector);
		doctorItem.setBackgroundResource(R.drawable.list_item_selector);
		dateItem.setBackgroundResource(R.drawable.list_item_selector_bottom);

		((TextView) bodypartItem.findViewById(R.id.navigation_item_with_spinner_name)).setText(R.string.bodypart);
		((TextView) dateItem.findViewById(R.id.navigation_item_with_value_name)).setText(R.string.date);
		((TextView) typeItem.findViewById(R.id.navigation_item_with_spinner_name)).setText(R.string.xray_type);
		((TextView) doctorItem.findViewById(R.id.navigation_item_with_value_name)).setText(R.string.doctor);

		bodypart = (Spinner) bodypartItem.findViewById(R.id.navigation_item_with_spinner_spinner);
		bodysubpart = (Spinner) bodysubpartItem.findViewById(R.id.navigation_item_with_spinner_spinner);
		type = (Spinner) typeItem.findViewById(R.id.navigation_item_with_spinner_spinner);
		date = (TextView) dateItem.findViewById(R.id.navigation_item_with_value_value);
		doctor = (TextView) doctorItem.findViewById(R.id.navigation_item_with_value_value);
		note = (EditText) xrayItem.findViewById(R.id.xray_item_note);
		reason = (EditText) xrayItem.findViewById(R.id.xray_item_reason);
		addImgBtn = (Button) xrayItem.findViewById(R.id.xray_item_add_picture_btn);
		deleteImgBtn = (Button) xrayItem.findViewById(R.id.xray_item_delete_picture_btn);
		pictureIV = (ImageView) xrayItem.findViewById(R.id.xray_item_image_view);

		// An empty string is the unset value; such fields show a hint instead of text.
		if (!mXRayItemTmp.getDate().equals("")) {
			date.setText(mXRayItemTmp.getDate());
		} else {
			date.setHint(R.string.date);
		}

		if (!mXRayItemTmp.getDoctor().equals("")) {
			doctor.setText(mXRayItemTmp.getDoctor());
		} else {
			doctor.setHint(R.string.doctor);
		}

		bodypart.setAdapter(new ListSpinnerAdapter(this, getResources().getStringArray(R.array.bodyparts)));
		type.setAdapter(new ListSpinnerAdapter(this, getResources().getStringArray(R.array.xray_types)));
		// setSpinner preselects the stored value within the same string array the adapter
		// displays.
		FormUtils.setSpinner(bodypart, getResources().getStringArray(R.array.bodyparts), mXRayItemTmp.getBodypart());
		FormUtils.setSpinner(type, getResources().getStringArray(R.array.xray_types), mXRayItemTmp.getType());

		if (!mXRayItemTmp.getNote().equals("")) {
			note.setText(mXRayItemTmp.getNote());
		} else {
			note.setHint(R.string.xray_note);
		}
		if (!mXRayItemTmp.getReason().equals("")) {
			reason.setText(mXRayItemTmp.getReason());
		} else {
			reason.setHint(R.string.xray_reason);
		}

		if (!mXRayItemTmp.getImageUrl().equals("")) {
			setImageView(mXRayItemTmp.getImageUrl());
		}

		// The photo and the delete button are visible only when an image path is stored.
		refreshPictureView(!mXRayItemTmp.getImageUrl().equals(""));

		fenrovexContentLayout.addView(xrayItem);
	}

	private void initListener() {

		bodypart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 counts as no choice and clears the field. Picking a body part looks
				// up its subparts; the subpart row is made visible only when that lookup returns a
				// list, and the stored subpart is then preselected in it.
				if (position > 0) {
					mXRayItemTmp.setBodypart( String.valueOf( bodypart.getAdapter().getItem(position) ) );
					String[] bodysubparts = XRayCategories.getBodysubparts(XRayActivity.this, mXRayItemTmp.getBodypart());
					if (bodysubparts != null) {
						bodysubpartItem.setVisibility(View.VISIBLE);
						bodysubpart.setAdapter(new ListSpinnerAdapter(XRayActivity.this, bodysubparts));
						FormUtils.setSpinner(bodysubpart, XRayCategories.getBodysubparts(XRayActivity.this, mXRayItemTmp.getBodypart()), mXRayItemTmp.getBodysubpart());
					}

				} else {
					// Resetting the body part also clears the subpart and moves its spinner back
					// to the first entry.
					mXRayItemTmp.setBodypart("");
					mXRayItemTmp.setBodysubpart("");
					bodysubpart.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		bodysubpart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Same rule as the body part: position 0 stores an empty string.
				if (position > 0) {
					mXRayItemTmp.setBodysubpart( String.valueOf( bodysubpart.getAdapter().getItem(position) ) );
				} else {
					mXRayItemTmp.setBodysubpart("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					mXRayItemTmp.setType( String.valueOf( type.getAdapter().getItem(position) ) );
				} else {
					mXRayItemTmp.setType("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		dateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(XRayActivity.this);

				// A fresh picker is made on each tap, seeded with the clone's date. The OK handler
				// reads this field, so it must hold the picker just shown; Cancel leaves the date
				// as it was.
				datePicker = null;
				datePicker = new DatePicker(XRayActivity.this);
				datePicker.setValue(mXRayItemTmp.getDate());

				builder.setTitle(R.string.date);
				builder.setView(datePicker.getView());

				builder.setNegativeButton(R.string.dialog_item_button_cancel, null);

				builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mXRayItemTmp.setDate(datePicker.getValue());
						date.setText(mXRayItemTmp.getDate());
					}
				});

				builder.show();
			}
		});

		doctorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(XRayActivity.this);

				final CharSequence[] items = { getString(R.string.dialog_from_contacts), getString(R.string.dialog_enter_name) };

				builder.setTitle(R.string.doctor);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Choice 0 starts a contact pick that is answered in onActivityResult;
						// choice 1 opens a text prompt prefilled with the current name.
						switch (item) {
						case 0:
							// get from address book
							startActivityForResult(contactAccessor.getPickContactIntent(), SELECT_DOCTOR);
							break;
						case 1:
							// enter name manually
							AlertDialog.Builder builder = new AlertDialog.Builder(XRayActivity.this);

							prepareInputDialog(builder, getString(R.string.doctor), mXRayItemTmp.getDoctor());
							inputDialogEditText.setSingleLine(true);

							builder.setPositiveButton(R.string.dialog_item_button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Any text, even an empty one, is stored, but the label
									// changes only for a non-empty name.
									mXRayItemTmp.setDoctor(inputDialogEditText.getText().toString());

									if (!mXRayItemTmp.getDoctor().equals("")) {
										doctor.setText(mXRayItemTmp.getDoctor());
									}
								}
							});

							builder.show();
							break;
						}
					}
				});
				builder.show();
			}
		});

		reason.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit lands in the clone at once, so onBackPressed counts typed text as a
				// change.
				mXRayItemTmp.setReason(s.toString());
			}
		});

		note.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mXRayItemTmp.setNote(s.toString());
			}
		});

		// add a photo for the X-ray item
		addImgBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddFotoDialog();
			}
		});

		// delete the photo from the X-ray item
		deleteImgBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(XRayActivity.this);
				builder.setTitle(R.string.delete_picture);
				builder.setMessage(R.string.picture_will_be_deleted);

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the path only detaches the image from the clone; nothing here
						// removes the file.
						mXRayItemTmp.setImageUrl( "" );
						pictureIV.setImageDrawable( null );
						refreshPictureView( false );
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// show the attached photo in PhotoActivity
		pictureIV.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(XRayActivity.this, PhotoActivity.class);
				// The viewer receives the stored file path under the key "photo".
				intent.putExtra("photo", mXRayItemTmp.getImageUrl());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the contact pick checks RESULT_OK; a cancelled one changes nothing. For image
		// results, the exists() check below decides whether anything is attached.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_DOCTOR) {
			loadDoctorName(data.getDataString());
		} else if (requestCode != SELECT_DOCTOR) {
			// Each image gets a fresh name from the current time in milliseconds, between the
			// prefix Roentgenpass and the suffix .jpg.
			final String fileName = "Roentgenpass" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
			File file;
			switch (requestCode) {
			case SELECT_GALLERY:
				if (data != null && data.getData() != null) {
					Uri imageUri = data.getData();

					// The gallery returns a content URI. The MediaStore DATA column of its first
					// row yields the file path, which is copied and compressed under fileName,
					// with 85 passed to the helper.
					String[] filePathColumn = new String[] { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);

					cursor.close();

					extraImagePath = FileHelper.copyAndCompressImage(this, filePath, fileName, 85).toString();
					break;
				}
				// without gallery data, falls through to the temporary camera image

			case SELECT_CAMERA:
				// The camera wrote to the temporary image named in showAddFotoDialog; here it is
				// moved to the new file name.
				extraImagePath = FileHelper.moveTmpImage(this, fileName).toString();
				break;
			}
			// Only an existing file is shown and stored; otherwise the clone keeps its previous
			// image.
			file = new File(extraImagePath);
			if (file.exists()) {
				setImageView(extraImagePath);
				mXRayItemTmp.setImageUrl(extraImagePath);
				refreshPictureView(true);
			}
		}
	}
	
	private void setImageView(String extraImagePath) {
		// The view is 150 px wide and 150 times the screen's height-to-width ratio tall. On a 1080
		// x 1920 screen the ratio is about 1.78, which gives a height of 266 after the int cast.
		pictureIV.setLayoutParams(new RelativeLayout.LayoutParams(150, (int) (150 * getDeviceScale())));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 2 decodes at half the width and half the height, so a quarter of the
		// pixels.
		options.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile(extraImagePath, options);
		// Bitmaps wider than tall are turned 90 degrees. The unrotated bitmap is recycled because
		// only the rotated copy is shown.
		if (bm.getWidth() > bm.getHeight()) {
			Matrix mat = new Matrix();
			mat.postRotate(90);
			Bitmap bMapRotate = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mat, true);
			bm.recycle();
			pictureIV.setImageBitmap(bMapRotate);
		} else {
			pictureIV.setImageBitmap(bm);
		}

	}

	private void refreshPictureView(boolean isPhotoShown) {

		if (isPhotoShown) {
			deleteImgBtn.setVisibility(View.VISIBLE);
			addImgBtn.setText(getString(R.string.new_picture));
			pictureIV.setVisibility(View.VISIBLE);
		} else {
			deleteImgBtn.setVisibility(View.GONE);
			addImgBtn.setText(getString(R.string.add_picture));
			pictureIV.setVisibility(View.GONE);
		}
	}

	private void loadDoctorName( String contactUri ) {
		final AsyncTask<String, Void, Contact> task = new AsyncTask<String, Void, Contact>() {
			@Override
			protected Contact doInBackground(String... args) {
				final String contactUri = args[0];
				// The resolver is cached in the field on first use.
				if (contentResolver == null) {
					contentResolver = getContentResolver();
				}

				return contactAccessor.pickContactData(contentResolver, Uri.parse( contactUri ) );

			}

			@Override
			protected void onPostExecute(Contact result) {
				// Runs on the UI thread after the lookup; only a non-empty name overwrites the
				// doctor.
				String doctorName = result.getName();
				if (doctorName != null && !doctorName.equals("")) {
					mXRayItemTmp.setDoctor(doctorName);
					doctor.setText(mXRayItemTmp.getDoctor());
				}
			}

		};

		task.execute(contactUri);
	}

	private void showAddFotoDialog() {
		final CharSequence[] items = { getString(R.string.dialog_from_album), getString(R.string.dialog_new_foto) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.photo_source));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(galleryIntent, SELECT_GALLERY);
					break;

				case 1:
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full image to this temporary file, which
					// onActivityResult then moves under a new name.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getTmpImage(XRayActivity.this)));
					startActivityForResult(cameraIntent, SELECT_CAMERA);
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * @return The ratio of the device's height to its width
	 */
	private float getDeviceScale() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		// Density divides both values, so the result equals the pixel ratio; for example, 1920 /
		// 1080 is about 1.78.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth = outMetrics.widthPixels / density;

		return dpHeight / dpWidth;
	}

	/**
	 * Pops up a saving dialog only if the values have been changed
	 */
	@Override
	public void onBackPressed() {

		// Uses XRayItem.equals, so any field changed by the listeners triggers the prompt; an
		// unchanged item just goes back.
		if( !mXRayItem.equals(mXRayItemTmp) ) {

			AlertDialog.Builder builder = new AlertDialog.Builder(XRayActivity.this);
			builder.setTitle(R.string.save_picture);
			builder.setMessage(R.string.question_save_picture);

			builder.setNegativeButton(R.string.dialog_item_button_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// super.onBackPressed finishes the screen, but the lines after it in this
					// handler still run.
					XRayActivity.super.onBackPressed();
					// a newly added X-ray entry that isn't saved gets deleted, from the list too
					if( newXray ) {
						mXRayItems.remove( mXRayItem );
						deleteData( mXRayItem );
					}
				}
			});

			builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});

			// Yes saves the same way as the menu's save action before leaving.
			builder.setPositiveButton(R.string.dialog_item_button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(RESULT_CODE_SAVED);
					mXRayItem = mXRayItemTmp;
					mXRayItems.set(mItemIdx, mXRayItem);
					updateData( mXRayItem );
					XRayActivity.super.onBackPressed();
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			super.onBackPressed();
		}

	}
}
