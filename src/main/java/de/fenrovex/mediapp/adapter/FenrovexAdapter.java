/*
 * Renders a mixed list of FenrovexItem rows, each kind with its own layout and behaviour. Callers
 * fill the list through add, addAll, removeItem or clear, then must call notifyDataSetChanged
 * themselves, since these methods do not. getItemViewType maps each item's class to a number. For
 * a new row, getView inflates the layout for that number, then binds the title, value, checkbox or
 * image and a click handler that starts the item's activity. Last, every row gets an edge
 * background and a bottom margin from its place in the list.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.activity.FenrovexActivity;
import de.fenrovex.mediapp.model.FenrovexItem;
import de.fenrovex.mediapp.model.CheckBoxItem;
import de.fenrovex.mediapp.model.NavigationItem;
import de.fenrovex.mediapp.model.NavigationItemCentered;
import de.fenrovex.mediapp.model.NavigationItemWithContact;
import de.fenrovex.mediapp.model.NavigationItemWithNotification;
import de.fenrovex.mediapp.model.NavigationItemWithPhone;
import de.fenrovex.mediapp.model.NavigationItemWithValue;
import de.fenrovex.mediapp.model.ValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * An ListAdapter used in FenrovexActivity that Supports all item types listed there.
 *
 */
public class FenrovexAdapter extends BaseAdapter {

    /**
     * Holds the views found in one row; only the fields that the row's type uses are set, and the
     * rest stay null.
     */
    static class ViewHolder
    {
        TextView title;
        
        TextView value;
        
        ImageView image;
        
        CheckBox checkBox;
        
        TextView info;
    }
    
    /**
     * Used for display metrics when sizing margins, and as the receiver of updateData for checkbox
     * clicks.
     */
    private final Context context;
    
    private final LayoutInflater inflater;

    private final List<FenrovexItem> listItems = new ArrayList<FenrovexItem>();

    public FenrovexAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Changes only the list; the ListView sees the new item after notifyDataSetChanged is called.
     */
    public void add(FenrovexItem item) {
        listItems.add(item);
    }
    
    public void addAll(List<FenrovexItem> list) {
        listItems.addAll(list);
    }
    
    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public void removeItem(int position) {
        listItems.remove(position);
    }
    
    /** Removes all items from a list.
     */
    public void clear() {
    	listItems.clear();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public FenrovexItem getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are removed.
        return position;
    }
    
    /**
     * The first matching check wins, so an item that is an instance of more than one listed class
     * gets the earliest number. Anything else is 0 and is cast to NavigationItem in getView.
     * Returned numbers must stay below VIEW_TYPES_COUNT, because ListView recycles rows per type.
     */
    @Override
    public int getItemViewType(int position){
        // For example, a NavigationItemWithPhone that matches none of the earlier checks gives 5,
        // and a plain NavigationItem gives 0.
        return getItem(position) instanceof ValueItem ? VIEW_TYPE_VALUE_ITEM
        		: getItem(position) instanceof NavigationItemWithValue ? VIEW_TYPE_NAVIGATION_ITEM_WITH_VALUE
        		: getItem(position) instanceof CheckBoxItem ? VIEW_TYPE_CHECKBOX_ITEM
        		: getItem(position) instanceof NavigationItemWithContact ? VIEW_TYPE_NAVIGATION_ITEM_WITH_CONTACT
        		: getItem(position) instanceof NavigationItemWithPhone ? VIEW_TYPE_NAVIGATION_ITEM_WITH_PHONE
        		: getItem(position) instanceof NavigationItemWithNotification ? VIEW_TYPE_NAVIGATION_ITEM_WITH_NOTIFICATION
        		: getItem(position) instanceof NavigationItemCentered ? VIEW_TYPE_NAVIGATION_ITEM_CENTERED : VIEW_TYPE_NAVIGATION_ITEM;
    }
    
    /**
     * Row kind numbers 0 to 7, used as view types; each must be distinct and smaller than
     * VIEW_TYPES_COUNT.
     */
    private static final int VIEW_TYPE_NAVIGATION_ITEM = 0;
    private static final int VIEW_TYPE_VALUE_ITEM = 1;
    private static final int VIEW_TYPE_NAVIGATION_ITEM_WITH_VALUE = 2;
    private static final int VIEW_TYPE_CHECKBOX_ITEM = 3;
    private static final int VIEW_TYPE_NAVIGATION_ITEM_WITH_CONTACT = 4;
    private static final int VIEW_TYPE_NAVIGATION_ITEM_WITH_PHONE = 5;
    private static final int VIEW_TYPE_NAVIGATION_ITEM_WITH_NOTIFICATION = 6;
    private static final int VIEW_TYPE_NAVIGATION_ITEM_CENTERED = 7;
    /**
     * Reported to the ListView as the number of recycling pools, one per row kind.
     */
    private static final int VIEW_TYPES_COUNT = 8;
    
    @Override
    public int getViewTypeCount(){
        return VIEW_TYPES_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
    	// A recycled row is only handed back for the same view type, so the holder in its tag
    	// already has the views this type needs.
    	if(convertView == null) {
    		holder = new ViewHolder();
    		switch (getItemViewType(position)){
            case VIEW_TYPE_NAVIGATION_ITEM:
                // Inflating against parent without attaching gives the row layout params from the
                // parent, which the margin code at the end reads.
                convertView = inflater.inflate(R.layout.navigation_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_name);
                holder.image = (ImageView) convertView.findViewById(R.id.navigation_item_arrow);
                break;
            case VIEW_TYPE_VALUE_ITEM:
                // Value items and navigation items with a value share this layout and differ only
                // in binding: the latter also gets a click handler.
                convertView = inflater.inflate(R.layout.navigation_item_with_value, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_value_name);
                holder.value = (TextView) convertView.findViewById(R.id.navigation_item_with_value_value);
                break;
            case VIEW_TYPE_NAVIGATION_ITEM_WITH_VALUE:
                convertView = inflater.inflate(R.layout.navigation_item_with_value, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_value_name);
                holder.value = (TextView) convertView.findViewById(R.id.navigation_item_with_value_value);
                break;
            case VIEW_TYPE_CHECKBOX_ITEM:
                convertView = inflater.inflate(R.layout.checkbox_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.checkbox_item_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_cb);
                break;
            case VIEW_TYPE_NAVIGATION_ITEM_WITH_CONTACT:
                convertView = inflater.inflate(R.layout.navigation_item_with_contact, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_contact_title);
                holder.value = (TextView) convertView.findViewById(R.id.navigation_item_with_contact_tel);
                holder.info = (TextView) convertView.findViewById(R.id.navigation_item_with_contact_info);
                break;
            case VIEW_TYPE_NAVIGATION_ITEM_WITH_PHONE:
                convertView = inflater.inflate(R.layout.navigation_item_with_phone, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_phone_title);
                holder.value = (TextView) convertView.findViewById(R.id.navigation_item_with_phone_value);
                break;
            case VIEW_TYPE_NAVIGATION_ITEM_WITH_NOTIFICATION:
                convertView = inflater.inflate(R.layout.navigation_item_with_notification, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_notification_name);
                holder.image = (ImageView) convertView.findViewById(R.id.navigation_item_with_notification_arrow);
                break;
            case VIEW_TYPE_NAVIGATION_ITEM_CENTERED:
                convertView = inflater.inflate(R.layout.navigation_item_centered, parent, false);
                // The centered layout's only text view is found through this id and used as the
                // title.
                holder.title = (TextView) convertView.findViewById(R.id.navigation_item_with_value_value);
                break;
            }
            	// Stores the holder so a later recycled row can skip the lookups.
            	convertView.setTag(holder);
            }
            else {
            	holder = (ViewHolder) convertView.getTag();
            }
    		
    		// Binding runs for new and recycled rows alike, so every row is refreshed for the item
    		// now at this position.
    		switch (getItemViewType(position)){
	    	    case VIEW_TYPE_NAVIGATION_ITEM:
	    	        // This case covers any item not matched by a more specific class, so the item
	    	        // must be a NavigationItem or the cast throws.
	    	        final NavigationItem navigationItem = (NavigationItem) getItem(position);
	    	        
	    	        // Only owners get the different arrow image; other items keep the layout's
	    	        // image.
	    	        if(navigationItem.isOwner()) {
	    	            holder.image.setImageResource(R.drawable.arrow_for_device_owner);
	    	        }
	    	        // A new listener replaces the old one on each bind, so a recycled row starts
	    	        // the activity of its current item.
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                navigationItem.startActivity();
	    	            }
	    	        });
	    	        
	    	        break;
	    	    case VIEW_TYPE_VALUE_ITEM:
	    	    	final ValueItem valueItem = (ValueItem) getItem(position);
	    	        
	    	        // getValue must not return null here. An empty value shows a dash drawn twice
	    	        // as wide through setTextScaleX.
	    	        if (!valueItem.getValue().equals("")) {
	    	            holder.value.setText(valueItem.getValue());
	    	        } else {
	    	            holder.value.setText("-");
	    	            holder.value.setTextScaleX(2.0f);
	    	        }
	    	        
	    	        break;
	    	    case VIEW_TYPE_NAVIGATION_ITEM_WITH_VALUE:
	    	        final NavigationItemWithValue naviItemWithValue = (NavigationItemWithValue) getItem(position);
	    	        
	    	        if (!naviItemWithValue.getValue().equals("")) {
	    	            holder.value.setText(naviItemWithValue.getValue());
	    	        } else {
	    	            holder.value.setText("-");
	    	            holder.value.setTextScaleX(2.0f);
	    	        }
	    	        
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                naviItemWithValue.startActivity();
	    	            }
	    	        });
	    	        break;
	    	    case VIEW_TYPE_CHECKBOX_ITEM:
	    	        final CheckBoxItem checkBoxItem = (CheckBoxItem) getItem(position);
	    	        // This case inflates a fresh row on every bind, even when a recycled one was
	    	        // passed, and points the holder at the new views. Setting the tag again keeps
	    	        // the holder tied to the row that is returned.
	    	        convertView = inflater.inflate(R.layout.checkbox_item, parent, false);
	    	        convertView.setTag(holder);
	    	        holder.title = (TextView) convertView.findViewById(R.id.checkbox_item_name);
	    	        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_cb);
	    	        // The box starts from the model value, and the click listener below keeps the
	    	        // model in step with it.
	    	        holder.checkBox.setChecked(checkBoxItem.getValue());
	
	    	        // A click flips the model value and then passes the item's instance to the
	    	        // activity, so the context must be a FenrovexActivity.
	    	        holder.checkBox.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                checkBoxItem.setValue(!checkBoxItem.getValue());
	    	                ((FenrovexActivity) context).updateData(checkBoxItem.getInstance());
	    	            }
	    	        });
	    	        break;
	    	    case VIEW_TYPE_NAVIGATION_ITEM_WITH_CONTACT:
	    	        final NavigationItemWithContact navigationItemContact = (NavigationItemWithContact) getItem(position);
	    	        
	    	        // tel and info are read directly as fields and shown as they are.
	    	        holder.value.setText(navigationItemContact.tel);
	    	        holder.info.setText(navigationItemContact.info);
	    	        
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                navigationItemContact.startActivity();
	    	            }
	    	        });
	    	        
	    	        break;
	    	    case VIEW_TYPE_NAVIGATION_ITEM_WITH_PHONE:
	    	        final NavigationItemWithPhone navigationItemWithPhone = (NavigationItemWithPhone) getItem(position);
	    	        
	    	        final String tel = navigationItemWithPhone.getValue();
	    	        
	    	        // A null or empty number hides the value view with GONE.
	    	        if(tel != null && !tel.equals("")){
	    	            holder.value.setText(tel);
	    	        }
	    	        else{
	    	            holder.value.setVisibility(View.GONE);
	    	        }
	    	        
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                navigationItemWithPhone.startActivity();
	    	            }
	    	        });
	    	        
	    	        break;
	    	    case VIEW_TYPE_NAVIGATION_ITEM_WITH_NOTIFICATION:
	    	        // Cast to the base NavigationItem because only isOwner and startActivity are
	    	        // needed here.
	    	        final NavigationItem navigationItemWithNotification = (NavigationItem) getItem(position);

	    	        if(navigationItemWithNotification.isOwner()) {
	    	            holder.image.setImageResource(R.drawable.arrow_for_device_owner);
	    	        }
	    	        
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                navigationItemWithNotification.startActivity();
	    	            }
	    	        });
	    	        
	    	        break;
	    	    case VIEW_TYPE_NAVIGATION_ITEM_CENTERED:
	    	        // Only a click handler is bound here; the title is set below, as for every
	    	        // other type.
	    	        final NavigationItemCentered itemCentered = (NavigationItemCentered) getItem(position);
	    	        
	    	        convertView.setOnClickListener(new View.OnClickListener() {
	    	            @Override
	    	            public void onClick(View v) {
	    	                itemCentered.startActivity();
	    	            }
	    	        });
	    	        
	    	        break;
    		}
    	
    		// now we change the background of it, depending on position
    		holder.title.setText(getItem(position).getName());
    		
	    	// Default bottom margin in pixels. The density is cast to int, so 1.5 gives 1 and 0.75
	    	// gives 0.
	    	int px = (int) context.getResources().getDisplayMetrics().density;
	    	// Backgrounds are set on every bind because view types here follow the item's class,
	    	// not its place, so a recycled row may come from any position.
	    	if (this.listItems.size() != 1){
	    		if (position==0){
	    			convertView.setBackgroundResource(R.drawable.list_item_selector_top);
	    		}
	    		else if (position==getCount()-1){
	    			convertView.setBackgroundResource(R.drawable.list_item_selector_bottom);
	    			// The last row gets a 16 dp bottom margin, e.g. 16 * 1.5 = 24 px at density
	    			// 1.5.
	    			px = (int) (16 * context.getResources().getDisplayMetrics().density);
	    		}
	    		else {
	    			convertView.setBackgroundResource(R.drawable.list_item_selector);
	    		}
	    	}
	    	else { // only one element
	    		convertView.setBackgroundResource(R.drawable.list_item_selector_single);
	    		// A lone row is both first and last, so it takes the single background and the
	    		// larger margin.
	    		px = (int) (16 * context.getResources().getDisplayMetrics().density);
	    	}
	    	// The cast requires the row's layout params to be MarginLayoutParams. Only the bottom
	    	// margin is given a value; the other three become 0.
	    	ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();
		    margin.setMargins(0, 0, 0, px);
	    	  
    	
        return convertView;
    }
}
