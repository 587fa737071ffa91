/*
 * Disables the text action menus of this field in two ways. One callback refuses to start both the
 * selection action mode and, where the platform has it, the insertion action mode. Long clicks,
 * which would open those menus, are also turned off.
 */
package com.torrarex.fomobility.customui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * An EditText that offers no text selection or cut/copy/paste menu, used for password fields.
 */
public class NoMenuEditText extends EditText {

    public NoMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode, so no menu appears.
                return false;
            }

            // Returning false reports that nothing in the menu was changed.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        setCustomSelectionActionModeCallback(noMenu);
        // setCustomInsertionActionModeCallback exists only from API 23 (M), so older versions get
        // just the selection callback and the long-click block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCustomInsertionActionModeCallback(noMenu);
        }
        setLongClickable(false);
    }
}
