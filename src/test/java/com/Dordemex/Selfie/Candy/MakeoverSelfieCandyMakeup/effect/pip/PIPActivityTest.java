/*
 * Drives PIPActivity under Robolectric from the photo it is started with, covering the opening
 * frame, the frame strip, finger gestures, changing the photo, saving, sharing, the download
 * button and going back. Each start writes a photo, red on the left and blue on the right, to a
 * temp file and passes its path. Downloaded frames are put straight into the image loader's disk
 * cache and Paper, as the download screen would leave them. Checks read pixels of the shown
 * bitmaps with a small colour tolerance, and they wait wherever the image loader works in the
 * background.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.AppTest;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model.PIPSubCategory;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils.Utils;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class PIPActivityTest extends AppTest {
    /**
     * RED and BLUE paint the test photo; the frame colours are what the tests expect at frame edge
     * pixels.
     */
    static final int RED = Color.rgb(230, 0, 0), BLUE = Color.rgb(0, 0, 230);
    static final int FRAME_1 = Color.rgb(200, 30, 30), FRAME_3 = Color.rgb(30, 60, 200), FRAME_A = Color.rgb(230, 200, 20);

    PIPActivity activity;

    /** A photo, red on the left and blue on the right, written as a file. */
    static File photo(int left, int right) throws Exception {
        // 320 by 320, split at x = 160, so (2,2) lies in the left half and width - 2 in the right.
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++)
            for (int y = 0; y < 320; y++)
                bitmap.setPixel(x, y, x < 160 ? left : right);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    PIPActivity start(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PIPActivity.class)
                .putExtra(Utils.PIP_IMAGE_PATH, "file://" + photo(RED, BLUE).getPath());
        // Extras come as key, value pairs; an odd count throws at the last key.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(PIPActivity.class, intent).setup().get();
        return activity;
    }

    ImageView view(int id) {
        return activity.findViewById(id);
    }

    /** The bitmap that ImageView id shows, once the image loader has put one there. */
    Bitmap shown(int id) throws Exception {
        // The image loader fills frame views in the background, hence the wait.
        waitFor(() -> view(id).getDrawable() != null);
        return bitmapOf(view(id));
    }

    static void assertColor(int expected, int actual) {
        // Sum of channel differences: expecting (230,0,0) and reading (220,5,0) gives 15, under
        // 30; alpha must also be 255.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected %08x, was %08x", expected, actual), d < 30 && Color.alpha(actual) == 255);
    }

    /** Puts a frame of the frame server and its mask into the image loader's disk cache. */
    static void cache(String frame) throws Exception {
        // Stored under the URLs the catalogue uses, so the app finds both images without any
        // network.
        for (String name : new String[]{frame, frame + "_mask"})
            ImageLoader.getInstance().getDiskCache().save(SERVER + name + ".png",
                    new FileInputStream("stubs/frameserver/" + name + ".png"), null);
    }

    /** Frame a of the frame server, downloaded and saved in Paper as the download screen leaves it. */
    static void saveFrameA() throws Exception {
        cache("frame_a");
        // One saved frame, so the strip holds 1 + 3 = 4.
        Paper.book().write(Utils.MyPaper.USED_PIP_IMAGES,
                new ArrayList<>(Collections.singletonList(new PIPSubCategory(SERVER + "frame_a.png", SERVER + "frame_a_mask.png"))));
    }

    @Test
    public void opensOnAPhotoWithBundledFrameOne() throws Exception {
        start();
        Bitmap photo = bitmapOf(view(R.id.iv_mov));
        assertColor(RED, photo.getPixel(2, 2));
        assertColor(BLUE, photo.getPixel(photo.getWidth() - 2, 2));
        Bitmap blur = bitmapOf(view(R.id.imageview_id));
        // The blurred copy is transparent inside frame 1's window and opaque outside it.
        assertEquals(0, Color.alpha(blur.getPixel(160, 160)));     // frame 1's window
        int edge = blur.getPixel(160, 20);                          // red meets blue, blurred
        // The blur mixes the two halves at x = 160, so red and blue both exceed 60.
        assertTrue(Color.red(edge) > 60 && Color.blue(edge) > 60 && Color.alpha(edge) == 255);
        assertColor(RED, blur.getPixel(10, 20));
        // The photo and blur views are set by the end of setup, while the frame view waits for the
        // image loader.
        assertColor(FRAME_1, shown(R.id.mFrameIv).getPixel(10, 10));
        assertEquals(0, Color.alpha(bitmapOf(view(R.id.mFrameIv)).getPixel(160, 160)));
        FrameLayout ads = activity.findViewById(R.id.adView);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void opensOnADownloadedFrame() throws Exception {
        // Cached before start, so no server is needed.
        cache("frame_a");
        // Extras as the download screen returns them.
        start("original_url", SERVER + "frame_a.png", "thumb_url", SERVER + "frame_a_mask.png");
        assertColor(FRAME_A, shown(R.id.mFrameIv).getPixel(10, 10));
        Bitmap blur = bitmapOf(view(R.id.imageview_id));
        assertEquals(0, Color.alpha(blur.getPixel(200, 200)));     // frame a's window
        assertColor(RED, blur.getPixel(40, 200));
    }

    @Test
    public void stripPicksBundledAndSavedFrames() throws Exception {
        saveFrameA();
        start();
        RecyclerView strip = activity.findViewById(R.id.horizontalRecyclerView);
        assertEquals(4, strip.getAdapter().getItemCount());
        // With 1 saved frame, position 3 is bundled index 2, frame 3.
        click(strip, 3);                                            // the third bundled frame
        Bitmap blur = bitmapOf(view(R.id.imageview_id));
        assertEquals(0, Color.alpha(blur.getPixel(100, 100)));     // frame 3's window
        // (300,300) lies outside frame 3's window, in the photo's blue half.
        assertColor(BLUE, blur.getPixel(300, 300));
        // The blur is updated at the click, but the frame image arrives later, hence the wait.
        waitFor(() -> bitmapOf(view(R.id.mFrameIv)).getPixel(300, 300) == FRAME_3);
        click(strip, 0);                                            // the saved frame
        waitFor(() -> bitmapOf(view(R.id.mFrameIv)).getPixel(10, 10) == FRAME_A);
        // Frame a's window, at (200,200), is now cut into the blur.
        assertEquals(0, Color.alpha(bitmapOf(view(R.id.imageview_id)).getPixel(200, 200)));
        click(strip, 3);                                            // back to the bundled frame
        waitFor(() -> bitmapOf(view(R.id.mFrameIv)).getPixel(300, 300) == FRAME_3);
    }

    void click(RecyclerView strip, int position) throws Exception {
        // RecyclerView binds only positions near the visible area, so it scrolls before it looks
        // up the holder.
        strip.scrollToPosition(position);
        waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer ids equal indices; one-pixel precision, and zero times, meta state, device,
        // source and flags.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void fingersMoveScaleAndTurnThePhoto() throws Exception {
        View photo = start().findViewById(R.id.iv_mov);
        // One finger from (10,10) to (60,40) moves the photo by 50 and 30.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 40));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 40));
        assertEquals(50, photo.getTranslationX(), 0.01);
        assertEquals(30, photo.getTranslationY(), 0.01);
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // A second pointer at index 1, (100,0), gives spacing 100 and angle 0, and the start
        // values are taken again.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 100, 0));
        // The second finger moves to (0,200): spacing 200 gives scale 200/100 = 2, and
        // atan2(200,0) gives 90 degrees.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200));
        assertEquals(2, photo.getScaleX(), 0.01);
        assertEquals(2, photo.getScaleY(), 0.01);
        assertEquals(90, photo.getRotation(), 0.01);
        // The first finger stayed put, so the translation keeps its 50.
        assertEquals(50, photo.getTranslationX(), 0.01);
    }

    @Test
    public void changesTheForegroundPhoto() throws Exception {
        start();
        Bitmap before = bitmapOf(view(R.id.iv_mov));
        activity.findViewById(R.id.tvChangeFG).performClick();
        // The chooser wraps an ACTION_GET_CONTENT request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancel keeps the very same bitmap object.
        assertSame(before, bitmapOf(view(R.id.iv_mov)));
        Uri picked = Uri.fromFile(photo(Color.GREEN, Color.GREEN));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // (10,10) is in the left half, which is green like the rest.
        assertColor(Color.GREEN, bitmapOf(view(R.id.iv_mov)).getPixel(10, 10));
    }

    @Test
    public void savesThePicture() throws Exception {
        start();
        View capture = activity.findViewById(R.id.rlCaptureView);
        // Waits for the frame so the saved picture contains it.
        shown(R.id.mFrameIv);
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        assertTrue(text, text.startsWith("Image Saved at "));
        // The path follows the toast's prefix.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(text.substring("Image Saved at ".length())));
        assertEquals(capture.getWidth(), saved.getWidth());
        assertEquals(capture.getHeight(), saved.getHeight());
        // The frame's edge colour shows the frame was drawn into the saved picture.
        assertColor(FRAME_1, saved.getPixel(2, 2));
    }

    @Test
    public void failedSaveShowsTheError() throws Exception {
        start();
        // A file where the picture folder should be: nothing can be written under it.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // createNewFile returns false if anything exists there already.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An error occured while saving an Image, please try again", ShadowToast.getTextOfLatestToast());
        // The failed save leaves the file as it was.
        assertTrue(folder.isFile());
    }

    @Test
    public void sharesThePicture() throws Exception {
        start();
        activity.findViewById(R.id.btnShare).performClick();
        // The share chooser can start after the click returns, so the test waits for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The read grant lets the receiving app open the content URI; reading one byte shows a
        // file stands behind it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.easyphotopicker.fileprovider", stream.getAuthority());
        assertTrue(activity.getContentResolver().openInputStream(stream).read() >= 0);
    }

    @Test
    public void downloadButtonNeedsANetwork() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the network for the second click.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes isInternetAvailable report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ivDownload).performClick();
        assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.ivDownload).performClick();
        Intent download = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CategoryPIPImagesActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(activity.getIntent().getStringExtra(Utils.PIP_IMAGE_PATH).endsWith(download.getStringExtra(Utils.PIP_IMAGE_PATH)));
    }

    @Test
    public void downloadedFrameIsAppliedAndFirstInTheStrip() throws Exception {
        start();
        // Saved after start, as the download screen does, so the strip must reread Paper when the
        // result arrives.
        saveFrameA();
        Intent result = new Intent().putExtra("original_url", SERVER + "frame_a.png").putExtra("thumb_url", SERVER + "frame_a_mask.png");
        activity.findViewById(R.id.ivDownload).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        waitFor(() -> bitmapOf(view(R.id.mFrameIv)).getPixel(10, 10) == FRAME_A);
        RecyclerView strip = activity.findViewById(R.id.horizontalRecyclerView);
        // Still 4: the saved frame is counted once.
        assertEquals(4, strip.getAdapter().getItemCount());
        waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) strip.findViewHolderForAdapterPosition(0).itemView).getDrawable() != null);
        // Position 0 is the newest saved frame.
        assertColor(FRAME_A, bitmapOf((ImageView) strip.findViewHolderForAdapterPosition(0).itemView).getPixel(1, 1));
    }

    @Test
    public void backFinishes() throws Exception {
        start().findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
