/*
 * Wires the invitation fragment's views and click handlers once its layout exists. In onCreate it
 * installs its own notifier and registers itself with it, so the notifier calls onViewChanged
 * after onViewCreated. onViewChanged looks up each view by id from the held content view, attaches
 * click listeners that forward to the parent's handler methods, then calls init(). The content
 * view is held only from onCreateView until onDestroyView, and findViewById returns null outside
 * that span. Instances come from builder(), whose build() applies the collected arguments.
 */
package com.torrarex.fomobility.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.torrarex.fomobility.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InvitationFieldDay_
    extends InvitationFieldDay
    implements HasViews, OnViewChangedListener
{

    /**
     * One notifier per instance, so onViewCreated notifies only the listener registered during
     * this instance's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this instance's own before init_ registers, so the
        // registration lands here, and the previous notifier is restored afterwards so later
        // registrations go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view tree, so every lookup in
        // onViewChanged would yield null and the null checks below would skip the listeners.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is used as is; fragment_invitation is inflated only when
        // the parent returns null, with attach false because the fragment manager adds the view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_invitation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown so findViewById stops reaching views that are being
        // detached.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so fields are bound only once contentView_ is set
        // and findViewById can reach it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InvitationFieldDay_.FragmentBuilder_ builder() {
        return new InvitationFieldDay_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the widget type in the layout, or a ClassCastException is thrown
        // here.
        edtVillage = ((EditText) hasViews.findViewById(R.id.edt_village));
        edtAddress = ((EditText) hasViews.findViewById(R.id.edt_address));
        btnSend = ((Button) hasViews.findViewById(R.id.btn_send));
        edtDateTime = ((EditText) hasViews.findViewById(R.id.edt_date));
        edtSelectVillages = ((EditText) hasViews.findViewById(R.id.edt_select_village));
        imgVillage = ((ImageView) hasViews.findViewById(R.id.img_village));
        spnrType = ((Spinner) hasViews.findViewById(R.id.spinner_type));
        edtName = ((EditText) hasViews.findViewById(R.id.edt_name));
        lnrName = ((LinearLayout) hasViews.findViewById(R.id.lnr_name));
        edtProduct = ((EditText) hasViews.findViewById(R.id.edt_product));
        edtCrop = ((EditText) hasViews.findViewById(R.id.edt_crop));
        lnrProduct = ((LinearLayout) hasViews.findViewById(R.id.lnr_product));
        // A layout without this id leaves the field null and gets no listener, where calling a
        // method on it would throw.
        if (edtVillage!= null) {
            edtVillage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onVillageClick();
                }

            });
        }

        if (btnSend!= null) {
            btnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onSendInvitationClick();
                }

            });
        }

        if (edtCrop!= null) {
            edtCrop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onCropClick();
                }

            });
        }

        if (edtProduct!= null) {
            edtProduct.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onProductClick();
                }

            });
        }

        if (edtDateTime!= null) {
            edtDateTime.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onDateTimeClick();
                }

            });
        }

        if (edtSelectVillages!= null) {
            edtSelectVillages.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InvitationFieldDay_.this.onSelectVillegeClick();
                }

            });
        }

        // init() runs last, once every field and listener above has been set.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InvitationFieldDay_.FragmentBuilder_, InvitationFieldDay>
    {


        @Override
        public InvitationFieldDay build() {
            // The subclass is created rather than the parent so the view binding above takes
            // effect, and the builder's arguments are attached before it is returned.
            InvitationFieldDay_ fragment_ = new InvitationFieldDay_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
