package com.torrarex.fomobility.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.exceptions.InvalidProgressException;

/**
 * Generic Template for Fragment Loading dialog with message
 */
@SuppressWarnings("unused")
public class LoadingDialog extends DialogFragment {
    private static final String TAG = LoadingDialog.class.getSimpleName();

    public interface OnCancelListener {
        void onCancel();
    }

    private static final String MESSAGE = "message";
    private static final String CANCEL_BUTTON = "cancel_button";
    private static final String STYLE = "style";
    /**
     * Held in a field rather than in the arguments, so a fragment recreated by the system has no
     * custom view and falls back to the default ProgressDialog.
     */
    private View customView = null;
    /**
     * Default Cancel Listener
     */
    private OnCancelListener mCancelListener;

    /**
     * Use of this constructor would mean that you are going to include custom view for the progress
     * dialog.
     *
     * @param message      message associated with loading activity
     * @param isLoadButton flag to show/hide cancel button
     * @param customView   customView which is incorporated in the dialog
     * @return
     */
    public static LoadingDialog newInstance(String message, boolean isLoadButton, View customView) {
        // STYLE is not stored here. Bundle.getInt returns 0, which equals STYLE_SPINNER, so
        // setProgress throws for this instance.
        LoadingDialog frag = new LoadingDialog();
        frag.customView = customView;
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putBoolean(CANCEL_BUTTON, isLoadButton);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Creates progress dialog of loading type
     *
     * @param message
     * @param isLoadButton
     * @param Style        Provide style SPINNER(default), And horizotnal
     * @return
     */
    public static LoadingDialog newInstance(String message, boolean isLoadButton, int Style) {
        LoadingDialog frag = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putBoolean(CANCEL_BUTTON, isLoadButton);
        args.putInt(STYLE, Style);
        frag.setArguments(args);

        return frag;
    }


    /**
     * Default Style of Progress Dialog : SPINNER
     *
     * @param message
     * @param isLoadButton
     * @return
     */
    public static LoadingDialog newInstance(String message, boolean isLoadButton) {
        // Unlike the custom-view overload, this leaves the fragment cancelable. Callers that must
        // block back-press call setCancelable(false) themselves.
        LoadingDialog frag = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putBoolean(CANCEL_BUTTON, isLoadButton);
        args.putInt(STYLE, ProgressDialog.STYLE_SPINNER);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Default Style & Default no cancel button
     *
     * @param message
     * @return
     */
    public static LoadingDialog newInstance(String message) {
        LoadingDialog frag = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putBoolean(CANCEL_BUTTON, false);
        args.putInt(STYLE, ProgressDialog.STYLE_SPINNER);
        frag.setArguments(args);
        return frag;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
    }

    /**
     * Sets the view of the dialog.
     * If the custom view is defined it shows the customview else default view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateDialog has already run at this point, so getDialog() is available. The
        // transparent window lets only the custom layout's own background show.
        if (customView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return customView;
        }
    }

    /**
     * We try to check for custom view in the dialog ,if not the default view is shown
     *
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // customView must contain txt_title. When the cancel flag is set, it must also contain
        // btn_cancel, or findViewById returns null and this throws.
        if (customView != null) {
            TextView txtTitle = (TextView) customView.findViewById(R.id.txt_title);
            txtTitle.setText(getArguments().getString(MESSAGE));
            if (getArguments().getBoolean(CANCEL_BUTTON)) {
                Button btn = (Button) customView.findViewById(R.id.btn_cancel);
                btn.setVisibility(View.VISIBLE);
                // This button does not dismiss the dialog itself. The cancel listener must do it.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCancelListener != null) {
                            mCancelListener.onCancel();
                        }
                    }
                });
            }
            // A plain Dialog; its content comes from onCreateView.
            return super.onCreateDialog(savedInstanceState);
        } else {
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            // DialogFragment later applies its own cancelable flag to the dialog, so this alone
            // does not stop back-press cancelling.
            progressDialog.setCancelable(false);
            if (getArguments().getInt(STYLE) == ProgressDialog.STYLE_HORIZONTAL) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getArguments().getString(MESSAGE));
            if (getArguments().getBoolean(CANCEL_BUTTON)) {
                // The default button dismisses first and then notifies the listener.
                progressDialog.setButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mCancelListener != null) {
                            mCancelListener.onCancel();
                        }
                    }
                });
            }
            return progressDialog;
        }
    }

    /**
     * Sets the progress as the progress moves.
     * Only supported with the horizontal style.
     *
     * @param val
     */
    public void setProgress(int val) {
        // Needs the dialog to exist, so call it only after the dialog has been shown.
        if (getArguments().getInt(STYLE) == ProgressDialog.STYLE_HORIZONTAL) {
            ProgressDialog dialog = (ProgressDialog) getDialog();
            dialog.setProgress(val);

        } else {
            throw new InvalidProgressException("Cannot set progess with the style as SPINNER(default), " +
                    "have you missed setting the style Explicityly");
        }
    }

    /**
     * Overridden method to log and swallow exceptions thrown while showing
     *
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions are logged and not rethrown. For example, show() after the activity state is
        // saved throws IllegalStateException, so the dialog silently does not appear.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            XLog.Log.e(TAG, e.getMessage());
        }
    }
}
