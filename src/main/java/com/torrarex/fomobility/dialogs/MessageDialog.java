/*
 * Shows a dialog with a title, a message and one positive button, built either on a layout the
 * caller supplies or on a platform AlertDialog. The title, message and button label are kept in
 * the fragment arguments, which newInstance or the setters write and onCreateDialog reads, while
 * the custom view and the listeners are kept in plain fields. With a custom view, onCreateDialog
 * fills its txt_title, txt_message and btn_ok and onCreateView returns it; without one, an
 * AlertDialog is built and the View listener goes unused.
 */
package com.torrarex.fomobility.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torrarex.fomobility.R;

/**
 * Generic MEssage Template for Dialogs being used in the project
 */
@SuppressWarnings("unused")
public class MessageDialog extends DialogFragment {

    /**
     * The custom view and the View listener live in fields, not in the arguments bundle, so a
     * fragment rebuilt from its arguments alone takes the AlertDialog path.
     */
    private View customView = null;
    /**
     * Used only by the AlertDialog path's positive button; if it is left null, that button just
     * closes the dialog.
     */
    private DialogInterface.OnClickListener mOnClickListener = null;
    /**
     * Used only on the custom layout's btn_ok.
     */
    private View.OnClickListener onClickListener;

    /**
     * Set only on the custom-view path, during onCreateDialog.
     */
    protected Button btnOk;
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BTN_NAME = "btn_name";
    private static final String BTN_OK = "OK";


    public static MessageDialog newInstance(String title, String message, View customView) {
        MessageDialog frag = new MessageDialog();
        frag.customView = customView;
        frag.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }


    public static MessageDialog newInstance(String title, String message) {
        MessageDialog frag = new MessageDialog();
        frag.setCancelable(false);
        Bundle args = new Bundle();

        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Reuses the arguments bundle when one exists, so values already stored are kept; otherwise it
     * starts a new one.
     */
    public void setTitle(String title) {
        Bundle args = null;
        if (getArguments() == null) {
            args = new Bundle();
        } else {
            args = getArguments();
        }
        args.putString(TITLE, title);
        setArguments(args);

    }

    public void setMessage(String message) {
        Bundle args = null;
        if (getArguments() == null) {
            args = new Bundle();
        } else {
            args = getArguments();
        }
        args.putString(MESSAGE, message);
        setArguments(args);

    }

    /**
     * The label is read only on the AlertDialog path, which falls back to OK when none was set.
     */
    public void setButton(String name) {

        Bundle args = null;
        if (getArguments() == null) {
            args = new Bundle();
        } else {
            args = getArguments();
        }
        args.putString(BTN_NAME, name);
        setArguments(args);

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
        if (customView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            // Clears the window background so that only the custom layout's own drawing shows.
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

        if (customView != null) {
            TextView txtTitle = (TextView) customView.findViewById(R.id.txt_title);
            TextView txtMessage = (TextView) customView.findViewById(R.id.txt_message);

            txtTitle.setText(getArguments().getString(TITLE));
            txtMessage.setText(getArguments().getString(MESSAGE));
            btnOk = (Button) customView.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(onClickListener);
            // The base dialog has no content of its own here; onCreateView then supplies
            // customView as its content.
            return super.onCreateDialog(savedInstanceState);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getArguments().getString(TITLE));
            builder.setMessage(getArguments().getString(MESSAGE));
            builder.setPositiveButton(getArguments().getString(BTN_NAME, "OK"), mOnClickListener);
            return builder.create();
        }
    }

    /**
     * Applies the borderless dialog style and returns the theme.
     *
     * @return
     */
    @Override
    public int getTheme() {

        // Runs each time the theme is read; it sets the no-title style with Dialog_No_Border
        // before super returns the theme, so both paths use that theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_No_Border);

        return super.getTheme();
    }

    /**
     * Logic for button click
     *
     * @param listener
     */
    public void setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Listener for custom buttons
     *
     * @param listener
     */
    public void setOnPositiveButtonClickListener(View.OnClickListener listener) {
        // A null listener is ignored and the previous one is kept, unlike the DialogInterface
        // overload, which stores null.
        if (listener != null) {
            onClickListener = listener;
        }
    }

}
