/*
 * Base for screens that list contacts stored as a JSON array in the app's settings, with each list
 * under a settings key chosen by the subclass. A subclass reads a list with initContactList,
 * passes it to initContent to fill the ContactsListAdapter, and writes the adapter's items back
 * with persistContactList. persistContactList and getContactListForFilteredIds both read the
 * adapter, so initContent must run before either of them. Adding a contact is left to each
 * subclass through showAddContactDialog, and the action bar gets a search view for contacts.
 */
package de.fenrovex.mediapp.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.adapter.ContactsListAdapter;
import de.fenrovex.mediapp.app.FenrovexApp;
import de.fenrovex.mediapp.contactmanagement.ContactAccessor;
import de.fenrovex.mediapp.data.Contact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class ContactsListActivity extends FenrovexListActivity {

    protected static final int PICK_CONTACT_REQUEST_CODE = 1;
    protected static final int INSERT_CONTACT_REQUEST_CODE = 2;
    protected static final int SHOW_CONTACT_REQUEST_CODE = 3;

    protected ListView list;
    protected FenrovexApp mediApp;
    protected SharedPreferences settings;
    protected ContentResolver contentResolver;
    protected ContactsListAdapter adapter;
    protected ContactAccessor contactAccessor;
    protected AlertDialog.Builder builder;

    // used for searching contacts
    protected MenuItem mSearchViewMenuItem;
    protected SearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.contact_list_layout);
        mediApp = (FenrovexApp) getApplication();
        contactAccessor = mediApp.getContactAccessor();
        contentResolver = getContentResolver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);

        // initializing the menu item and search view used for searching contacts
        mSearchViewMenuItem = menu.findItem(R.id.action_search);
        // The search view comes from the menu item's action view through the compatibility helper.
        // It exists only once the menu has been created, so mSearchView stays null until then.
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchViewMenuItem);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // After the dialog is shown, the call still continues to the superclass handler,
                // and its result is returned.
                showAddContactDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void showAddContactDialog();

    protected List<Contact> initContactList(String key) {

        List<Contact> contactList = new ArrayList<>();
        // A missing key gives the empty default, so the method returns an empty list without
        // parsing anything.
        String contacts = mediApp.getSettings().getString(key, "");
        if (!contacts.equals("")) {
            // The anonymous TypeToken subclass keeps the generic type List<Contact>, so Gson
            // builds Contact objects and not untyped maps.
            Type fenrovexContactListType = new TypeToken<List<Contact>>() {
            }.getType();
            contactList = mediApp.getGson().fromJson(contacts, fenrovexContactListType);
        }
        return contactList;
    }

    protected void initContent(List<Contact> contactList) {
        adapter = new ContactsListAdapter(this);
        adapter.addAll(contactList);
        setListAdapter(adapter);
    }

    protected void persistContactList(String key) {
        SharedPreferences.Editor editor = mediApp.getSettings().edit();
        // The key is removed and committed, then rewritten with the adapter's current items as
        // JSON and committed again. Each commit writes synchronously.
        editor.remove(key);
        editor.commit();
        editor.putString(key, mediApp.getGson().toJson(adapter.getListItems()));
        editor.commit();
    }

    protected List<Contact> getContactListForFilteredIds(List<String> contactIdList) {
        List<Contact> filteredContactList = new ArrayList<>();
        // The result follows the order of contactIdList. Each id takes the first adapter contact
        // with an equal id, ids without a match are skipped, and a repeated id adds the same
        // contact again. Every contact that is compared needs a non-null id.
        for (String contactId : contactIdList) {
            for (Contact contact : adapter.getListItems()) {
                if (contact.getContactId().equals(contactId)) {
                    filteredContactList.add(contact);
                    break;
                }
            }
        }
        return filteredContactList;
    }
}
