/*
 * Runs the catalogue screen under Robolectric, once against the local frame server and once with
 * no server, where opening the catalogue URL fails. Background results arrive only while the main
 * looper runs, so each check waits through waitFor.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.AppTest;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model.PIPSubCategory;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class CategoryPIPImagesActivityTest extends AppTest {

    @Test
    public void listsAndDownloadsAFrame() throws Exception {
        // Started first, because onCreate fetches the catalogue at once.
        HttpServer server = serveFrames();
        try {
            CategoryPIPImagesActivity activity = Robolectric.setupActivity(CategoryPIPImagesActivity.class);
            GridView grid = activity.findViewById(R.id.gvFrames);
            waitFor(() -> grid.getAdapter() != null);
            // The served catalogue holds two entries.
            assertEquals(2, grid.getAdapter().getCount());
            // Position 1 is the second entry, frame_b with its mask.
            grid.performItemClick(null, 1, 1);
            // finish() is the download task's last step, so the cache, Paper and the result are
            // all written by then.
            waitFor(activity::isFinishing);
            for (String url : new String[]{SERVER + "frame_b.png", SERVER + "frame_b_mask.png"})
                assertTrue(url, ImageLoader.getInstance().getDiskCache().get(url).isFile());
            ArrayList<PIPSubCategory> used = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
            assertEquals(SERVER + "frame_b.png", used.get(0).getOrigURL());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(SERVER + "frame_b.png", result.getStringExtra("original_url"));
            // The mask travels under the thumb_url key.
            assertEquals(SERVER + "frame_b_mask.png", result.getStringExtra("thumb_url"));
        } finally {
            // In finally, so the fixed port is free for the next test even when a check fails.
            server.stop(0);
        }
    }

    @Test
    public void unreadableCatalogueShowsAToast() throws Exception {
        CategoryPIPImagesActivity activity = Robolectric.setupActivity(CategoryPIPImagesActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the frames", ShadowToast.getTextOfLatestToast());
        // onPostExecute returned before it set an adapter.
        assertEquals(null, ((GridView) activity.findViewById(R.id.gvFrames)).getAdapter());
    }
}
