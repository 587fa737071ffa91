/*
 * Shows a list of cases, each with its farmer's name and phone and a priority badge coloured by
 * level. A date heading appears above a case whenever its date, formatted as dd/MM/yyyy, differs
 * from the date of the row just before it. If the list is not grouped by day, a day can therefore
 * get more than one heading. sfdcList is what is shown and masterList is a copy of the last data
 * set. The filter searches masterList by phone prefix or by name prefix and publishes the result
 * into sfdcList.
 */
package com.torrarex.fomobility.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.SfdcIssue;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.List;

public class SfdcListAdapter extends BaseAdapter implements Filterable {

    private List<SfdcIssue> sfdcList;
    private List<SfdcIssue> masterList;
    private SfdcFilter sfdcFilter;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Scratch fields for getView. header is recomputed on every call, and prevSfdcIssue is only
     * refreshed for positions above 0.
     */
    private boolean header;
    private SfdcIssue prevSfdcIssue;

    class ViewHolder {
        TextView name;
        TextView phoneNumber;
        TextView priority;
        TextView header;
        View divider;

        public ViewHolder() {
        }

        public ViewHolder(TextView name, TextView phoneNumber, TextView priority, TextView header) {
            super();
            this.name = name;
            this.phoneNumber = phoneNumber;
            this.priority = priority;
            this.header = header;
        }

    }

    public SfdcListAdapter(Context context, List<SfdcIssue> sfdcList) {
        super();
        this.context = context;
        this.mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sfdcList = sfdcList;
        // A copy, so the search base does not change when the caller edits the list it passed in.
        masterList = new ArrayList<>(sfdcList);

    }


    @Override
    public int getCount() {
        return sfdcList.size();
    }

    @Override
    public SfdcIssue getItem(int position) {
        return sfdcList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reset for each row so that a heading decided for an earlier row does not carry over.
        header = false;

        final SfdcIssue sfdcIssue = sfdcList.get(position);
        if (position > 0) {
            prevSfdcIssue = sfdcList.get(position - 1);
        }
        // A heading shows on position 0 and wherever the formatted date differs from the previous
        // row's. Two cases whose dates format to the same dd/MM/yyyy string share one heading.
        if (position == 0) {
            header = true;
        } else if (!CalendarUtils.getDate(prevSfdcIssue.getCaseDate(), "dd/MM/yyyy").equals(CalendarUtils.getDate(sfdcIssue.getCaseDate(), "dd/MM/yyyy"))) {
            header = true;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_sfdc, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.phoneNumber = (TextView) convertView.findViewById(R.id.txt_number);
            holder.priority = (TextView) convertView.findViewById(R.id.txt_priority);
            holder.header = (TextView) convertView.findViewById(R.id.txt_date);
            holder.divider = (View) convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Heading and divider visibility are set in both branches, because a recycled view may
        // come from a row that showed a heading.
        if (header) {
            holder.header.setText(CalendarUtils.getDate(sfdcIssue.getCaseDate(), "dd/MM/yyyy"));
            holder.header.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        final Farmer farmer = sfdcIssue.getFarmer();
        holder.name.setText(farmer.getName());
        holder.phoneNumber.setText(farmer.getPhone());
        setPriorityBackground(sfdcIssue.getCasePriority(), holder);
        holder.priority.setText(sfdcIssue.getCasePriority());

        return convertView;
    }

    /**
     * Maps the priority text to a badge. "Low" gets the green border, "Medium" the yellow one, and
     * any other value, such as "High", gets the default button border. The match is exact and
     * case-sensitive, so "low" also gets the default border.
     */
    public void setPriorityBackground(String casePriority, ViewHolder holder) {
        if (casePriority.equals("Low"))
            holder.priority.setBackground(context.getResources().getDrawable(R.drawable.border_green));
        else if (casePriority.equals("Medium"))
            holder.priority.setBackground(context.getResources().getDrawable(R.drawable.border_yellow));
        else
            holder.priority.setBackground(context.getResources().getDrawable(R.drawable.btn_border));
    }

    /**
     * Replaces both the shown list and the search base. Any filter already applied is dropped
     * until the filter runs again.
     */
    public void dataSetChange(List<SfdcIssue> sfdcIssueList) {
        this.sfdcList = sfdcIssueList;
        masterList = new ArrayList<>(sfdcIssueList);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused by every later getFilter call.
        if (sfdcFilter == null) {
            sfdcFilter = new SfdcFilter();
        }
        return sfdcFilter;
    }

    private class SfdcFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filteredResult = new FilterResults();
            List<SfdcIssue> filteredlist;

            if (constraint != null && constraint.length() != 0) {
                filteredlist = new ArrayList<SfdcIssue>();
                for (SfdcIssue sfdcIssue : masterList) {
                    // The first character of the query picks the field. A query starting with a
                    // digit, such as "98", must be a prefix of the farmer's phone. Any other query
                    // is matched case-insensitively against the start of the farmer's name, so
                    // "ra" keeps names beginning with "Ra".
                    if (constraint.charAt(0)<='9' && constraint.charAt(0)>='0'){
                        if(sfdcIssue.getFarmer().getPhone().startsWith(constraint.toString().toUpperCase())){
                            filteredlist.add(sfdcIssue);
                        }
                    }else{
                        if (sfdcIssue.getFarmer().getName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                            filteredlist.add(sfdcIssue);
                        }
                    }
                }

                filteredResult.values = filteredlist;
                filteredResult.count = filteredlist.size();
            } else {
                // A null or empty query restores the full list by returning masterList itself.
                filteredResult.values = masterList;
                filteredResult.count = masterList.size();
            }

            return filteredResult;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread. After this, getCount, getView and getSfdcCases all see the
            // filtered list.
            sfdcList = (List<SfdcIssue>) results.values;
            notifyDataSetChanged();
        }
    }

    public List<SfdcIssue> getSfdcCases() {
        return sfdcList;
    }

    /**
     * Replaces only the shown list and sends no change notification. masterList keeps the last
     * copy, so a later search runs on the old data.
     */
    public void setSfdcCases(List<SfdcIssue> sfdcCases) {
        this.sfdcList = sfdcCases;
    }

}
