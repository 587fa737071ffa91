/*
 * Shows products in a list grouped under first-letter headers, filters them by a name prefix, and
 * ticks every product contained in AddProductOrgUnorgFragment's selected list, which allows
 * several selections. The constructor copies the list into masterList, and the filter searches
 * that copy. The filter's result then replaces products, which getCount, getItem and getView read.
 * Each row's header is decided by comparing its name with the row before it in the current list.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.ui.AddProductOrgUnorgFragment;

import java.util.ArrayList;
import java.util.List;

public class ProductSelectOrgUnorgAdapter extends BaseAdapter implements Filterable {


    private static final int TYPE_HEADER = 0;

    private static final String TAG = ProductSelectOrgUnorgAdapter.class.getSimpleName();
    private static final int TYPE_DATA = 1;
    /**
     * Rows currently displayed; after filtering this holds the filter's output.
     */
    private List<Product> products;
    /**
     * Copy made once in the constructor; setProducts leaves it unchanged, so filtering always
     * starts from the original products.
     */
    private List<Product> masterList;
    private LayoutInflater mInflater;
    private boolean header;


    /**
     * Only reassigned when i > 0, because row 0 always gets a header and never reads it.
     */
    private Product prevProduct;

    TextView headerText;

    private ProductFilter productFilter;

    public ProductSelectOrgUnorgAdapter(Context context, List<Product> products) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.products = products;
        this.masterList = new ArrayList<>(products);
        XLog.Log.d(TAG, "masterListsize in constructor " + this.masterList.size());
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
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
     * Null elements report TYPE_HEADER; all others are TYPE_DATA.
     */
    @Override
    public int getItemViewType(int position) {
        if (products.get(position) == null) {
            return TYPE_HEADER;
        }
        return TYPE_DATA;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        header = false;
        Product product = products.get(i);

        // A header shows for the first row or when the first character differs from the previous
        // row's. For example, Atrazine, Azoxystrobin, Bifenthrin gives headers "A" at 0 and "B" at
        // 2. The comparison is case-sensitive, and groups only stay together if the list is
        // already ordered by name.
        if (i > 0) {
            prevProduct = products.get(i - 1);
        }

        if (i == 0) {
            header = true;
        } else if (prevProduct.getName().charAt(0) != product.getName().charAt(0)) {
            header = true;
        }

        final ViewHolder viewHolder;
        // Recycled rows reuse their holder, so the header and check state are set again below.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.listitem_add_product, null);
            viewHolder.name = (CheckedTextView) view.findViewById(R.id.product_name);
            viewHolder.header = (TextView) view.findViewById(R.id.product_header);
            viewHolder.divider = view.findViewById(R.id.divider);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (header) {
            viewHolder.header.setText("" + product.getName().charAt(0));
            viewHolder.header.setVisibility(View.VISIBLE);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // Unchecked first so a recycled row does not keep another product's tick.
        viewHolder.name.setChecked(false);
        viewHolder.name.setText(product.getName());
        // Membership is tested with List.contains, so it depends on Product.equals, and any number
        // of rows can be ticked.
        if (AddProductOrgUnorgFragment.getSelectedProductList().contains(product)) {
            viewHolder.name.setChecked(true);
        }
        return view;
    }


    @Override
    public Filter getFilter() {
        // Built on first request and reused afterwards.
        if (productFilter == null) {
            productFilter = new ProductFilter();
        }
        return productFilter;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Swaps only the displayed list, with no notifyDataSetChanged and no change to masterList.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    private class ProductFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // An empty or null constraint publishes masterList itself, so products ends up as the
            // same object as masterList.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = masterList;
                filterResults.count = masterList.size();
                XLog.Log.d(TAG, "masterListsize in filter " + masterList.size());
            } else {

                List<Product> filteredList = new ArrayList<>();
                for (Product product : masterList) {
                    XLog.Log.d(TAG, "masterListsize in filter " + masterList.size());
                    // Case-insensitive prefix match in the default locale. For example, "bi" keeps
                    // Bifenthrin but not Imidacloprid.
                    if (product.getName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        filteredList.add(product);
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
            // Called on the UI thread; after the swap, the refresh recomputes headers from the
            // filtered neighbours.
            products = (List<Product>) results.values;
            XLog.Log.d(TAG, "Product size " + products.size());
            notifyDataSetChanged();
        }
    }


    class ViewHolder {
        CheckedTextView name;
        TextView header;
        View divider;
    }
}
