/*
 * Shows one meeting-entry screen: a shared toolbar fragment on top, and below it either an
 * organized or an unorganized meeting fragment, chosen by the BeatPlanType read from the launching
 * Intent. onCreate stamps the call start time on the application object, then adds new fragments
 * or, on recreation, looks up the restored ones by container id. The MeetingInterface methods
 * report that type and ask the matching fragment whether a meeting is present. onBackPressed uses
 * that answer to ask for confirmation before leaving unsaved work.
 */
package com.torrarex.fomobility.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.constant.BeatPlanType;
import com.torrarex.fomobility.dialogs.DialogGenerator;
import com.torrarex.fomobility.intf.DialogButtonInterface;
import com.torrarex.fomobility.intf.MeetingInterface;
import com.torrarex.fomobility.utils.ActivityUtils;

public class OrganizedUnorganizedMeetingActivity extends AppCompatActivity implements MeetingInterface {

    private static final String TAG = OrganizedUnorganizedMeetingActivity.class.getSimpleName();

    /**
     * At most one of the two meeting fragment fields is set, matching meetingType; the other stays
     * null.
     */
    private TopViewChangeVillageFragment mTopViewChangeVillageFragment;
    private OrganizedMeetingFragment mOrganizedMeetingFragment;
    private UnorganizedMeetingFragment mUnorganizedMeetingFragment;
    private FoMobilityApplication appContext;
    /**
     * Used only within onCreate, where it is begun, filled and committed.
     */
    private FragmentTransaction fragmentTransaction;
    private BeatPlanType meetingType;
    boolean isMeetingPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organized_meeting);

        appContext = (FoMobilityApplication) getApplicationContext();
        // This runs on every creation, including recreation after a configuration change, so the
        // stored start time is reset then as well.
        appContext.setCallStartTime(System.currentTimeMillis());

        meetingType = BeatPlanType.detachFrom(getIntent());

        // Begun before the branches and always committed at the end, even when nothing is added,
        // as on recreation or for a type other than the two meeting types.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (savedInstanceState != null) {
            // On recreation the restored fragments are reused instead of adding new ones.
            mTopViewChangeVillageFragment = (TopViewChangeVillageFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container_toolbar_fragment);
            // Both meeting fragments live in the same container, so the lookup can only cast
            // correctly because the type comes from the same Intent that chose the fragment first
            // time.
            if (meetingType == BeatPlanType.ORGANISED_MEETING) {
                mOrganizedMeetingFragment = (OrganizedMeetingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_organized_meeting);
            } else if (meetingType == BeatPlanType.UNORGANISED_MEETING) {
                mUnorganizedMeetingFragment = (UnorganizedMeetingFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.container_organized_meeting);
            }
        } else if (meetingType == BeatPlanType.ORGANISED_MEETING) {
            // The title string goes to the toolbar fragment, which is the only thing that differs
            // in the toolbar between the two branches.
            mTopViewChangeVillageFragment = TopViewChangeVillageFragment.newInstance("Organized Meeting");
            mOrganizedMeetingFragment = new OrganizedMeetingFragment();
            fragmentTransaction.add(R.id.container_toolbar_fragment, mTopViewChangeVillageFragment);
            fragmentTransaction.add(R.id.container_organized_meeting, mOrganizedMeetingFragment);
        } else if (meetingType == BeatPlanType.UNORGANISED_MEETING) {
            mTopViewChangeVillageFragment = TopViewChangeVillageFragment.newInstance("Unorganized Meeting");
            mUnorganizedMeetingFragment = new UnorganizedMeetingFragment();
            fragmentTransaction.add(R.id.container_toolbar_fragment, mTopViewChangeVillageFragment);
            fragmentTransaction.add(R.id.container_organized_meeting, mUnorganizedMeetingFragment);
        }
        fragmentTransaction.commit();

        ActivityUtils.setDefaultExceptionHandler(this, HomeScreenActivity.class);
    }

    /**
     * Returns the field directly, unlike isMeetingPresent(BeatPlanType), which asks a fragment.
     */
    public boolean isMeetingPresent() {
        return isMeetingPresent;
    }

    @Override
    public BeatPlanType getMeetingType() {
        return meetingType;
    }

    @Override
    public boolean isMeetingPresent(BeatPlanType planType) {
        if (planType == BeatPlanType.ORGANISED_MEETING) {
            return mOrganizedMeetingFragment.isMeetingPresent();
        } else {
            return mUnorganizedMeetingFragment.isMeetingPresent();
        }
    }

    public OrganizedMeetingFragment getOrganizedFragment() {
        return mOrganizedMeetingFragment;
    }

    public UnorganizedMeetingFragment getUnorganizedFragment() {
        return mUnorganizedMeetingFragment;
    }

    protected void closeSoftKeyboard() {
        // Does nothing when no view holds focus, since there is then no window token to hide the
        // keyboard from.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {

        // The type test comes first, so isMeetingPresent is only asked of the fragment that
        // exists. For example, an organized meeting with a meeting present shows the dialog, while
        // one with no meeting present falls through to the default back behaviour.
        if (getMeetingType() == BeatPlanType.ORGANISED_MEETING
                && isMeetingPresent(BeatPlanType.ORGANISED_MEETING)) {
            // Confirming dismisses the dialog and finishes the activity; cancelling only dismisses
            // it, so the user stays on the screen.
            new DialogGenerator(this, new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    OrganizedUnorganizedMeetingActivity.this.finish();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
        } else if (getMeetingType() == BeatPlanType.UNORGANISED_MEETING
                && isMeetingPresent(BeatPlanType.UNORGANISED_MEETING)) {
            new DialogGenerator(this, new DialogButtonInterface() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    OrganizedUnorganizedMeetingActivity.this.finish();
                }

                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }
            }).showAlertDialog("Are you sure?", "You want to go back without saving", R.layout.dialog_general);
        } else {
            // Reached when no meeting is present or the type is neither meeting type, so back
            // works without a prompt.
            super.onBackPressed();
        }
    }
}
