/*
 * Backs a searchable list of retailers: each row shows the shop name and phone number, plus a call
 * icon that opens the phone dialer with that number. Two lists are kept. masterList is a copy of
 * the list from the last updateList call, and retailerList is what the list shows; the filter
 * replaces retailerList with either a prefix-matched subset of masterList or masterList itself.
 * The filter reads only masterList, so data has to arrive through updateList first. Until then
 * every search returns an empty list, because the constructor starts both lists empty.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Retailer;

import java.util.ArrayList;
import java.util.List;

public class RetailerAdapter extends BaseAdapter implements Filterable {

    /**
     * getItemViewType returns this for a null entry and TYPE_DATA for any other entry;
     * getViewTypeCount reports both types.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DATA = 1;
    private final String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * Rows currently shown. getCount, getItem and getView all read this list, and publishResults
     * swaps it for the filter result.
     */
    private List<Retailer> retailerList;
    /**
     * Unfiltered copy that every search starts from, so widening a query after narrowing it brings
     * the dropped rows back.
     */
    private List<Retailer> masterList;

    private RetailerFilter retailerFilter;

    public RetailerAdapter(Context context){
        this.context=context;
        retailerList=new ArrayList<>();
        masterList = new ArrayList<>();
    }

    /**
     * Shows the caller's list by reference but keeps a separate copy for searching. Later edits to
     * the caller's list therefore appear in the view until the next filter run, but they never
     * reach masterList.
     */
    public void updateList(List<Retailer> retailerList){
        this.retailerList=retailerList;
        masterList= new ArrayList<>(retailerList);
        this.notifyDataSetChanged();
        XLog.Log.d(TAG,"masterList size in constructor "+ masterList.size());
    }

    @Override
    public int getCount() {
        return retailerList.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;

    }

    @Override
    public Retailer getItem(int position) {
        return retailerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return retailerList.get(position) == null ? TYPE_HEADER : TYPE_DATA;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater inflater =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Retailer retailer=retailerList.get(position);

        // A row is inflated only when no recycled view is offered. Its child views are cached in a
        // ViewHolder stored as the view tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_farmer, parent, false);
            holder.txtTitle=convertView.findViewById(R.id.txt_name);
            holder.txtDesc=convertView.findViewById(R.id.txt_desc);
            holder.txtIndicatorPronutriva=convertView.findViewById(R.id.txt_indicator_pronutriva);
            holder.ivCall=convertView.findViewById(R.id.iv_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtTitle.setText(retailer.getShopName());
        holder.txtDesc.setText(retailer.getPhone());
        // The indicator is hidden on every row, so a recycled view never shows it.
        holder.txtIndicatorPronutriva.setVisibility(View.GONE);

        // Only a non-empty number gets a listener. The lambda captures this row's retailer, so a
        // phone of 12345 dials tel:12345. ACTION_DIAL only opens the dialer, and the user still
        // places the call.
        if(retailer.getPhone()!=null && !retailer.getPhone().isEmpty()){
            holder.ivCall.setOnClickListener(v->{
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:"+retailer.getPhone()));
                context.startActivity(i);
            });
        } else {
            // recycled views must not keep the previous retailer's dial action
            holder.ivCall.setOnClickListener(null);
        }

        return convertView;
    }

    class ViewHolder {
        TextView txtTitle,txtDesc,txtIndicatorPronutriva;
        ImageView ivCall;
    }


    @Override
    public Filter getFilter() {

        // Created on first request and reused, so every getFilter call returns the same filter
        // instance.
        if(retailerFilter==null) {
            retailerFilter = new RetailerFilter();
        }
        return retailerFilter;

    }

    private class RetailerFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults=new FilterResults();

            // Case-insensitive prefix test on the shop name: the query "ag" keeps "Agro Mart" but
            // not "Big Agro".
            if(constraint!=null && constraint.length()!=0){
                List<Retailer> filterList = new ArrayList<Retailer>();
                for(Retailer r:masterList){
                    XLog.Log.d(TAG,"masterList size in filter "+ masterList.size());
                    if(r.getShopName().toUpperCase().startsWith(constraint.toString().toUpperCase())){
                        filterList.add(r);
                    }
                }
                filterResults.values=filterList;
                filterResults.count=filterList.size();
                XLog.Log.d(TAG,"Size of filtered list is "+filterList.size());
            }else{
                // A null or empty query restores the full list by returning masterList itself, not
                // a copy.
                filterResults.values=masterList;
                filterResults.count=masterList.size();
                XLog.Log.d(TAG,"masterList size in filter "+ masterList.size());
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering. From here on, getCount and getView
            // read the filtered list.
            retailerList=(List<Retailer>)results.values;
            XLog.Log.d(TAG,"Village size "+retailerList.size());
            notifyDataSetChanged();
        }
    }
}
