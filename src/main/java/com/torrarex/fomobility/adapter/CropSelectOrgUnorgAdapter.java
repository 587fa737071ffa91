/*
 * Shows crops in a list grouped under first-letter headers, narrows them by a name-prefix filter,
 * and marks the one crop that AddCropOrgUnorgFragment reports as selected. The constructor copies
 * the incoming list into masterList, and every filter pass searches that copy. The filter's result
 * then replaces crops, the list that getCount, getItem and getView read. getView decides whether a
 * row needs a header by comparing it with the row just before it in whatever crops holds at that
 * moment.
 */
package com.torrarex.fomobility.adapter;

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
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.ui.AddCropOrgUnorgFragment;

import java.util.ArrayList;
import java.util.List;

public class CropSelectOrgUnorgAdapter extends BaseAdapter implements Filterable {


    private static final int TYPE_HEADER = 0;

    private static final String TAG = CropSelectOrgUnorgAdapter.class.getSimpleName();
    private static final int TYPE_DATA = 1;
    /**
     * Rows currently on screen; after filtering this is the filter's result list, not the caller's
     * list.
     */
    private List<Crop> crops;
    /**
     * Snapshot taken once in the constructor; setCrops does not change it, so filtering always
     * starts from the original crops.
     */
    private List<Crop> masterList;
    private LayoutInflater mInflater;
    private boolean header;


    /**
     * Shared across getView calls and only reassigned when i > 0; for row 0 its old value is
     * ignored because header is forced true.
     */
    private Crop prevCrop;

    TextView headerText;

    private CropFilter cropFilter;

    public CropSelectOrgUnorgAdapter(Context context, List<Crop> crops) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.crops = crops;
        this.masterList = new ArrayList<>(crops);
        XLog.Log.d(TAG, "masterListsize in constructor " + this.masterList.size());
    }

    @Override
    public int getCount() {
        return this.crops.size();
    }

    @Override
    public Crop getItem(int position) {
        return crops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A null element is reported as TYPE_HEADER; any non-null crop is a TYPE_DATA row.
     */
    @Override
    public int getItemViewType(int position) {
        if (crops.get(position) == null) {
            return TYPE_HEADER;
        }
        return TYPE_DATA;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        header = false;
        Crop crop = crops.get(i);

        // A header shows when the row is first or its name starts with a different character than
        // the previous row's. For example, Bajra, Banana, Cotton gives headers "B" at 0 and "C" at
        // 2. The comparison is exact, so 'b' and 'B' start separate groups. Groups only stay
        // together if the list is already ordered by name, because the adapter does not sort it.
        if (i > 0) {
            prevCrop = crops.get(i - 1);
        }

        if (i == 0) {
            header = true;
        } else if (prevCrop.getName().charAt(0) != crop.getName().charAt(0)) {
            header = true;
        }

        final ViewHolder viewHolder;
        // Rows are recycled, so the holder is reused and every visible state below must be set
        // again on each call.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_add_crop, null);
            viewHolder.name = (TextView) view.findViewById(R.id.crop_name);
            viewHolder.check = (ImageView) view.findViewById(R.id.check);
            viewHolder.header = (TextView) view.findViewById(R.id.crop_header);
            viewHolder.divider = view.findViewById(R.id.divider);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (header) {
            viewHolder.header.setText("" + crop.getName().charAt(0));
            viewHolder.header.setVisibility(View.VISIBLE);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // Reset first so a recycled row does not keep the tick of the crop it showed before.
        viewHolder.check.setVisibility(View.INVISIBLE);
        viewHolder.name.setText(crop.getName());
        // The single selection is read from the fragment's static getter and matched by id.
        if (AddCropOrgUnorgFragment.getSelectedCrop() != null && crop.getId() == AddCropOrgUnorgFragment.getSelectedCrop().getId()) {
            viewHolder.check.setVisibility(View.VISIBLE);
        }
        return view;
    }


    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so all filter calls go through one instance.
        if (cropFilter == null) {
            cropFilter = new CropFilter();
        }
        return cropFilter;
    }

    public List<Crop> getCrops() {
        return crops;
    }

    /**
     * Replaces only the displayed list, without calling notifyDataSetChanged and without touching
     * masterList.
     */
    public void setCrops(List<Crop> crops) {
        this.crops = crops;
    }

    private class CropFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty or null constraint publishes masterList itself, so crops and masterList
            // then refer to the same list object.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = masterList;
                filterResults.count = masterList.size();
                XLog.Log.d(TAG, "masterListsize in filter "+masterList.size());
            } else {

                List<Crop> filteredList = new ArrayList<>();
                for (Crop crop : masterList) {
                    XLog.Log.d(TAG, "masterListsize in filter "+masterList.size());
                    // Case-insensitive prefix match using the default-locale toUpperCase. For
                    // example, "co" keeps Cotton and Coriander but not Broccoli.
                    if (crop.getName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filteredList.add(crop);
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
            // Filter delivers results on the UI thread. The displayed list is swapped, and the
            // refresh rebuilds the headers against the new neighbours.
            crops = (List<Crop>) results.values;
            XLog.Log.d(TAG, "Crop size " +crops.size());
            notifyDataSetChanged();
        }
    }


    class ViewHolder {
        TextView name;
        TextView header;
        ImageView check;
        View divider;
    }
}
