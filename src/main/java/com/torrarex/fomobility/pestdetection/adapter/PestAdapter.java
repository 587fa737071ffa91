/*
 * RecyclerView adapter for pest analysis results. Each row shows the pest name, its scientific
 * name, a thumbnail loaded by Picasso, and a nested list of products with its own ProductAdapter.
 * Each holder creates its nested list and adapter once, and onBindViewHolder only swaps the
 * product data in. The product labels are hidden when a result has no products. Each row also has
 * a call button that opens the dialer.
 */
package com.torrarex.fomobility.pestdetection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.customui.RoundedImageView;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.webentities.WeAnalysisResult;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = CropAdapter.class.getSimpleName();
    /**
     * Kept by reference; setData replaces it and refreshes all rows, and null gives zero rows.
     */
    private List<WeAnalysisResult> pestList;
    private Context context;


    public PestAdapter(List<WeAnalysisResult> cropList, Context context) {
        this.pestList = cropList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pest, parent, false);
        return new PestHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        WeAnalysisResult weAnalysisResult = pestList.get(position);

        PestHolder pestHolder = (PestHolder) holder;
        pestHolder.txtPest.setText(weAnalysisResult.getPlantixPest().getName());

        // Visibility is set in both branches because holders are recycled and a row could keep
        // labels from an earlier result. Passing null shows no products, because ProductAdapter
        // counts null as zero items.
        if(weAnalysisResult.getUplProducts() == null){
            pestHolder.productAdapter.setData(null);
            pestHolder.txtEffectiveProd.setVisibility(View.GONE);
            pestHolder.txtDosageLab.setVisibility(View.GONE);
        }else{
            pestHolder.productAdapter.setData(weAnalysisResult.getUplProducts());
            pestHolder.txtEffectiveProd.setVisibility(View.VISIBLE);
            pestHolder.txtDosageLab.setVisibility(View.VISIBLE);
        }

        pestHolder.txtScientificName.setText(weAnalysisResult.getPlantixPest().getScientificName());

        // The placeholder shows until the thumbnail loads; calling into() on a recycled view
        // cancels the load still pending from the row it showed before.
        Picasso.with(context).load(weAnalysisResult.getPlantixPest().getThumbnailImageUrl()).placeholder(R.drawable.pest_blank).into(pestHolder.roundedImageView);
    }

    @Override
    public int getItemCount() {

        return pestList == null?0:pestList.size();
    }


    public void setData(List<WeAnalysisResult> cropList){
        this.pestList = cropList;
        notifyDataSetChanged();
    }

    class PestHolder extends RecyclerView.ViewHolder{

        TextView txtPest, txtDosageLab, txtEffectiveProd, txtScientificName;
        RoundedImageView roundedImageView;
        RecyclerView recyclerView;
        TextView btnCallProduct;
        ProductAdapter productAdapter;

        public PestHolder(@NonNull View itemView) {
            super(itemView);

            txtPest = (TextView)itemView.findViewById(R.id.txt_name);
            txtDosageLab = (TextView)itemView.findViewById(R.id.txt_lable_dosage);
            txtEffectiveProd = (TextView)itemView.findViewById(R.id.txt_lable);
            txtScientificName = (TextView)itemView.findViewById(R.id.txt_scientific_name);
            roundedImageView = (RoundedImageView)itemView.findViewById(R.id.img_photo);
            btnCallProduct = (TextView) itemView.findViewById(R.id.btn_call_product);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_product);

            // Each row sets up one LinearLayoutManager and one ProductAdapter here, using the
            // outer context, and reuses them on every bind.
            recyclerView.setHasFixedSize(true);


            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            productAdapter = new ProductAdapter(context);
            recyclerView.setAdapter(productAdapter);

            btnCallProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialer dialer = new Dialer(context);
                    // Every row dials the same fixed number, whatever result is bound to it.
                    dialer.showDialer("5550123456");
                }
            });
        }
    }
}
