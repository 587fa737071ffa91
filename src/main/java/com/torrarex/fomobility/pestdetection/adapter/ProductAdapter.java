/*
 * Nested adapter that shows the material description of each product for one pest row. It starts
 * with an empty list and gets its data through setData, which also accepts null.
 */
package com.torrarex.fomobility.pestdetection.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.webentities.WeProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = CropAdapter.class.getSimpleName();

    /**
     * Starts empty, so a new adapter reports zero items before setData is first called.
     */
    private List<WeProduct> productList = new ArrayList<WeProduct>();
    private Context context;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_products, parent, false);
        return new ProductHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ProductHolder) holder).txtProduct.setText(productList.get(position).getMaterialDescription());
    }


    /**
     * The null check covers setData(null), which PestAdapter calls when a result has no products.
     */
    @Override
    public int getItemCount() {

        return productList == null?0:productList.size();
    }

    /**
     * Stores the given list reference without copying it and redraws all rows.
     */
    public void setData(List<WeProduct> uplProductsList){
        this.productList = uplProductsList;
        notifyDataSetChanged();
    }

    class ProductHolder extends RecyclerView.ViewHolder{

        TextView txtProduct, txtDosage;
        ImageView imgProduct;
        View view;

        public ProductHolder(@NonNull View itemView) {
            super(itemView);
            txtProduct = (TextView)itemView.findViewById(R.id.txt_product_name);
            txtDosage = (TextView)itemView.findViewById(R.id.txt_dosage);
            imgProduct = (ImageView)itemView.findViewById(R.id.img_product);
            view = itemView.findViewById(R.id.view);

        }
    }
}
