/*
 * Shows a list of Berater entries as rows with a name and a distance in kilometres, on edge
 * backgrounds chosen by each row's place in the list. replaceMarker swaps in a new list and tells
 * the attached view to redraw, and getView then reads the name and distance for each position. The
 * background is applied only when a row is first inflated. This works because getItemViewType
 * gives each place in the list its own view type, so the ListView only recycles a row into a
 * position of the same type.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.model.Berater;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists Berater entries with name and distance, using edge backgrounds by position in the same way
 * as FenrovexListAdapter.
 */
public class BeraterListAdapter extends BaseAdapter {
	/**
	 * Starts empty so getCount returns 0 before the first replaceMarker call; the list is later
	 * replaced as a whole rather than filled.
	 */
	private ArrayList<Berater> consulterItems= new ArrayList<Berater>(0);
	private final LayoutInflater inflater;
	private final DecimalFormat df;
	
	
	/**
	 * Stored as the row's tag so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView name;
		TextView distance;
	}
	
	public BeraterListAdapter(Context context) {
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Pattern "0.0" always shows one decimal digit, e.g. 12.46 becomes "12.5" and 3 becomes
		// "3.0", using the default locale's decimal separator.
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
		return position;
	}
	
    /**
     * Empties the previously held list, then keeps the passed list itself as the data. The
     * argument must not be null, since getCount calls size on it.
     */
    public void replaceMarker(ArrayList<Berater> consulterItems)
    {
    	this.consulterItems.clear();
    	this.consulterItems=consulterItems;
        this.notifyDataSetChanged();
        
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;



        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_berater, null);
            
            // Runs only for a new row; a recycled row already carries the background for its type.
            switch(getItemViewType(position)){
                case TOP:
                    convertView.setBackgroundResource(R.drawable.list_item_selector_top);
                break;
                case MIDDLE:
                    // use default background
                break;                    
                case BOTTOM:
                    convertView.setBackgroundResource(R.drawable.list_item_selector_bottom);                    
                break;
                case SINGLE:
                    convertView.setBackgroundResource(R.drawable.list_item_selector_single);
                break;
                
            }   
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            holder.distance = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        holder.name.setText(consulterItems.get(position).name);
        holder.distance.setText(df.format(consulterItems.get(position).distance)+" km");
             
        
        return convertView;
	}
	
	 public static final int TOP = 0;
	 public static final int MIDDLE = 1 ;
	 public static final int BOTTOM = 2;
	 public static final int SINGLE = 3;
	
	    @Override
	    public int getViewTypeCount() {
	        return 4;
	    }
	    
	    @Override
	    public int getItemViewType(int position){
	        // A one-item list makes position 0 SINGLE; with three items, positions 0, 1 and 2 give
	        // TOP, MIDDLE and BOTTOM.
	        if (position==0&&consulterItems.size()==1)
	            return SINGLE;
	        else if (position==0)
	            return TOP;
	        else if (position==consulterItems.size()-1)
	            return BOTTOM;
	        else {
	            return MIDDLE;
	        }
	        
	    }

}
