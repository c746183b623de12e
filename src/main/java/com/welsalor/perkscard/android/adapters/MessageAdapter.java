/*
 * Feeds a list of VendorMessage into list rows built from the search_result_row layout, with the
 * vendor name in the name view and the subject in the address view. The list reference is kept as
 * given, so later changes to it show up once the list view refreshes.
 */
package com.welsalor.perkscard.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.models.VendorMessage;

import java.util.List;

public class MessageAdapter extends BaseAdapter
{
    // Declare Variables
    private Context context;
    private List<VendorMessage> elements;


    public MessageAdapter(Context context, List<VendorMessage> elements)
    {
        this.elements = elements;
        this.context = context;
    }


    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so getView is never asked for a row.
        return elements != null ? elements.size():0;
    }


    @Override
    public Object getItem(int position)
    {
        // A position past the end gives null; a negative position still reaches get and throws.
        return elements != null && elements.size() > position ? elements.get(position):null;
    }


    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they change whenever the list is reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VendorMessage element = elements.get(position);

        if(element == null)
            return null;

        // A recycled row is reused as is; a new one is inflated against the parent for its layout
        // params but not attached, since the list view adds it itself.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_row,parent,false);
        }

        TextView vendor = (TextView)convertView.findViewById(R.id.search_result_name);
        vendor.setText(element.getVendorName());
        TextView subject = (TextView)convertView.findViewById(R.id.search_result_address);
        subject.setText(element.getSubject());

        return convertView;
    }
}
