/*
 * Lists farmers with their name, phone number, a dial button, and an indicator for farmers who
 * have completed the currently active campaign. updateList installs the list, keeps a copy for
 * filtering, and loads the first active PronutrivaCampaign from the database. getView compares
 * that campaign with each farmer's active campaign entries. A name-prefix filter swaps farmerList
 * for a subset of masterList, the same way the other selection adapters do.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.Model;
import com.torrarex.fomobility.db.PronutrivaCampaign;
import com.torrarex.fomobility.db.PronutrivaFarmer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FarmerAdapter extends BaseAdapter  implements Filterable {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DATA = 1;

    private List<Farmer> farmerList;
    private Context context;
    private final String TAG = getClass().getSimpleName();
    /**
     * Rebuilt as a copy on every updateList call; the filter always searches it rather than
     * farmerList.
     */
    private List<Farmer> masterList;
    private FarmerFilter farmerFilter;
    /**
     * Stays null until updateList finds an active campaign, and keeps its earlier value when a
     * later query returns nothing or fails.
     */
    private PronutrivaCampaign campaign;

    public FarmerAdapter(Context context) {
        this.context = context;
        farmerList = new ArrayList<>();
        masterList = new ArrayList<>();
    }

    /**
     * The caller's list is used directly for display, while masterList gets its own copy. The
     * campaign query runs on the calling thread.
     */
    public void updateList(List<Farmer> farmerList) {
        this.farmerList = farmerList;
        this.masterList = new ArrayList<>(this.farmerList);
        notifyDataSetChanged();
        XLog.Log.d(TAG, "masterList size in constructor " + masterList.size());

        try {
            BaseDAO baseDAO = new BaseDAO(FoMobilityApplication.getDatabase());
            List<PronutrivaCampaign> modelList = baseDAO.getActiveModelList(PronutrivaCampaign.class);
            // Only the first active campaign returned is used.
            if (modelList.size() > 0)
                campaign = modelList.get(0);
        } catch (SQLException e) {
            // A database failure is only logged; the farmers still display, and the indicator
            // relies on whatever campaign was loaded earlier.
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
    }

    @Override
    public int getCount() {
        return farmerList.size();
    }

    @Override
    public Farmer getItem(int position) {
        return farmerList.get(position);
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
        if (farmerList.get(position) == null) {
            return TYPE_HEADER;
        }
        return TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on every bind.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        View listitemView = convertView;
        Farmer farmer = farmerList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row layout params be resolved
            // against the list without attaching the view twice.
            listitemView = mInflater.inflate(R.layout.listitem_farmer, parent, false);
            viewHolder.txtTitle = (TextView) listitemView.findViewById(R.id.txt_name);
            viewHolder.txtDesc = (TextView) listitemView.findViewById(R.id.txt_desc);
            viewHolder.txtIndicatorPronutriva = (TextView) listitemView.findViewById(R.id.txt_indicator_pronutriva);
            viewHolder.ivCall = (ImageView) listitemView.findViewById(R.id.iv_call);

            listitemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtTitle.setText(farmer.getName());
        viewHolder.txtDesc.setText(farmer.getPhone());
        List<PronutrivaFarmer> pronutrivaFarmerList = null;
        // Both branches build the farmer's active campaign entries. API 24+ uses java.util.stream,
        // and older devices use the Lightweight-Stream-API backport with the same filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pronutrivaFarmerList = farmer.getCampaignDetailsList().stream().filter(Model::isActive).collect(Collectors.toList());
        } else
            pronutrivaFarmerList = Stream.of(farmer.getCampaignDetailsList()).filter(Model::isActive).collect(com.annimon.stream.Collectors.toList());

        // Show the indicator only when the farmer completed the currently active campaign
        if (campaign != null && campaign.isActive() && pronutrivaFarmerList != null && pronutrivaFarmerList.size() > 0 && pronutrivaFarmerList.get(0).getCampaign().isActive()
                && pronutrivaFarmerList.get(0).getIsComplete()
                && campaign.getResourceId() == pronutrivaFarmerList.get(0).getCampaign().getResourceId()) {
            // Only element 0 of the active entries is checked. For example, with entries [A
            // incomplete, B complete], the indicator stays hidden even if B matches the campaign's
            // resource id.
            viewHolder.txtIndicatorPronutriva.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly so a recycled row does not carry another farmer's indicator.
            viewHolder.txtIndicatorPronutriva.setVisibility(View.GONE);
        }

        // The listener is cleared so a recycled row cannot dial the previous farmer's number.
        if (farmer.getPhone() == null || farmer.getPhone().isEmpty()) {
            viewHolder.ivCall.setOnClickListener(null);
        } else {
            viewHolder.ivCall.setOnClickListener(v -> {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + farmer.getPhone()));
                context.startActivity(callIntent);
            });
        }
        return listitemView;
    }


    @Override
    public Filter getFilter() {
        if (farmerFilter == null) {
            farmerFilter = new FarmerFilter();
        }
        return farmerFilter;
    }

    class ViewHolder {
        TextView txtTitle;
        TextView txtDesc;
        TextView txtIndicatorPronutriva;
        ImageView ivCall;
    }

    private class FarmerFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // An empty constraint restores the full list by publishing masterList itself.
                filterResults.values = masterList;
                filterResults.count = masterList.size();
                XLog.Log.d(TAG, "masterList size in filter " + masterList.size());

            } else {

                List<Farmer> filteredList = new ArrayList<>();
                for (Farmer farmer : masterList) {
                    XLog.Log.d(TAG, "masterList size in filter " + masterList.size());
                    // Case-insensitive prefix match on the farmer's name. For example, "ra" keeps
                    // Ramesh and Rajan but not Suraj.
                    if (farmer.getName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filteredList.add(farmer);
                    }
                }
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                XLog.Log.d(TAG, "Size of filtered list is " + filteredList.size());
            }
            return filterResults;


        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Runs on the UI thread; swapping farmerList and notifying redraws the rows from the
            // filtered result.
            farmerList = (List<Farmer>) results.values;
            XLog.Log.d(TAG, "Village size " + farmerList.size());
            notifyDataSetChanged();
        }


    }
}
