/*
 * Shows a list of strings in the list_item layout, one per row in the first text view, with the
 * second text view hidden. Each row's edge background comes from its place in the list:
 * getItemViewType returns TOP, MIDDLE, BOTTOM or SINGLE. getView applies the matching drawable
 * only when it inflates a new row, relying on the ListView recycling rows per type.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.fenrovex.mediapp.R;

import java.util.List;

/**
 * 
 * Uses the list_item.xml Layout to represent a simple list with styled edges.
 *
 */
public class FenrovexListAdapter extends ArrayAdapter<String> {

    public final static int TOP = 0;
    public final static int MIDDLE = 1 ;
    public final static int BOTTOM = 2;
    public final static int SINGLE = 3;
    protected final Context mContext;
    protected final List<String> mItems;

    public FenrovexListAdapter(Context context, List<String> data) {
        // Resource id 0 is passed because getView below does its own inflating; the same list is
        // given to the base class and kept in mItems.
        super(context, 0, data);
        this.mContext = context;
        this.mItems = data;
           
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View view = convertView;
        // No holder is used, so both text views are looked up on every bind.
        if(convertView == null) {
            LayoutInflater inflater = 
                    LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item, null);
            
            switch(getItemViewType(position)){
                case TOP:
                    view.setBackgroundResource(R.drawable.list_item_selector_top);
                break;
                case MIDDLE:
                    // use default background
                break;                    
                case BOTTOM:
                    view.setBackgroundResource(R.drawable.list_item_selector_bottom);                    
                break;
                case SINGLE:
                    view.setBackgroundResource(R.drawable.list_item_selector_single);
                break;
                
            }   
        }
        
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(mItems.get(position));
        
        // hide second text
        TextView value = (TextView) view.findViewById(android.R.id.text2);
        // Hidden on every bind because the layout has a second line that this adapter does not
        // use.
        value.setVisibility(View.GONE);
        
        
        return view;
    }
    
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    
    @Override
    public int getItemViewType(int position){
        // With two items, position 0 is TOP and position 1 is BOTTOM; a single item is SINGLE.
        if (position==0&&mItems.size()==1)
            return SINGLE;
        else if (position==0)
            return TOP;
        else if (position==mItems.size()-1)
            return BOTTOM;
        else {
            return MIDDLE;
        }
        
    }
    
 
}
