package de.fenrovex.mediapp.activity;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AppCompat activity with the list methods of ListActivity. The layout set with
 * setContentView must hold a ListView with the id @android:id/list; it is bound whenever the
 * content changes.
 */
public class FenrovexListActivity extends ActionBarActivity {

	private ListView listView;

	private ListAdapter listAdapter;

	/**
	 * Binds the layout's @android:id/list.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Shows the adapter's items in the list. Needs the content view set first.
	 */
	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Returns the adapter last set, the one whose items the list shows.
	 */
	public ListAdapter getListAdapter() {
		return listAdapter;
	}
}
