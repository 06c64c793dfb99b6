/*
 * Shows the current family member's X-ray records as a list grouped into sections by body part,
 * and lets the user add a record or open one in XRayActivity. onCreate takes the item list from
 * the member's medical data and keeps it as xRayItemList. New items go into that list and into the
 * database, and both the add path and the click path pass an item to XRayActivity as its index in
 * that list. When XRayActivity returns, onActivityResult shows a message for saved or deleted
 * results, and refresh rebuilds every section from the list.
 */
package de.fenrovex.mediapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.adapter.SeparatedListAdapter;
import de.fenrovex.mediapp.adapter.XRayItemAdapter;
import de.fenrovex.mediapp.data.MedicalData;
import de.fenrovex.mediapp.data.XRayItem;
import de.fenrovex.mediapp.util.XRayCategories;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class XRayOverviewActivity extends FenrovexActivity {

    public static final String ADD_XRAY_ITEM_KEY = "add";
    private SeparatedListAdapter adapter;
    private List<XRayItem> xRayItemList;
    private ListView mListView;
    private TextView introductionTv;
    /**
     * Medical data of the family member currently selected in the app; its ID is given to each new
     * X-ray item.
     */
    private MedicalData medicalData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Röntgenpass");
        setContentView(R.layout.xray_overview);
        medicalData = mediApp.getFamilyMember().getMedicaldata();
        xRayItemList = medicalData.getxRayItems();
        mListView = (ListView) findViewById(R.id.xray_overview_list);
        introductionTv = (TextView) findViewById(R.id.xray_overview_introduction_tv);
        initContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add:
                // Neues Röntgenbild anlegen
                XRayItem xRayItem = new XRayItem(medicalData.getID());
                // The new item starts out dated today, written as a two-digit day, a two-digit
                // month and a four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
                xRayItem.setDate(sdf.format(new Date()));
                // The item is added to the shared list first, because the intent below passes it
                // as its index in that list. It is also written to the database right away, before
                // XRayActivity has edited anything.
                xRayItemList.add(xRayItem);
                insertData(xRayItem);
                Intent intent = new Intent(this, XRayActivity.class);
                intent.putExtra(XRayItem.class.getName(), xRayItemList.indexOf(xRayItem));
                // This flag marks the item as newly created. The click path does not send it and
                // sends a title extra instead.
                intent.putExtra(ADD_XRAY_ITEM_KEY, true);
                // Mit result wird die Änderungen des xRays behandelt
                startActivityForResult(intent, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code shows no message but still refreshes.
        switch (resultCode) {
            case XRayActivity.RESULT_CODE_SAVED:
                Crouton.makeText(this, R.string.xray_saved, Style.INFO).show();
                break;
            case XRayActivity.RESULT_CODE_DELETED:
                Crouton.makeText(this, R.string.xray_deleted, Style.ALERT).show();
                break;
        }
        refresh();
    }

    private void initContent() {
        adapter = new SeparatedListAdapter(this);
        List<List<XRayItem>> groups = XRayCategories.groupXRaysByBodypart(this, xRayItemList);
        List<String> groupnames = new ArrayList<>(Arrays.asList(XRayCategories.getBodyparts(this)));
        // Setze als Überschrift der ersten Gruppe "Kein Körperteil angegeben"
        groupnames.set(0, "Kein Körperteil angegeben");
        /*
         * Setze die Überschrift "Kein Körperteil angegeben" und die zugehörige Gruppe,
         * die vorher auf Platz 1 standen, an das Ende
         */
        String title = groupnames.get(0);
        // remove(Object) drops the first equal element, which is the one at index 0 itself, so the
        // unnamed group moves from the front to the end. Making the same move on both lists keeps
        // name i matched with group i.
        groupnames.remove(title);
        groupnames.add(title);
        List<XRayItem> group = groups.get(0);
        groups.remove(group);
        groups.add(group);
        // Null or empty groups get no section, but headings are still looked up by i, so skipping
        // a group does not shift the later names.
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i);
            // Nur wenn es Einträge für diesen Körperteil gibt, wird eine Sektion für diesen eingefügt
            if (group != null && group.size() > 0) {
                // Sortiere Liste nach Datum
                Collections.sort(group, XRayItem.XRAY_COMPARATOR);
                XRayItemAdapter groupAdapter = new XRayItemAdapter(this, group);
                // Setze Überschrift für den Körperteil der gezeigt wird
                adapter.addSection(groupnames.get(i), groupAdapter);
            }
        }
        // The introduction text shows only when the member has no X-ray items at all.
        if (xRayItemList.size() > 0) {
            introductionTv.setVisibility(View.GONE);
        } else {
            introductionTv.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts rows across all sections of the separated adapter. indexOf
                // then finds the item in xRayItemList, the same list the add path indexes into.
                XRayItem item = (XRayItem) adapter.getItem(position);
                Intent intent = new Intent(XRayOverviewActivity.this, XRayActivity.class);
                intent.putExtra(getString(R.string.title), getString(R.string.edit_recording));
                intent.putExtra(XRayItem.class.getName(), xRayItemList.indexOf(item));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        initContent();
        mListView.invalidate();
        adapter.notifyDataSetChanged();
    }
}
