/*
 * Backs a searchable list of villages grouped under letter headings. A heading holding the first
 * character of the village name appears above each row whose first character differs from the row
 * before it. Each row shows the village name and, beneath it, the names of its parent and
 * grandparent. villages is what is shown, and masterList is a copy taken in the constructor that
 * the filter searches by case-insensitive name prefix. Filtering keeps masterList order, so a
 * name-sorted list stays grouped after a search.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Geo;

import java.util.ArrayList;
import java.util.List;

public class VillageSelectAdapter extends BaseAdapter implements Filterable {
    /**
     * getItemViewType returns this for a null entry and TYPE_DATA for any other entry;
     * getViewTypeCount reports both types.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DATA = 1;

    private static final String TAG = VillageSelectAdapter.class.getSimpleName();
    private List<Geo> villages;
    private List<Geo> masterList;
    private VillageFilter villageFilter;
    private LayoutInflater mInflater;

    class ViewHolder {
        TextView title;
        TextView desc;
        View divider;
        TextView header;
    }

    /**
     * Scratch state for getView: header is recomputed for each row, and prevGeo holds the row
     * above it.
     */
    private boolean header;
    private Geo prevGeo;
    TextView headerText;

    public VillageSelectAdapter(Context context, List<Geo> villages) {
        super();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.villages = villages; //set data

        // The copy is taken only here. setVillages does not refresh it, so searches keep running
        // on the list given to the constructor.
        masterList = new ArrayList<>(villages);
        XLog.Log.d(TAG,"masterListsize in constructor "+ masterList.size());
    }

    @Override
    public int getCount() {
        return villages.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;

    }

    @Override
    public Geo getItem(int position) {
        return villages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return villages.get(position) == null ? TYPE_HEADER : TYPE_DATA;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        header = false;
        final Geo geo = villages.get(position);
        if (position > 0) {
            prevGeo = villages.get(position - 1);
        }
        // For example, Amla, Arni, Bhor gives a heading "A" above Amla and "B" above Bhor. The raw
        // first characters are compared, so "amla" after "Arni" starts a new heading.
        if (position == 0) {
            header = true;
        } else if (prevGeo.getGeographyName().charAt(0) != geo.getGeographyName().charAt(0)) {
            header = true;
        }
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_location, null);
            holder.title = (TextView) convertView.findViewById(R.id.txt_village_name);
            holder.desc = (TextView) convertView.findViewById(R.id.txt_village_desc);
            holder.header = (TextView) convertView.findViewById(R.id.txt_section_header);
            holder.divider = (View) convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (header) {
            // Concatenating with "" turns the char into a String for setText.
            holder.header.setText(geo.getGeographyName().charAt(0) + "");
            holder.header.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.header.setClickable(true);

        } else {
            // Hidden explicitly because a recycled view may come from a row that showed a heading.
            holder.header.setVisibility(View.GONE);

            holder.divider.setVisibility(View.GONE);

        }
        holder.title.setText(geo.getGeographyName());
        // Each village needs a parent and a grandparent. A village whose parent is named P and
        // whose grandparent is named Q shows "P, Q".
        holder.desc.setText(geo.getParentGeography().getGeographyName() + ", " + geo.getParentGeography().getParentGeography().getGeographyName());
        return convertView;
    }


    @Override
    public Filter getFilter() {

        // Created on first request and reused by every later getFilter call.
        if (villageFilter == null) {
            villageFilter = new VillageFilter();
        }
        return villageFilter;

    }

    private class VillageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                List<Geo> filterList = new ArrayList<Geo>();
                for (Geo g : masterList) {
                    XLog.Log.d(TAG,"masterListsize in filter "+ masterList.size());
                    // Case-insensitive prefix test: the query "ar" keeps "Arni" but not "Karur".
                    if (g.getGeographyName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filterList.add(g);
                    }
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                XLog.Log.d(TAG,"Size of filtered list is "+filterList.size());
            } else {
                // A null or empty query restores the full list by returning masterList itself.
                filterResults.values = masterList;
                filterResults.count = masterList.size();
                XLog.Log.d(TAG,"masterListsize in filter "+ masterList.size());
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread. From here on, getCount, getView and getVillages see the
            // filtered list.
            villages = (List<Geo>) results.values;
            XLog.Log.d(TAG,"Village size "+villages.size());
            notifyDataSetChanged();
        }
    }

    public List<Geo> getVillages() {
        return villages;
    }

    /**
     * Replaces only the shown list and sends no change notification. masterList keeps the
     * constructor's copy.
     */
    public void setVillages(List<Geo> villages) {
        this.villages = villages;
    }
}
