/*
 * Binds list rows for a SimpleAdapter: the crop cell shows the Crop's name, and the product cell
 * shows the product names joined by commas.
 */
package com.torrarex.fomobility.ui.classes;

import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Crop;
import com.torrarex.fomobility.db.Product;

import java.util.List;

public class OrgUnorgEntryViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		if (view.getId() == R.id.crop_name) {
			Crop crop = (Crop) data;
			((TextView) view).setText(crop.getName());
			return true;
		} else if (view.getId() == R.id.product_names) {

			// The row data for this view must be a List of Product. For example, [A, B, C] becomes
			// "A, B, C", and an empty list gives empty text.
			List<Product> products = (List<Product>) data;
			String productNamesText = "";

			for (Product product : products) {
				if (!products.isEmpty() && product == products.get(products.size() - 1)) {
					productNamesText += product.getName();
				} else {
					productNamesText += product.getName() + ", ";
				}

			}

			((TextView) view).setText(productNamesText);

			return true;
		}

		// Returning false leaves every other view to SimpleAdapter's default binding.
		return false;
	}
}
