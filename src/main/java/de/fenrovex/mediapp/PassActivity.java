/*
 * Shows a swipeable gallery of photo files for one pass type. In full mode it also lets the user
 * add a photo from the gallery or camera, or delete the shown one. In view mode the paths come
 * from an intent string array and the menu is cleared. In full mode the FotoUrl rows are read in a
 * background task, filtered to files that still exist, and mirrored into urlList, with fotoUrlList
 * and urlList kept index-aligned so currPosition picks the same entry in both. Each insert or
 * delete runs in the background and, on success, re-reads the medical data and refreshes the
 * stored emergency snapshot.
 */
package de.fenrovex.mediapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.data.FamilyMember;
import de.fenrovex.mediapp.data.FotoUrl;
import de.fenrovex.mediapp.data.Glasses;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter;
import de.fenrovex.mediapp.data.dao.DatabaseAdapter.FenrovexData;
import de.fenrovex.mediapp.data.dao.FotoUrlDAO;
import de.fenrovex.mediapp.data.dao.MedicalDataDAO;
import de.fenrovex.mediapp.util.EmergencyFamilyMember;
import de.fenrovex.mediapp.util.FileHelper;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.sample.HackyViewPager;

public class PassActivity extends FenrovexActivity {

    private ViewPager mViewPager;
    private ProgressDialog progressDialog;
    private FenrovexApp mediApp;
    private DatabaseAdapter databaseAdapter;
    private String title;
    private MedicalData medicalData;
    /**
     * Database entries behind the shown photos; in full mode entry i matches urlList entry i, and
     * loadFotosUrls replaces this list with the loaded one before filtering it.
     */
    private List<FotoUrl> fotoUrlList = new ArrayList<FotoUrl>();
    private ArrayList<String> urlList = new ArrayList<String>();
    private LinearLayout pointerHolder;
    private TextView introductionTextView;
    AlertDialog.Builder builder;
    private EmergencyFamilyMember emergencyFamilyMember;
    private static final int SELECT_GALLERY = 1;
    private static final int SELECT_CAMERA = 2;
    private String extraImagePath = null;
    /**
     * One dot view per page, rebuilt by initGalleryPointer; it stays null until content with at
     * least one path has been shown.
     */
    private ImageView[] galleryPointer;
    /**
     * Read from the intent in onCreate. Any value other than VIEW_MODE takes the database path,
     * and only FULL_MODE keeps the add and delete menu.
     */
    private int mMode;
    public static final int FULL_MODE = 3;
    public static final int VIEW_MODE = 4;
    /**
     * Index of the page on screen, set by the pager listener and reset to 0 by initContent; a
     * delete removes this index from both lists.
     */
    private int currPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // forcing loading normal dithered background
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // enable dithering of the window content
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        setContentView(R.layout.pass_activity_layout);
        introductionTextView = (TextView) findViewById(R.id.pass_layout_introduction_tv);
        pointerHolder = (LinearLayout) findViewById(R.id.pass_layout_ll);
        mViewPager = (HackyViewPager) findViewById(R.id.pass_layout_view_pager);
        mediApp = (FenrovexApp) getApplication();

        // The title also acts as the FotoUrl type key: it is stored in each new FotoUrl and used
        // in the query, and when it equals the glasses pass string, the parent id switches to a
        // glasses entry.
        title = getIntent().getStringExtra(getString(R.string.TITEL_KEY));
        setTitle(title);

        // With no mode extra, the screen opens in FULL_MODE.
        mMode = getIntent().getIntExtra(getString(R.string.ACTIVITY_MODE_KEY),
                FULL_MODE);

        // In this mode databaseAdapter and medicalData stay null, and the cleared menu keeps the
        // add and delete paths out of reach.
        if (mMode == VIEW_MODE){
            introductionTextView.setText(R.string.pass_activity_introduction_text_by_view_mode);
            initUrlListFromIntent();
            initContent();
        } else {
            databaseAdapter = ((FenrovexApp) getApplication())
                    .getDatabaseAdapter();
            medicalData = ((FenrovexApp) getApplication()).getFamilyMember()
                    .getMedicaldata();

            // Nothing is shown here yet; content appears only once the background load reaches
            // onPostExecute.
            loadFotosUrls();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing removes the items inflated in onCreateOptionsMenu, so every mode but FULL_MODE
        // has no actions.
        if (mMode != FULL_MODE) {
            menu.clear();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add:
                showAddFotoDialog();
                break;
            case R.id.action_delete:
                // The size check keeps showDeleteDialog from indexing into empty lists; with no
                // photos a Crouton alert shows instead.
                if (urlList.size() > 0) {
                    showDeleteDialog();
                } else {
                    Crouton.makeText(this, getString(R.string.no_picture_for_deletion),
                            Style.ALERT).show();
                }

                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Chooses between the intro text and the pager from urlList's size, and resets currPosition to
     * 0 so the first dot is selected after each rebuild.
     */
    private void initContent() {
        currPosition = 0;
        if (urlList.size() != 0) {
            introductionTextView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            initViewPager();
            initGalleryPointer();
        } else {
            introductionTextView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh adapter is built on each call and filled with one Uri per path in urlList order, so
     * page i shows urlList entry i.
     */
    private void initViewPager() {
        PhotoPagerAdapter mPagerAdapter = new PhotoPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        for (String url : urlList) {
            mPagerAdapter.addUri(Uri.parse(url));

        }
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currPosition in step with swipes so that delete removes the shown photo
                // and the dots follow.
                currPosition = position;
                updateGalleryPointer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    private void showAddFotoDialog() {

        // Item order matters: index 0 starts the gallery pick and index 1 the camera, matching the
        // switch below.
        final CharSequence[] items = {getString(R.string.dialog_from_album), getString(R.string.dialog_new_foto)};

        // Creating and Building the Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, SELECT_GALLERY);
                        break;
                    case 1:
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes into the temporary file from FileHelper.getTmpImage;
                        // onActivityResult later passes the final file name to
                        // FileHelper.moveTmpImage.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getTmpImage(PassActivity.this)));
                        startActivityForResult(cameraIntent, SELECT_CAMERA);
                        break;
                }
            }
        });
        builder.show();
    }

    private void showDeleteDialog() {

        // Creating and Building the Dialog
        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_delete_foto_title);
        builder.setMessage(R.string.dialog_delete_foto_message);
        builder.setNegativeButton(R.string.dialog_item_button_cancel, null);

        builder.setPositiveButton(R.string.dialog_item_button_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same index is removed from urlList and fotoUrlList. The database
                        // delete runs in the background, and the view is rebuilt without waiting
                        // for it.
                        urlList.remove(currPosition);
                        removeFoto(fotoUrlList.get(currPosition));
                        fotoUrlList.remove(currPosition);
                        refreshView();
                    }
                });
        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Any other result, such as a cancelled pick, leaves lists, database and view unchanged.
        if (resultCode == RESULT_OK) {
            // The name is the title, then the current time in milliseconds, then .jpg; a title
            // Pass at 1000 ms gives Pass1000.jpg.
            String fileName = title + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
            switch (requestCode) {
                case SELECT_GALLERY:
                    Uri imageUri = imageReturnedIntent.getData();
                    // The media provider is asked for the DATA column, the file path of the picked
                    // image, because the copy step below takes a path rather than a content Uri.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(imageUri,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // The path is read from the first row, and the cursor is closed before the
                    // file is copied.
                    String photoPath = cursor.getString(columnIndex);

                    cursor.close();

                    // compressing Image is necessary

                    extraImagePath = FileHelper.copyAndCompressImage(this, photoPath, fileName, 85).
                            toString();

                    break;
                case SELECT_CAMERA:
                    extraImagePath = FileHelper.moveTmpImage(this, fileName).toString();
                    break;
            }
            // Reached for both request codes, with extraImagePath holding the path of the file
            // just stored.
            addExtraPath(extraImagePath);
            Log.d("name of foto file", extraImagePath);

            // refreshView rebuilds the pager and dots from scratch, after which the pager jumps to
            // the last page, where the new photo sits.
            refreshView();
            // new item is displayed
            mViewPager.setCurrentItem(urlList.size() - 1);
            updateGalleryPointer();
        }

    }

    /**
     * Appends to urlList and fotoUrlList together, keeping them aligned, then saves the row in the
     * background. The parent id is the medical data's id, except for the glasses pass with an
     * INDEX_KEY extra, where it is that glasses entry's id; index 1, for example, uses the second
     * glasses' id.
     */
    private void addExtraPath(String photoPath) {
        urlList.add(photoPath);

        long parentId = medicalData.getID();

        if (title.equals(getString(R.string.glasses_pass))) {
            int index = getIntent().getIntExtra(getString(R.string.INDEX_KEY), -1);
            if (index != -1) {
                parentId = medicalData.getGlassesList().get(index).getID();
            }
        }

        FotoUrl fotoUrl = new FotoUrl(title, photoPath,
                parentId);
        fotoUrlList.add(fotoUrl);
        insertFoto(fotoUrl);
    }


    private void initGalleryPointer() {

        // One dot per path; this runs only after initContent found urlList non-empty.
        galleryPointer = new ImageView[urlList.size()];

        // All dots share one LayoutParams object: wrap-content size, a 20 px left margin, and
        // centred.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.leftMargin = 20;
        params.gravity = Gravity.CENTER;

        for (int i = 0; i < galleryPointer.length; i++) {
            galleryPointer[i] = new ImageView(this);
            galleryPointer[i].setLayoutParams(params);

            // Old dots must be removed first, which refreshView does, or they would stay next to
            // the new ones.
            pointerHolder.addView(galleryPointer[i]);
        }
        updateGalleryPointer();
    }

    /**
     * The dot at currPosition gets the selected drawable and every other dot the plain one; with 3
     * pages and currPosition 1, only the middle dot is selected.
     */
    private void updateGalleryPointer() {
        for (int i = 0; i < galleryPointer.length; i++) {
            if (i == currPosition) {
                galleryPointer[i]
                        .setImageResource(R.drawable.gallery_pointer_selected);
            } else {
                galleryPointer[i].setImageResource(R.drawable.gallery_pointer);
            }
        }
    }

    private void initUrlList() {
        // entries whose image file no longer exists are dropped from the list and the database
        for (Iterator<FotoUrl> iterator = fotoUrlList.iterator(); iterator.hasNext();) {
            FotoUrl fotoUrl = iterator.next();
            String url = fotoUrl.getUrl();
            if (!FileHelper.fileExists(url)) {
                // Iterator.remove lets entries be dropped during the walk. Kept entries are
                // appended to urlList in the same order, so both lists stay aligned.
                iterator.remove();
                removeFoto(fotoUrl);
            } else {
                urlList.add(url);
            }
        }
    }

    /**
     * Clears the old dots, then rebuilds pager and dots from the current urlList.
     */
    private void refreshView() {
        pointerHolder.removeAllViews();
        initContent();
    }

    /**
     * Only paths whose file exists are kept; a missing extra leaves urlList empty, so initContent
     * shows the intro text.
     */
    private void initUrlListFromIntent() {
        String[] urlArray = getIntent().getStringArrayExtra(getString(R.string.PASS_KEY));

        if (urlArray != null) {
            for (int i = 0; i < urlArray.length; i++) {
                if (FileHelper.fileExists(urlArray[i])) {
                    urlList.add(urlArray[i]);
                }
            }
        }
    }


    /**
     * The progress dialog stays up until onPostExecute cancels it. For the glasses pass the query
     * uses the chosen glasses' id; with no INDEX_KEY extra it returns null, and then the lists and
     * view are left untouched.
     */
    private void loadFotosUrls() {
        progressDialog = ProgressDialog.show(PassActivity.this,
                getString(R.string.progress_dialog_title), getString(R.string.pass_activity_progress_dialog_message));
        AsyncTask<Void, Void, List<FotoUrl>> task = new AsyncTask<Void, Void, List<FotoUrl>>() {
            @Override
            protected List<FotoUrl> doInBackground(Void... params) {
                List<FotoUrl> loadedFotoUrlList = null;
                if (title.equals(getString(R.string.glasses_pass))) {
                    int index = getIntent().getIntExtra(getString(R.string.INDEX_KEY), -1);
                    if (index != -1) {
                        Glasses glasses = medicalData.getGlassesList().get(
                                index);
                        loadedFotoUrlList = new FotoUrlDAO(databaseAdapter).readAll(glasses.getID(), title);
                    }
                } else {
                    loadedFotoUrlList = new FotoUrlDAO(databaseAdapter).readAll(medicalData.getID(), title);
                }

                return loadedFotoUrlList;
            }

            @Override
            protected void onPostExecute(List<FotoUrl> loadArray) {
                progressDialog.cancel();
                if (loadArray != null) {
                    fotoUrlList = loadArray;
                    // initUrlList must run before initContent, since initContent reads urlList,
                    // which is empty until then.
                    initUrlList();
                    initContent();
                }
            }
        };
        task.execute();
    }

    /**
     * Inserts the row on a background thread. On failure a toast shows and the in-memory lists
     * keep the entry; on success the medical data is reloaded.
     */
    public void insertFoto(final FenrovexData data) {
        AsyncTask<FenrovexData, Void, Boolean> task = new AsyncTask<FenrovexData, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(FenrovexData... data) {
                return databaseAdapter.insert(data[0]);
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (!status) {
                    Toast.makeText(PassActivity.this,
                            R.string.dialog_save_data_fail, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    updateMedicalData();
                }
            }
        };
        task.execute(data);
    }


    /**
     * Deletes the row on a background thread. Callers drop the entry from the in-memory lists
     * themselves, so a failure only shows the toast; success reloads the medical data.
     */
    public void removeFoto(final FenrovexData data) {
        AsyncTask<FenrovexData, Void, Boolean> task = new AsyncTask<FenrovexData, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(FenrovexData... data) {
                return databaseAdapter.delete(data[0]);
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (!status) {
                    Toast.makeText(PassActivity.this,
                            R.string.dialog_save_data_fail, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    updateMedicalData();
                }
            }
        };
        task.execute(data);
    }


    /**
     * Reads the row with medicalData's id from the medical data table. The result replaces
     * the field as a MedicalData.
     */
    public void updateMedicalData() {
        AsyncTask<Void, Void, FenrovexData> task = new AsyncTask<Void, Void, FenrovexData>() {
            @Override
            protected FenrovexData doInBackground(Void... data) {
                // reloading medical data by its ID
                return databaseAdapter
                        .read(medicalData.getID(), MedicalDataDAO.TABLENAME);
            }

            @Override
            protected void onPostExecute(FenrovexData loadData) {
                if (loadData != null) {
                    medicalData = (MedicalData) loadData;
                    // The family member keeps its medical data, whose lists other screens hold, and
                    // takes the re-read passes, so every later emergency snapshot has them.
                    MedicalData current = mediApp.getFamilyMember().getMedicaldata();
                    current.setVaccinationPass(medicalData.getVaccinationPass());
                    current.setAllergyPass(medicalData.getAllergyPass());
                    current.setProsthesePass(medicalData.getProsthesePass());
                    current.setOrganDonationPass(medicalData.getOrganDonationPass());
                    current.setBloodDonationPass(medicalData.getBloodDonationPass());
                    current.setPatientProvisionPass(medicalData.getPatientProvisionPass());
                    // Called only after the pass fields are copied, because the snapshot reads
                    // them from the family member.
                    savePreferencesForEmergengy();
                } else {
                    Toast.makeText(PassActivity.this,
                            R.string.dialog_save_data_fail, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };
        task.execute();
    }

    /**
     * Runs only when the emergency contact flag is set and the application's family member is the
     * owner. It builds the snapshot from that family member, not from the medicalData field, and
     * stores it as Gson JSON under the emergency key, replacing any earlier value.
     */
    public void savePreferencesForEmergengy() {
        boolean has_emergency_family_member = mediApp.getSettings().getBoolean(
                getString(R.string.HAS_EMERGENCY_FAMILY_MEMBER_KEY), false);

        if (has_emergency_family_member && mediApp.getFamilyMember().isOwner()) {
            FamilyMember familyMember = mediApp.getFamilyMember();
            emergencyFamilyMember = new EmergencyFamilyMember(
                    familyMember.getName(),
                    familyMember.getAddress(),
                    familyMember.getMedicaldata().getBloodGroup(),
                    familyMember.getMedicaldata().getAllergyList(),
                    familyMember.getMedicaldata().getAllergyPass(),
                    familyMember.getMedicaldata().getOrganDonationPass(),
                    familyMember.getMedicaldata().getPatientProvisionPass());
            SharedPreferences.Editor editor = mediApp.getSettings().edit();
            // The key is removed and committed before the new JSON is written and committed;
            // commit runs synchronously on this thread.
            editor.remove(getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY));
            editor.commit();
            editor.putString(getString(R.string.EMERGENCY_FAMILY_MEMBER_KEY),
                    mediApp.getGson().toJson(emergencyFamilyMember));
            editor.commit();
        }
    }

    /**
     * Pager adapter over an ordered Uri list. Each page is a new PhotoView that is added to the
     * container and removed again in destroyItem, so the page key is the view itself, compared by
     * identity in isViewFromObject.
     */
    static class PhotoPagerAdapter extends PagerAdapter {
        List<Uri> imageUris = new ArrayList<Uri>();

        public void clear() {
            imageUris.clear();
        }

        public void addUri(Uri uri) {
            imageUris.add(uri);
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setImageURI(imageUris.get(position));

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
