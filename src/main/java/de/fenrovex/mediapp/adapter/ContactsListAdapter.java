/*
 * Holds a list of Contact objects and shows each one as a row with the contact's name and, when
 * present, an extra value. Every mutating method changes the list and then calls
 * notifyDataSetChanged so the view redraws. The sort variants order the whole list by name after
 * adding. On every call, getView binds the text, hides the extra when it is empty and picks an
 * edge background from the row's place in the list.
 */
package de.fenrovex.mediapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.fenrovex.mediapp.R;
import de.fenrovex.mediapp.data.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * A ListAdapter that shows contacts with an optional extra value.
 *
 */
public class ContactsListAdapter extends BaseAdapter {

    static class ViewHolder
    {
        TextView title;
        
        TextView value;
    }
    
    private final Context context;
    
    private final LayoutInflater inflater;

    /**
     * The only data store. getListItems hands out this same list, so changes made through it reach
     * the rows only after a later notifyDataSetChanged.
     */
    private final List<Contact> listItems = new ArrayList<Contact>();

    public ContactsListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(Contact item) {
        listItems.add(item);
        notifyDataSetChanged();
    }
    
    public void addAll(List<Contact> list) {
        listItems.addAll(list);
        notifyDataSetChanged();
    }
    
    public void addAllAndSort(List<Contact> list) {
        listItems.addAll(list);
        // Sorts the whole list, not just the new entries, so the earlier insertion order is lost.
        Collections.sort(listItems, alphabetComparator);
        notifyDataSetChanged();
    }
    
    public void addAndSort(Contact item) {
        listItems.add(item);
        Collections.sort(listItems, alphabetComparator);
        notifyDataSetChanged();
    }
    
    public void removeItemAtPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        listItems.remove(position);
        notifyDataSetChanged();
    }
    public void removeItem(Contact contact) {
        // Removes the first element equal to contact by equals. Nothing is removed if none
        // matches, but the view is still told to redraw.
        listItems.remove(contact);
        notifyDataSetChanged();
    }
    
    /**Sorts Contacts Alphabetical.
     * 
     */
    private Comparator alphabetComparator = new Comparator<Contact>()
    {
        
        @Override
        public int compare(Contact object1, Contact object2)
        {
            // String.compareTo orders by character code, so upper-case names come before
            // lower-case ones, e.g. "Zoe" before "adam"; a null name throws.
            return object1.getName().compareTo(object2.getName());
        }
    };
    
    
    /** Removes all items from a list.
     */
    public void clear() {
        listItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Contact getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public LayoutInflater getInflater()
    {
        return inflater;
    }
    
    public Context getContext()
    {
        return context;
    }
    
    public List<Contact> getListItems()
    {
        return listItems;
    }
    
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        final Contact contact = getItem(position);
        
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.contact_list_item_with_value, null);
            holder.title = (TextView) convertView.findViewById(R.id.contact_list_item_with_value_title);
            holder.value = (TextView) convertView.findViewById(R.id.contact_list_item_with_value_value);
            
            convertView.setTag(holder);
            
        }
        else
        {
           holder = (ViewHolder)convertView.getTag();
        }
        
        holder.title.setText(contact.getName());
        
        String extra = contact.getExtra();
        // Both null and empty hide the value. VISIBLE is set again here because a recycled row may
        // have been hidden for an earlier contact.
        if (extra != null && !extra.equals("")){
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(extra);
        }
        else {
            holder.value.setVisibility(View.GONE);
        }
        
        // The background is set on every bind, so a recycled row always gets the look of its new
        // position; MIDDLE rows get list_item_selector explicitly.
        switch(getItemViewType(position)){
            case TOP:
                convertView.setBackgroundResource(R.drawable.list_item_selector_top);
            break;
            case MIDDLE:
                convertView.setBackgroundResource(R.drawable.list_item_selector); 
            break;
            case BOTTOM:
                convertView.setBackgroundResource(R.drawable.list_item_selector_bottom);                    
            break;
            case SINGLE:
                convertView.setBackgroundResource(R.drawable.list_item_selector_single);
            break;          
        }
                
    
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
           // One item gives SINGLE; with four items, positions 0 to 3 give TOP, MIDDLE, MIDDLE and
           // BOTTOM.
           if (position==0&&this.getListItems().size()==1)
               return SINGLE;
           else if (position==0)
               return TOP;
           else if (position==this.getListItems().size()-1)
               return BOTTOM;
           else {
               return MIDDLE;
           }
           
       }
    
}
