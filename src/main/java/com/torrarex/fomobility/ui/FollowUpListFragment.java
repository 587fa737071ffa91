/*
 * Shows the upcoming follow-ups for the last selected village as a list and opens one in a detail
 * screen when it is tapped. The host DemoActivity is stored in onCreate, then onCreateView
 * inflates the layout and calls init, which attaches the adapter and loads the data through
 * setFollowUpList. The inner adapter reads the fragment's followUps field on every call, so
 * reloading that field and calling notifyDataSetChanged refreshes the rows. Each row uses a
 * ViewHolder kept in the row's tag, and its call icon opens the Dialer for that farmer's phone.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.RelMeetingCrop;
import com.torrarex.fomobility.dialer.Dialer;
import com.torrarex.fomobility.services.FollowUpService;
import com.torrarex.fomobility.utils.CalendarUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show the follow up view
 *
 */
public class FollowUpListFragment extends Fragment {

    private static final String TAG = FollowUpFragment.class.getSimpleName();
    public FollowUpListAdapter adapter;
    public ListView lstFollowUps;
    private ViewFollowUpFragment viewFollowUpFragment;
    private TopViewFragment mTopViewFragment;
    private FragmentTransaction fragmentTransaction;
    private DemoActivity activityContext;
    /**
     * Shared with the inner adapter, which reads this field on every call, so swapping in a new
     * list is seen once notifyDataSetChanged runs.
     */
    private List<FollowUp> followUps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a DemoActivity, or this cast throws ClassCastException. The fragment
        // then registers itself as both the active fragment and the follow-up list.
        activityContext = (DemoActivity) getActivity();
        activityContext.setActiveFragment(this);
        activityContext.setFollowUpListFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_follow_up_list, container, false);
        lstFollowUps = rootView.findViewById(R.id.lst_follow_ups);
        // Must run after lstFollowUps is found, because init sets the adapter and click listener
        // on it.
        init();
        return rootView;
    }

    public void init() {
        // Starts with an empty list so getCount works before the query returns. If the query
        // throws, the list stays at zero rows.
        followUps = new ArrayList<FollowUp>();
        adapter = new FollowUpListAdapter(activityContext);
        lstFollowUps.setAdapter(adapter);
        setFollowUpList();
        lstFollowUps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the detail fragment from the FollowUp of the tapped row.
                viewFollowUpFragment = viewFollowUpFragment.newInstance((FollowUp) adapter.getItem(position));
                mTopViewFragment = TopViewFragment.newInstance("Follow Up");
                activityContext.setActiveFragment(viewFollowUpFragment);
                fragmentTransaction = activityContext.getSupportFragmentManager().beginTransaction();
                // Both replacements go into one transaction, so the toolbar and the content area
                // change together.
                fragmentTransaction.replace(R.id.container_toolbar_fragment, mTopViewFragment);
                fragmentTransaction.replace(R.id.container_demo_record, viewFollowUpFragment);
                // Adding to the back stack makes Back restore this list and its toolbar in one
                // step.
                fragmentTransaction.addToBackStack(FollowUpListFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
        });
    }


    public void setFollowUpList() {
        try {
            // Queries the follow-ups for the last village, passing the current time in
            // milliseconds as the cutoff.
            followUps = new FollowUpService(activityContext).getFollowUpDAO().getUpComingFollowUpByVillageCode
                    (CalendarUtils.getCurrentTimeInMillies(),
                            FoMobilityApplication.getLastVillage().getId());
            // Needed because the adapter holds no copy of the list. Without it, the ListView keeps
            // showing the old row count.
            adapter.notifyDataSetChanged();
        } catch (SQLException e) {
            // On failure the error is only logged and followUps keeps its earlier contents.
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public class FollowUpListAdapter extends BaseAdapter {
        private DemoActivity demoActivity;


        public FollowUpListAdapter(DemoActivity demoActivity) {
            this.demoActivity = demoActivity;
        }

        @Override
        public int getCount() {
            return followUps.size();
        }

        @Override
        public Object getItem(int position) {
            return followUps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable once the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated and looked up only when no recycled view is offered. Recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = demoActivity.getLayoutInflater().inflate(R.layout.listitem_followup, null);
                TextView farmerName = (TextView) convertView.findViewById(R.id.txt_farmer_name);
                TextView date = (TextView) convertView.findViewById(R.id.txt_date);
                TextView farmerContact = (TextView) convertView.findViewById(R.id.txt_contact);
                TextView crop = (TextView) convertView.findViewById(R.id.txt_crop);
                TextView noOfProduct = (TextView) convertView.findViewById(R.id.txt_product_no);
                ImageView image = (ImageView) convertView.findViewById(R.id.btn_call_followup);
                viewHolder = new ViewHolder(farmerName, date, farmerContact, crop, noOfProduct, image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final FollowUp followUp = followUps.get(position);
            viewHolder.farmerName.setText(followUp.getDemo().getEntityToMeet().getName());
            viewHolder.farmerContact.setText(followUp.getDemo().getEntityToMeet().getPhone());
            viewHolder.date.setText(CalendarUtils.getDate(followUp.getFollowUpTime(), "dd/MM/yyyy"));
            // Only the first crop is shown. For example, if the first crop has 3 products, the row
            // reads "3 Products". A null or empty crop list clears both fields so a recycled row
            // keeps no old values.
            List<RelMeetingCrop> relMeetingCrops = followUp.getDemo().getCrops();
            if (relMeetingCrops != null && !relMeetingCrops.isEmpty()) {
                viewHolder.crop.setText(relMeetingCrops.get(0).getCrop().getName());
                viewHolder.noOfProduct.setText(relMeetingCrops.get(0).getProducts().size() + " Products");
            } else {
                viewHolder.crop.setText("");
                viewHolder.noOfProduct.setText("");
            }
            // The listener is set again on every bind so a recycled row dials the phone of its
            // current follow-up, not the one it first showed.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialer dialer = new Dialer(getActivity());
                    dialer.showDialer(followUp.getDemo().getEntityToMeet().getPhone());
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView calls findViewById only once per inflated row.
     */
    class ViewHolder {
        private TextView farmerName;
        private TextView date;
        private TextView farmerContact;
        private TextView noOfProduct;
        private TextView crop;
        private ImageView image;

        public ViewHolder(TextView farmerName, TextView date, TextView farmerContact, TextView crop,
                          TextView noOfProduct, ImageView image) {
            this.farmerName = farmerName;
            this.date = date;
            this.farmerContact = farmerContact;
            this.noOfProduct = noOfProduct;
            this.crop = crop;
            this.image = image;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {


    }
}
