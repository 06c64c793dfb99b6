/*
 * Shows consultants in a list through BeraterListAdapter and, on a tap, asks the host activity,
 * which must be a BeraterActivity, to open the detail screen for the tapped entry. replaceItems
 * swaps the adapter's data once the list view exists.
 */
package de.fenrovex.mediapp;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import de.fenrovex.mediapp.adapter.BeraterListAdapter;
import de.fenrovex.mediapp.model.Berater;

import java.util.ArrayList;

/**
 * This Fragment handles the part of the Consulter list.
 */
public class BeraterListFragment extends ListFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The fragment's own layout replaces the view that super built.
        return inflater.inflate(R.layout.fragment_berater_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set here, after the view exists, because getListView needs the content
        // view.
        BeraterListAdapter consulterListAdapter = new BeraterListAdapter(getActivity());
        getListView().setAdapter(consulterListAdapter);
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BeraterActivity activity = (BeraterActivity) getActivity();

                // The position indexes the activity's mBeraterList, so that list must be in the
                // adapter's order.
                activity.startBeraterDetailActivity(activity.mBeraterList.get(position));
            }
        };
        getListView().setOnItemClickListener(clickListener);
    }


    public void replaceItems(ArrayList<Berater> consulterList) {
        // getListView throws IllegalStateException before the content view exists; the items are
        // then dropped and the trace printed.
        try {
            BeraterListAdapter adapter = (BeraterListAdapter) getListView().getAdapter();
            adapter.replaceMarker(consulterList);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
