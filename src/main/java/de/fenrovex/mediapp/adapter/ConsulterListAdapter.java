/*
 * Shows ConsulterItem entries as rows of name and distance in kilometres, using the
 * consulter_list_element layout. replaceMarker swaps in a new list and asks the view to redraw,
 * and getView fills each row from the item at its position. Recycled rows are reused through a
 * ViewHolder stored as the row's tag, and all rows share one view type and one look.
 */
package de.fenrovex.mediapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.model.ConsulterItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConsulterListAdapter extends BaseAdapter {
	private ArrayList<ConsulterItem> consulterItems= new ArrayList<ConsulterItem>(0);
	private LayoutInflater inflater;
	private DecimalFormat df;
	
	
	private static class ViewHolder{
		TextView name;
		TextView distance;
	}
	
	public ConsulterListAdapter(Activity mapTabActivity) {
		inflater=(LayoutInflater) mapTabActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		df=new DecimalFormat("0.0");
	}

	@Override
	public int getCount() {
		return consulterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return consulterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are positions, so they change when the list is replaced.
		return position;
	}
	
    public void replaceMarker(ArrayList<ConsulterItem> consulterItems)
    {
    	this.consulterItems.clear();
    	// The old list is emptied first; the adapter then holds the caller's list, which must not
    	// be null because getCount calls size on it.
    	this.consulterItems=consulterItems;
        this.notifyDataSetChanged();
        
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.consulter_list_element, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.consulter_list_element_name);
            holder.distance = (TextView) convertView.findViewById(R.id.consulter_list_element_distance);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        holder.name.setText(consulterItems.get(position).name);
        // Always one decimal place, e.g. 0.96 becomes "1.0 km".
        holder.distance.setText(df.format(consulterItems.get(position).distance)+" km");
        
        return convertView;
	}

}
