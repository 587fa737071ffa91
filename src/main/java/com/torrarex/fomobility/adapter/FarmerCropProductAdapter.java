/*
 * Displays one row per farmer-crop relation, showing acres, crop name and the products discussed
 * for that crop. The rows come from the relation's RelMeetingCrop. The constructor sorts the given
 * list in place by crop status, ascending. Rows with status 2 use a normal typeface and replace
 * the product text with "NOT DISCUSSED", while every other status is shown in bold.
 */
package com.torrarex.fomobility.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.RelFarmerCrop;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.db.RelMeetingCropProduct;
import com.torrarex.fomobility.ui.FarmerRetailerOneToOneActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FarmerCropProductAdapter extends BaseAdapter {
    private FarmerRetailerOneToOneActivity activityContext;
    private List<RelFarmerCrop> relFarmerCrops;


    /**
     * Sorting happens here on the caller's own list object, so the caller sees the new order too.
     */
    public FarmerCropProductAdapter(FarmerRetailerOneToOneActivity activityContext, List<RelFarmerCrop> relFarmerCrops) {
        this.activityContext = activityContext;
        this.relFarmerCrops = relFarmerCrops;
        sort();
    }

    @Override
    public Object getItem(int i) {
        return relFarmerCrops.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View rowView, ViewGroup parents) {
        ViewHolder viewHolder;
        if (rowView == null) {

            rowView = activityContext.getLayoutInflater().inflate(R.layout.crop_list_item, null);

            TextView txtAcres = (TextView) rowView.findViewById(R.id.txt_crop_name_value);
            TextView txtCrop = (TextView) rowView.findViewById(R.id.txt_crop_acres_value);
            TextView txtProduct = (TextView) rowView.findViewById(R.id.txt_producted_discussed_value);
            // The holder constructor takes (crop, acres, product), so txtAcres, which is the
            // crop-name view, lands in holder.crop, and txtCrop, the acres view, lands in
            // holder.acres.
            viewHolder = new ViewHolder(txtAcres, txtCrop, txtProduct);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        RelFarmerCrop relFarmerCrop = (RelFarmerCrop) getItem(i);
        RelMeetingCrop relMeetingCrop = relFarmerCrop.getRelCrop();

        viewHolder.acres.setText(Double.toString(relMeetingCrop.getAcre()));
        viewHolder.crop.setText(relMeetingCrop.getCrop().getName());

        String products = "";
        // Each name is prepended, so the output is in reverse order. For example, [Urea, DAP]
        // becomes "Urea, " and then "DAP, Urea, ". Trimming the last two characters then gives
        // "DAP, Urea". Entries with a null product are skipped.
        for (RelMeetingCropProduct rp : relMeetingCrop.getProducts()) {
            if (rp.getProduct() != null)
                products = rp.getProduct().getName() + ", " + products;
        }
        // Drop the trailing ", " separator
        if (products.length() >= 2)
            products = products.substring(0, products.length() - 2);
        viewHolder.product.setText(products);

        // Each branch sets all three typefaces because rows are recycled. Status 2 also overwrites
        // the product text that was just set.
        if (relFarmerCrop.getCropStatus() != 2) {

            viewHolder.acres.setTypeface(null, Typeface.BOLD);
            viewHolder.crop.setTypeface(null, Typeface.BOLD);
            viewHolder.product.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.acres.setTypeface(null, Typeface.NORMAL);
            viewHolder.crop.setTypeface(null, Typeface.NORMAL);
            viewHolder.product.setTypeface(null, Typeface.NORMAL);
            viewHolder.product.setText("NOT DISCUSSED");
        }

        return rowView;
    }

    @Override
    public int getCount() {
        return relFarmerCrops.size();
    }

    private void sort() {

        Collections.sort(relFarmerCrops, new Comparator<RelFarmerCrop>() {
            @Override
            public int compare(RelFarmerCrop o1, RelFarmerCrop o2) {
                // Ascending by status, and Collections.sort is stable, so equal statuses keep
                // their input order. For example, statuses [2, 0, 1] become [0, 1, 2], which puts
                // status 2 rows last.
                return o1.getCropStatus() > o2.getCropStatus() ? 1 : (o1.getCropStatus() < o2.getCropStatus() ? -1 : 0);
            }


        });
    }


    class ViewHolder {

        private TextView acres;
        private TextView product;
        private TextView crop;

        public ViewHolder(TextView crop, TextView acres, TextView product) {
            this.acres = acres;
            this.product = product;
            this.crop = crop;


        }
    }
}
