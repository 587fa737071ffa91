/*
 * Runs pest detection from login to results under Robolectric against the stub server. analyse
 * goes from home through the village list, the crop search and the gallery choice, then waits
 * until the result screen shows either pest rows or its no-result panel. Two small JPEGs written
 * to the public Pictures directory serve as the gallery photos. row lays a RecyclerView out at a
 * fixed size so that its view holders exist before a row is read. The Cotton case also recreates
 * the result screen during the upload; the Wheat case expects no pests and checks the dial intent
 * of the help button.
 */
package com.torrarex.fomobility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.torrarex.fomobility.pestdetection.ui.PestDetectionActivity;
import com.torrarex.fomobility.pestdetection.ui.ResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Pest detection from the home screen, through the village picker, to the analysis of a crop's photos. */
@RunWith(RobolectricTestRunner.class)
public class PestDetectionTest {

    /**
     * JUnit runs this after every test, including one whose assertion threw.
     */
    @After
    public void end() throws Exception {
        Host.endProcess();
    }

    @Test
    public void aCropsGalleryPhotosAreAnalysedAndThePestsListedWithTheirProducts() throws Exception {
        // true: the result screen is recreated during the upload, and the two pests must still
        // arrive on the new instance.
        RecyclerView pests = analyse("Cotton", true);
        assertEquals(2, pests.getAdapter().getItemCount());
        assertEquals(View.GONE, Host.current.findViewById(R.id.rlt_no_result).getVisibility());
        // Lays the list out so its rows are bound; the product name then appears among the current
        // screen's texts.
        row(pests, 0);
        assertEquals(true, Host.texts(Host.current).contains("Kropguard 50 WG"));
    }

    @Test
    public void noPestFoundShowsTheNoResultPanelWhoseCallButtonDialsTheHelpline() throws Exception {
        RecyclerView pests = analyse("Wheat", false);
        assertEquals(0, pests.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, Host.current.findViewById(R.id.rlt_no_result).getVisibility());
        Host.current.findViewById(R.id.btn_call).performClick();
        Host.settle();
        // The dial intent is taken from the last entry of Host.OUTSIDE; any '+' is removed from
        // the number before it is compared.
        Intent dial = Host.OUTSIDE.get(Host.OUTSIDE.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("5550100123", dial.getData().getSchemeSpecificPart().replace("+", ""));
    }

    /**
     * Logs in, picks the first village, searches the crop, chooses gallery photos, and waits for the analysis; if
     * turned, the result screen is made again while the photos are being uploaded.
     */
    private RecyclerView analyse(String crop, boolean turned) throws Exception {
        Activity home = Host.login();
        home.findViewById(R.id.btn_pest).performClick();
        Host.settle();
        ListView villages = Host.current.findViewById(R.id.list_village);
        // Null adapter items are skipped, so the click goes to the first village that is present.
        int position = 0;
        while (villages.getAdapter().getItem(position) == null) {
            position++;
        }
        // performItemClick is given a freshly built row view for that position, as the list itself
        // would pass it.
        villages.performItemClick(villages.getAdapter().getView(position, null, villages), position, position);
        Host.settle();
        assertEquals(PestDetectionActivity.class, Host.current.getClass());

        RecyclerView crops = Host.current.findViewById(R.id.recycler_view);
        // Three crops at first; the first three letters in lower case ("cot" for Cotton) leave
        // exactly one.
        assertEquals(3, crops.getAdapter().getItemCount());
        ((SearchView) Host.current.findViewById(R.id.search)).setQuery(crop.substring(0, 3).toLowerCase(), false);
        Host.settle();
        assertEquals(1, crops.getAdapter().getItemCount());

        // Written before the gallery is chosen, so the files are there when it is opened.
        picture("leaf1.jpg");
        picture("leaf2.jpg");
        row(crops, 0).findViewById(R.id.txt_crop_name).performClick();
        Host.settle();
        // The gallery option in the dialog opened by the crop row starts the photo choice and then
        // the analysis.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        Host.until(() -> Host.current instanceof ResultActivity, 30000);
        if (turned) {
            // The upload dialog must be showing on the old instance; after recreation that
            // instance's dialog is gone, and the wait below needs the new instance to still get
            // the result.
            Dialog uploading = ShadowDialog.getLatestDialog();
            assertTrue(uploading.isShowing());
            Host.recreate();
            assertFalse(uploading.isShowing());
        }
        // The no-result panel counts as 1, so the wait ends on either outcome: at least one pest
        // row, or the visible panel.
        Host.until(() -> Host.current instanceof ResultActivity
                && ((RecyclerView) Host.current.findViewById(R.id.recycler_view_pest)).getAdapter().getItemCount()
                + (Host.current.findViewById(R.id.rlt_no_result).getVisibility() == View.VISIBLE ? 1 : 0) > 0, 30000);
        return Host.current.findViewById(R.id.recycler_view_pest);
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView that was never measured and laid out has no view holders; laying it out
        // at 320x900 binds the rows in view, so findViewHolderForAdapterPosition returns one for
        // an early position such as 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 900);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void picture(String name) throws Exception {
        // mkdirs returns false but does no harm when the directory is already there.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // An 8x8 bitmap compressed to JPEG at quality 90 is enough for a picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
