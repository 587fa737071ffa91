/*
 * Shows every active product as a name-sorted, filterable list and lets the user toggle products
 * into a selection that is shared through static fields. Tapping a row adds the product or removes
 * it and marks a change. The Done button is enabled only while the selection is non-empty. Done
 * sends the crop chosen in AddCropOrgUnorgFragment and the selected products back to the calling
 * activity as JSON, then clears both. The back button pages the surrounding ViewPager to page 0.
 * Each time the page becomes visible again, onResume redraws the list and resets the search box
 * that lives in the activity.
 */
package com.torrarex.fomobility.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.adapter.ProductSelectOrgUnorgAdapter;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.BaseDAO;
import com.torrarex.fomobility.db.Product;
import com.torrarex.fomobility.utils.ActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddProductOrgUnorgFragment extends Fragment {

    private static final String TAG = AddProductOrgUnorgFragment.class.getSimpleName();
    /**
     * Shared by every instance. It exists from the start, as OrgUnorgAddCropProductActivity fills
     * it for an edit before this fragment's first view is created.
     */
    private static List<Product> selectedProductList = new ArrayList<>();
    /**
     * Set on every row tap, and read by Done to decide between returning a result and only going
     * back; it is static, so other screens can read or reset it.
     */
    private static boolean changeMade;
    private ProductSelectOrgUnorgAdapter productSelectAdapter;
    private SearchView searchProduct;
    private Button done;

    public static boolean isChangeMade() {
        return changeMade;
    }

    public static void setChangeMade(boolean change) {
        changeMade = change;
    }

    public static List<Product> getSelectedProductList() {
        return selectedProductList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guards against the shared list being null, so the isEmpty and contains calls below never
        // fail.
        if (selectedProductList == null) {
            selectedProductList = new ArrayList<>();
        }
        View view = inflater.inflate(R.layout.fragment_org_unorg_add_product, container, false);
        // The toolbar and search view belong to the host activity, not to this fragment's layout,
        // so they are looked up through getActivity().
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        searchProduct = getActivity().findViewById(R.id.search);
        ListView productList = view.findViewById(R.id.product_list);
        Button viewCrop = view.findViewById(R.id.button_back);
        done = view.findViewById(R.id.button_done);
        viewCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = getActivity().findViewById(R.id.view_pager);
                pager.setCurrentItem(0, true);

            }
        });
        // With a pre-filled selection, for example when editing, Done must be usable at once;
        // otherwise it stays disabled and gets no click listener until the first product is
        // picked.
        if (selectedProductList.isEmpty()) {
            done.setEnabled(false);
        } else {
            enableDoneButton();
        }
        //Apply default uncaughtExceptionHandler to the particular activity.
        ActivityUtils.setDefaultExceptionHandler(getActivity(), HomeScreenActivity.class);

        toolbar.setBackgroundColor(FoMobilityApplication.getAppColor());
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchProduct.isIconified()) {
                    searchProduct.setIconified(true);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // On a SQLException the list stays null and is replaced by an empty list below, so the
        // screen still opens with no rows instead of crashing.
        List<Product> productModelList = null;
        try {
            BaseDAO baseDao = new BaseDAO(FoMobilityApplication.getDatabase());

            productModelList = baseDao.getActiveModelList(Product.class);
            //Sort product name according to alphabet
            Collections.sort(productModelList, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    return (p1.getName().compareToIgnoreCase(p2.getName()));
                }
            });
        } catch (SQLException ie) {
            XLog.Log.e(TAG, ie.getMessage(), ie);
        }
        if (productModelList == null) {
            productModelList = new ArrayList<>();
        }

        productSelectAdapter = new ProductSelectOrgUnorgAdapter(getActivity(), productModelList);
        productList.setAdapter(productSelectAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product item = productSelectAdapter.getItem(position);

                if (item != null) {
                    changeMade = true;
                    // contains and remove depend on Product.equals, so the same product matches
                    // whether it was added by a tap or loaded before this view existed.
                    if (selectedProductList.contains(item)) {
                        selectedProductList.remove(item);
                    } else {
                        selectedProductList.add(item);
                    }
                    if (selectedProductList.isEmpty()) {
                        done.setEnabled(false);
                    } else if (!done.isEnabled()) {
                        done.setEnabled(true);
                        enableDoneButton();
                    }
                    productSelectAdapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    //Refresh the page again when the fragment becomes visible
    //It supports Swipe fragment data load
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // With swipe paging, the fragment may already be resumed when it scrolls into view, so
        // onResume is called by hand to refresh the list and the search box.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user can see takes over the shared search view; otherwise a hidden
        // page would replace the active query listener.
        if (getUserVisibleHint()) {

            //This is used to clear search view while revisiting fragment
            productSelectAdapter.notifyDataSetChanged();
            searchProduct.setQuery("", false);
            searchProduct.clearFocus();
            searchProduct.setIconified(true);
            searchProduct.setQueryHint("Search Products");
            searchProduct.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    // Each keystroke re-filters the adapter; returning false lets the search view
                    // keep its own default handling.
                    productSelectAdapter.getFilter().filter(text);
                    return false;
                }
            });
        }

    }

    private void enableDoneButton() {
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeMade) {
                    Gson gson = new Gson();
                    Intent intent = new Intent();
                    // Both values are serialised before clearSelections runs; clearing first would
                    // send a null crop and an empty product list.
                    intent.putExtra("Crop", gson.toJson(AddCropOrgUnorgFragment.getSelectedCrop()));
                    intent.putExtra("Product List", gson.toJson(selectedProductList, new TypeToken<List<Product>>() {
                    }.getType()));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    clearSelections();
                } else {
                    clearSelections();
                    getActivity().onBackPressed();
                }
            }
        });

    }

    /**
     * Clears the static state, so a later use of this screen starts with no crop and no products.
     */
    private void clearSelections() {
        AddCropOrgUnorgFragment.setSelectedCrop(null);
        selectedProductList.clear();
    }
}
