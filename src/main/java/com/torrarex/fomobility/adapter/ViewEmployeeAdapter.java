/*
 * Fills a grid of employees; each cell shows a name, a contact number and a rounded picture taken
 * from the list passed to the constructor. The list is kept by reference and never copied, so
 * changes the caller makes appear after notifyDataSetChanged. The picture is not loaded from a
 * URL. Instead, the image's getActualURL string is parsed as an integer and passed to
 * setImageResource as a resource id.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.customui.RoundedImageView;
import com.torrarex.fomobility.db.Employee;

import java.util.List;

public class ViewEmployeeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Employee> employee;

	public ViewEmployeeAdapter(Context context, List<Employee> employee) {
		this.employee = employee;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return employee.size();
	}

	@Override
	public Object getItem(int position) {
		return employee.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Cells are inflated only when no recycled view is offered. The four child views are
		// cached in the holder stored as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.griditem_view_employee,
					null);
			TextView name = (TextView) convertView
					.findViewById(R.id.employee_name);
			TextView desc = (TextView) convertView
					.findViewById(R.id.employee_desc);
			TextView contact = (TextView) convertView
					.findViewById(R.id.employee_contact_no);
			RoundedImageView image = (RoundedImageView) convertView
					.findViewById(R.id.employee_image);
			holder = new ViewHolder(name, desc, contact, image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.empName.setText(employee.get(position).getName());
		holder.empContact.setText(employee.get(position).getContact());
		// Cleared on every bind, so a recycled cell never shows stale description text.
		holder.empDesc.setText("");
		// Integer.parseInt throws NumberFormatException unless the stored string is a whole
		// number, for example "2131230890".
		holder.empImg.setImageResource(Integer.parseInt(employee.get(position)
				.getImage().getActualURL()));
		return convertView;
	}

	class ViewHolder {
		private TextView empName;
		private TextView empDesc;
		private TextView empContact;
		private RoundedImageView empImg;

		public ViewHolder(TextView name, TextView desc, TextView contact,
				RoundedImageView image) {
			super();
			this.empName = name;
			this.empDesc = desc;
			this.empContact = contact;
			this.empImg = image;
		}
	}
}
