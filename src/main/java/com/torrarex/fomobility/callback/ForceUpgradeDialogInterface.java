/*
 * Single-method listener whose implementer handles a sync button click.
 */
package com.torrarex.fomobility.callback;

public interface ForceUpgradeDialogInterface {

    public void onSyncButtonClick();
}
