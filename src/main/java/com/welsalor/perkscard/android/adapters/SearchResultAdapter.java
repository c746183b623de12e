/*
 * Feeds a list of Vendor into list rows, putting each vendor's name and address text into the row
 * and showing a popular badge and a hot-deal badge only where the vendor has them. The list is
 * kept by reference and rows are recycled through convertView, so each row's state is set in full
 * on every call.
 */
package com.welsalor.perkscard.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsalor.perkscard.R;
import com.welsalor.perkscard.android.models.Vendor;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
    // Declare Variables
    private Context context;
    private List<Vendor> elements;


    public SearchResultAdapter(Context context, List<Vendor> elements)
    {
        this.elements = elements;
        this.context = context;
    }


    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so getView is never called for one.
        return elements != null ? elements.size():0;
    }


    @Override
    public Object getItem(int position)
    {
        // A position past the end gives null; a negative one reaches get and throws
        // IndexOutOfBoundsException.
        return elements != null && elements.size() > position ? elements.get(position):null;
    }


    @Override
    public long getItemId(int position)
    {
        // Row ids are positions, not vendor identities.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Vendor element = elements.get(position);

        if(element == null)
            return null;

        if(convertView == null){
            // Inflated against the parent for correct layout params but not attached, because the
            // list view attaches returned rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_result_row,parent,false);
        }

        TextView name = (TextView)convertView.findViewById(R.id.search_result_name);
        name.setText(element.getName());
        TextView address = (TextView)convertView.findViewById(R.id.search_result_address);
        address.setText(element.getAddress().toString());


        ImageView popularImage = (ImageView) convertView.findViewById(R.id.icon_popular);
        // Both branches set visibility because a recycled row keeps whatever the last vendor left;
        // without the GONE branch a badge would carry over to vendors without it. GONE also frees
        // the icon's space in the row.
        if (element.isPopular()) {
        	popularImage.setVisibility(View.VISIBLE);
        } else {
        	popularImage.setVisibility(View.GONE);
        }

        ImageView hotDealImage = (ImageView) convertView.findViewById(R.id.icon_hot_deal);
        if (element.hasHotOffer()) {
        	hotDealImage.setVisibility(View.VISIBLE);
        } else {
        	hotDealImage.setVisibility(View.GONE);
        }

        return convertView;
    }
}
