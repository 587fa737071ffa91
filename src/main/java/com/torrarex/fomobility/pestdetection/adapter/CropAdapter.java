/*
 * RecyclerView adapter that lists crop names with prefix search; tapping a name passes that crop's
 * resource id to an ImageHandlerIntf. It keeps two lists: cropMasterList holds the full data, and
 * cropList holds the rows on screen. The constructor and setData copy the master into cropList,
 * and each CropFilter query builds a new cropList from the master. Clicks and binding both index
 * cropList, so positions always refer to the filtered rows.
 */
package com.torrarex.fomobility.pestdetection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.PlantixCropMaster;
import com.torrarex.fomobility.pestdetection.intf.ImageHandlerIntf;

import java.util.ArrayList;
import java.util.List;

public class CropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private String TAG = CropAdapter.class.getSimpleName();
    private CropFilter filter;

    /**
     * The full list as supplied, kept by reference; every filter query searches this list.
     */
    private List<PlantixCropMaster> cropMasterList;
    /**
     * The rows on screen; publishResults replaces it as a whole, so adapter positions index this
     * list.
     */
    private List<PlantixCropMaster> cropList;

    private ImageHandlerIntf imageHandlerIntf;

    private Context context;

    public CropAdapter(List<PlantixCropMaster> cropList, Context context, ImageHandlerIntf imageHandlerIntf) {
        this.cropMasterList = cropList;
        // A separate list, so filtering can change the displayed rows without changing the master
        // list.
        this.cropList = new ArrayList<>();
        this.cropList.clear();
        this.cropList.addAll(this.cropMasterList);
        this.context = context;
        this.imageHandlerIntf = imageHandlerIntf;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new CardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PlantixCropMaster pdueMeetingMaster = cropList.get(position);

        CardHolder cardHolder = (CardHolder) holder;
        cardHolder.txtCrop.setText(pdueMeetingMaster.getCropName());
    }

    @Override
    public int getItemCount() {
        return cropList == null?0:cropList.size();
    }

    /**
     * Shows the full new list, so any earlier filter result is dropped until the next filter call.
     */
    public void setData(List<PlantixCropMaster> cropList){
        this.cropMasterList = cropList;
        this.cropList.clear();
        this.cropList.addAll(this.cropMasterList);
        notifyDataSetChanged();
    }

    class CardHolder extends RecyclerView.ViewHolder{


        TextView txtCrop;
        public CardHolder(@NonNull View itemView) {
            super(itemView);
            txtCrop = (TextView)itemView.findViewById(R.id.txt_crop_name);

            txtCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is taken at click time, so it points into the current
                    // filtered cropList.
                    imageHandlerIntf.onCaptureEvent(cropList.get(getAdapterPosition()).getResourceId());
                }
            });
        }
    }

    @Override
    public Filter getFilter() {

        // Created on first use and reused for every later query.
        if(filter == null){
            filter = new CropFilter();
        }

        return filter;
    }

    private class CropFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {



            FilterResults filterResults = new FilterResults();
            // An empty or null query returns the master list itself, so every crop is shown.
            if(constraint == null || constraint.length()==0){

                filterResults.values = cropMasterList;
                filterResults.count = cropMasterList.size();
            }else{
                // Case-insensitive prefix match on the crop name
                List<PlantixCropMaster> filteredPlanets = new ArrayList<>();
                for(PlantixCropMaster plantixCropMaster:cropMasterList){
                    // Both sides are upper-cased, so "to" matches "Tomato" and "TOBACCO" but not
                    // "Potato".
                    if(plantixCropMaster.getCropName().toUpperCase().startsWith(constraint.toString().toUpperCase())){
                        filteredPlanets.add(plantixCropMaster);
                    }
                }
                filterResults.values = filteredPlanets;
                filterResults.count = filteredPlanets.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Copies the results into a new list, so cropList never shares a list with
            // cropMasterList, even when the empty query returns the master.
            cropList = new ArrayList<>((List<PlantixCropMaster>)results.values);
            notifyDataSetChanged();
        }
    }

}
