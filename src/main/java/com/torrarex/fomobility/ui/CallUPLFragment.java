/*
 * Inflates a screen that shows a fixed phone number as text and, when the call icon is tapped,
 * passes a number to a Dialer created from the hosting activity.
 */
package com.torrarex.fomobility.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.dialer.Dialer;

// Fragment showing the support number with a call button
public class CallUPLFragment extends Fragment {

	private ImageView callImg;
	private TextView phoneUPL;
	private Dialer dialer;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.fragment_call_upl, null);
		callImg = (ImageView) view.findViewById(R.id.call_btn);
		phoneUPL = (TextView) view.findViewById(R.id.txt_upl_number);
		phoneUPL.setText("91 5550100100");
		//Call facility from app
		dialer = new Dialer(getActivity());
		//Click event listener on call icon
		callImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialled number is a separate literal from the text set on the label above,
				// so editing one leaves the other unchanged.
				dialer.showDialer("5550100100");
			}
		});
		return view;
	}
}
