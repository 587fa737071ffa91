/*
 * Shows a list of PronutrivaActivity records as rows in an Android list view, with one of three
 * sections visible per row. The type string chooses the section: APPLICATION, ACTIVITY or HARVEST.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, then fills only the
 * visible section. Related pest, product and crop-observation names are joined into one
 * sentence-like string. Dates use CalendarUtils with the dd-MM-yyyy pattern, and several missing
 * values print as "-". updateList and clearAndUpdate swap the backing list and then ask the view
 * to redraw.
 */
package com.torrarex.fomobility.pronutriva.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaApplicationPestRel;
import com.torrarex.fomobility.db.PronutrivaApplicationProductRel;
import com.torrarex.fomobility.db.PronutrivaCropObservationRel;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class PronutrivaActivitiesAdapter extends BaseAdapter {
    private final String TAG = this.getClass().getSimpleName();

    private Context context;
    /**
     * Backing list read by getCount, getItem and getView. It starts empty, so the count is 0 until
     * a list is supplied, and later lists are stored by reference rather than copied.
     */
    private List<PronutrivaActivity> activities;
    private LayoutInflater mInflater;

    public PronutrivaActivitiesAdapter(Context context) {
        this.context = context;
        this.activities = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateList(List<PronutrivaActivity> activities) {
        this.activities = activities;
        notifyDataSetChanged();
    }

    /**
     * The current list is emptied in place before the reference is replaced. If that list is the
     * object passed to an earlier updateList call, the caller's list is emptied as well.
     */
    public void clearAndUpdate(List<PronutrivaActivity> activityList){
        activities.clear();
        this.activities = activityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public PronutrivaActivity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced or reordered.
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     * The three LinearLayouts are the per-type sections.
     */
    class ViewHolder {
        TextView tvSprayDate, tvPests, tvProducts, tvActivityDate, tvCropObservations, tvActivityType,
                tvFarmerCount, tvCelebrationDate, tvHarvestDate, tvYieldFarmerPlot, tvYieldUplPlot,
                tvYieldPercentage, tvTestimonial, tvFarmerCountHarvest, tvSupply;
        LinearLayout lnrApplication, lnrActivity, lnrHarvest;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PronutrivaActivity activity = activities.get(position);
        // A new row is inflated only when there is nothing to recycle. Otherwise the holder saved
        // in the tag is reused, so every field set below overwrites the recycled row's old values.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listitem_pronutriva_activity, null);

            holder.tvSprayDate = convertView.findViewById(R.id.tv_spray_date);
            holder.tvPests = convertView.findViewById(R.id.tv_pests);
            holder.tvProducts = convertView.findViewById(R.id.tv_products);

            holder.tvActivityDate = convertView.findViewById(R.id.tv_activity_date);
            holder.tvCropObservations = convertView.findViewById(R.id.tv_crop_observation);
            holder.tvActivityType = convertView.findViewById(R.id.tv_activity_type);
            holder.tvFarmerCount = convertView.findViewById(R.id.tv_farmer_count);

            holder.tvCelebrationDate = convertView.findViewById(R.id.tv_celebration_date);
            holder.tvHarvestDate = convertView.findViewById(R.id.tv_harvest_date);
            holder.tvYieldFarmerPlot = convertView.findViewById(R.id.tv_yield_farmer_plot);
            holder.tvYieldUplPlot = convertView.findViewById(R.id.tv_yield_upl_plot);
            holder.tvYieldPercentage = convertView.findViewById(R.id.tv_yield_percentage);
            holder.tvTestimonial = convertView.findViewById(R.id.tv_testimonial);
            holder.tvFarmerCountHarvest = convertView.findViewById(R.id.tv_farmer_count_harvest);
            holder.tvSupply = convertView.findViewById(R.id.tv_supply);

            holder.lnrApplication = convertView.findViewById(R.id.lnr_application);
            holder.lnrActivity = convertView.findViewById(R.id.lnr_activity);
            holder.lnrHarvest = convertView.findViewById(R.id.lnr_harvest);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The type is compared without regard to case, so "Application" also selects this branch.
        // Each branch shows its own section and hides the other two.
        if (activity.getType().equalsIgnoreCase("APPLICATION")) {
            holder.lnrApplication.setVisibility(View.VISIBLE);
            holder.lnrActivity.setVisibility(View.GONE);
            holder.lnrHarvest.setVisibility(View.GONE);
            // A null or zero spray date prints "-" instead of a formatted date.
            if (activity.getDateOfSpray()==null || activity.getDateOfSpray()==0){
                holder.tvSprayDate.setText("-");
            }else {
                holder.tvSprayDate.setText(CalendarUtils.getDate(activity.getDateOfSpray(), "dd-MM-yyyy"));
            }

            StringBuilder pestString = new StringBuilder();
            // The counter marks the last name, which ends with "." instead of ", ". For pests A,
            // B, C it starts at 2, so A and B get ", " (2, 1) and C gets "." (0), giving "A, B,
            // C.". With no pests it starts at -1, the loop never runs and the text stays empty.
            int size = activity.getPests().size() - 1;
            for (PronutrivaApplicationPestRel pestRel : activity.getPests()) {
                pestString.append(pestRel.getPest().getName());
                if (size > 0) {
                    pestString.append(", ");
                } else {
                    pestString.append(".");
                }
                size--;
            }
            // An empty pest list leaves the builder at length 0, which is shown as "-".
            if (pestString.length()==0){
                holder.tvPests.setText("-");
            }else {
                holder.tvPests.setText(pestString.toString());
            }

            StringBuilder productString = new StringBuilder();
            int pSize = activity.getProducts().size() - 1;
            for (PronutrivaApplicationProductRel productRel: activity.getProducts()) {
                productString.append(productRel.getProduct().getName());
                if (pSize > 0) {
                    productString.append(", ");
                } else {
                    productString.append(".");
                }
                pSize--;
            }
            // There is no "-" fallback here, so an empty product list shows blank text.
            holder.tvProducts.setText(productString.toString());

        }else if (activity.getType().equalsIgnoreCase("ACTIVITY")){
            holder.lnrApplication.setVisibility(View.GONE);
            holder.lnrActivity.setVisibility(View.VISIBLE);
            holder.lnrHarvest.setVisibility(View.GONE);
            holder.tvActivityDate.setText(CalendarUtils.getDate(activity.getDateOfActivity(), "dd-MM-yyyy"));

            // Same join as the pest list, applied to crop observation names.
            StringBuilder cropObservationStr = new StringBuilder();
            int cSize = activity.getCropObservations().size() - 1;
            for (PronutrivaCropObservationRel observationRel: activity.getCropObservations()) {
                cropObservationStr.append(observationRel.getCropObservation().getName());
                if (cSize > 0) {
                    cropObservationStr.append(", ");
                } else {
                    cropObservationStr.append(".");
                }
                cSize--;
            }
            holder.tvCropObservations.setText(cropObservationStr.toString());

            holder.tvActivityType.setText(activity.getActivityType());
            // The farmer count is turned into text with String.valueOf so it is not read as a
            // resource id.
            holder.tvFarmerCount.setText(String.valueOf(activity.getNoOfFarmers()));

        }else if (activity.getType().equalsIgnoreCase("HARVEST")){
            holder.lnrActivity.setVisibility(View.GONE);
            holder.lnrApplication.setVisibility(View.GONE);
            holder.lnrHarvest.setVisibility(View.VISIBLE);

            long celebrationDate;
            // A null celebration day is treated as 0. Any value of 0 or less then prints "-".
            if (activity.getCelebrationDay()!=null){
                 celebrationDate = activity.getCelebrationDay();
            }else {
                celebrationDate = 0;
            }
            if (celebrationDate>0){
                holder.tvCelebrationDate.setText(CalendarUtils.getDate(celebrationDate, "dd-MM-yyyy"));
            }else {
                holder.tvCelebrationDate.setText("-");
            }

            holder.tvHarvestDate.setText(CalendarUtils.getDate(activity.getDateOfHarvest(), "dd-MM-yyyy"));

            // The kg string resource is formatted with the yield as its argument. The same
            // resource is used for the UPL plot yield below.
            holder.tvYieldFarmerPlot.setText(context.getString(R.string.txt_append_kg, String.valueOf(activity.getYieldInFarmerPlotKg())));

            holder.tvYieldUplPlot.setText(context.getString(R.string.txt_append_kg, String.valueOf(activity.getYieldInUplPlotKg())));

            holder.tvYieldPercentage.setText(String.valueOf(activity.getYieldIncreasePercentage()));

            String testimonial;
            // A null testimonial is treated as empty, and an empty testimonial prints "-".
            if (activity.getFarmerTestimonials()!=null){
                testimonial = activity.getFarmerTestimonials();
            }else {
                testimonial = "";
            }
            if (testimonial.isEmpty()){
                holder.tvTestimonial.setText("-");
            }else {
                holder.tvTestimonial.setText(testimonial);
            }

            holder.tvFarmerCountHarvest.setText(String.valueOf(activity.getNoOfHarvestFarmers()));

            holder.tvSupply.setText(activity.getProductSupplyOption().getName());
        }
        // The same row object comes back whether it was inflated or recycled, with its holder
        // still in the tag.
        return convertView;
    }
}
