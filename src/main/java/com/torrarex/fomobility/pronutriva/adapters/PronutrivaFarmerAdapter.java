/*
 * Shows completed PronutrivaFarmer records in a list view that can be searched by name through
 * Filterable. updateList appends only farmers whose completion flag is true, adding them to both
 * the displayed list and the master list. FarmerFilter builds a new result list from masterList by
 * a case-insensitive prefix match on the full name. publishResults then makes that result the
 * displayed list. Each row shows the name and mobile number, and its call icon opens Dialer for
 * that number when a number is present.
 */
package com.torrarex.fomobility.pronutriva.adapters;

import android.content.Context;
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
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.dialer.Dialer;

import java.util.ArrayList;
import java.util.List;

public class PronutrivaFarmerAdapter extends BaseAdapter implements Filterable {
    private final String TAG = this.getClass().getSimpleName();


    /**
     * View type values returned by getItemViewType. getViewTypeCount reports 2 to match them.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DATA = 1;
    private Context context;
    /**
     * campaignDetailList is what the rows show and may be a filtered subset. masterList holds
     * every completed farmer added so far and is the source for each filter pass.
     */
    private List<PronutrivaFarmer> campaignDetailList, masterList;
    private LayoutInflater mInflater;
    private FarmerFilter farmerFilter;

    public PronutrivaFarmerAdapter(Context context) {
        this.context = context;
        this.campaignDetailList = new ArrayList<>();
        this.masterList = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateList(List<PronutrivaFarmer> activities) {
        // The additions go into a copy, and only the reference is swapped. A filter pass already
        // looping over the old masterList on the Filter's worker thread therefore does not see it
        // change mid-iteration.
        List<PronutrivaFarmer> newMaster = new ArrayList<>(masterList);
        for (PronutrivaFarmer farmer : activities) {
            // A null completion flag counts as incomplete, and the null check keeps the Boolean
            // from being unboxed when it is null.
            if (farmer.getIsComplete()!=null && farmer.getIsComplete()) {
                campaignDetailList.add(farmer);
                newMaster.add(farmer);
            }
        }
        // masterList holds every completed farmer, and filtering always starts from it.
        masterList = newMaster;
        notifyDataSetChanged();
        XLog.Log.d(TAG,"masterList size in constructor " + masterList.size());

    }

    @Override
    public int getCount() {
        return campaignDetailList.size();
    }

    @Override
    public PronutrivaFarmer getItem(int position) {
        return campaignDetailList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the header type and any non-null farmer maps to the data type.
        return (campaignDetailList.get(position) == null ? TYPE_HEADER : TYPE_DATA);
    }

    class ViewHolder {
        TextView title, desc, txtIndicatorPronutriva;
        ImageView ivCall;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PronutrivaFarmer farmer = campaignDetailList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_farmer, null);
            holder.title =  convertView.findViewById(R.id.txt_name);
            holder.desc =  convertView.findViewById(R.id.txt_desc);
            holder.ivCall =  convertView.findViewById(R.id.iv_call);
            holder.txtIndicatorPronutriva = convertView.findViewById(R.id.txt_indicator_pronutriva);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(farmer.getFarmerFullName());
        holder.desc.setText(farmer.getFarmerMobile());
        // The indicator is hidden on every bind, including recycled rows.
        holder.txtIndicatorPronutriva.setVisibility(View.GONE);

        // The click listener captures this row's farmer. The call action is set only when there is
        // a non-empty mobile number.
        if (farmer.getFarmerMobile() !=null && !farmer.getFarmerMobile().isEmpty()) {
            holder.ivCall.setOnClickListener(v ->
                    new Dialer(context).showDialer(farmer.getFarmerMobile())
            );
        } else {
            // a recycled row must not keep the previous farmer's call action
            holder.ivCall.setOnClickListener(null);
        }
        return convertView;
    }


    @Override
    public Filter getFilter() {
        // The filter is created on first request and the same instance is returned afterwards.
        if (farmerFilter == null) {
            farmerFilter = new FarmerFilter();
        }
        return farmerFilter;
    }


    private class FarmerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                List<PronutrivaFarmer> all = new ArrayList<>(masterList);
                results.values = all;
                results.count = all.size();
                XLog.Log.d(TAG, "masterList size in filter " + masterList.size());
            } else {
                List<PronutrivaFarmer> filterList = new ArrayList<PronutrivaFarmer>();
                for (PronutrivaFarmer p : masterList) {
                    XLog.Log.d(TAG, "masterList size in filter " + masterList.size());
                    // The match is a prefix match on the whole full name with both sides
                    // upper-cased. For example, "ra" matches "Ravi Kumar" but not "Arjun Rao".
                    if (p.getFarmerFullName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filterList.add(p);
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
                XLog.Log.d(TAG, "Size of filtered list is " + filterList.size());
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //reload data from search
            campaignDetailList = (List<PronutrivaFarmer>) results.values;
            XLog.Log.d(TAG,"Village size " + campaignDetailList.size());
            notifyDataSetChanged();
        }
    }

}
