/*
 * Shows a name and a total for each VDUnsyncedData entry, one row per entry. The list arrives
 * through setData, which must be called before the list is first shown: the constructor leaves the
 * list unset, and getCount reads it.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.ui.classes.VDUnsyncedData;

import java.util.List;

public class UnsyncDataAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<VDUnsyncedData> lstUnsyncEntity;

	/**
	 * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the caller
	 * must refresh the view.
	 */
	public void setData(List<VDUnsyncedData> lstUnsyncEntity) {
		this.lstUnsyncEntity = lstUnsyncEntity;
	}

	public UnsyncDataAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return lstUnsyncEntity.size();
	}

	@Override
	public Object getItem(int position) {
		return lstUnsyncEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated only when no recycled view is offered. The holder caches both text
		// views in the view tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_unsync_data, null);
			TextView entityName = (TextView) convertView.findViewById(R.id.txt_unsynced_entity_name);
			TextView totalUnsyncedData = (TextView) convertView.findViewById(R.id.txt_total_unsynced);
			
			holder = new ViewHolder(entityName, totalUnsyncedData);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VDUnsyncedData unsyncedData = lstUnsyncEntity.get(position);
		holder.entityName.setText(unsyncedData.getName());
		holder.totalUnsyncedData.setText(String.valueOf(unsyncedData.getTotal()));
		return convertView;
	}
	
	class ViewHolder {
		private TextView entityName;
		private TextView totalUnsyncedData;
		public ViewHolder(TextView name, TextView total) {
			super();
			this.entityName = name;
			this.totalUnsyncedData = total;
		}
	}
}
