/*
 * Lists the emergency numbers stored as a JSON array of contacts in the app settings, showing each
 * one as an entry that opens the dialer.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.FenrovexAdapter;
import de.fenrovex.mediapp.data.Contact;
import de.fenrovex.mediapp.model.NavigationItemWithPhone;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InEmergencyToCallNumbersActivity extends FenrovexActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.in_emergency_to_call_numbers_activity_title);
        initContent();
    }

    private void initContent() {
        List<Contact> contactList = new ArrayList<Contact>();
        String jsonString = mediApp.getSettings().getString(getString(R.string.CONTACTS_EMERGENCY_CALLNUMBERS_LIST_KEY), "");
        // A missing key yields the empty default, so the list stays empty and the screen shows no
        // entries.
        if (!jsonString.equals("")) {
            // The anonymous TypeToken subclass keeps the generic List<Contact> type, which Gson
            // needs in order to build Contact objects rather than plain maps.
            Type fenrovexContactListType = new TypeToken<List<Contact>>() {}.getType();
            contactList = mediApp.getGson().fromJson(jsonString, fenrovexContactListType);
        }

        FenrovexAdapter adapter = new FenrovexAdapter(this);
        for (Contact contact : contactList) {
            // ACTION_DIAL only opens the dialer with the tel URI filled in; the user still has to
            // place the call.
            adapter.add(new NavigationItemWithPhone(contact.getName(), new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.in_emergency_to_call_numbers_activity_tel) + contact.getName())), this, -1, contact.getExtra()));
        }
        initList(adapter);
    }
}
