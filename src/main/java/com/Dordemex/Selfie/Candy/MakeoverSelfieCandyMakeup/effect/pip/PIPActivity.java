/*
 * Builds a picture-in-picture image from the photo passed in by the calling screen. The photo is
 * blurred and then cut through a mask image to form the background, a frame image is shown over
 * it, and an unblurred copy of the photo sits in a movable view on top. Frame and mask pairs come
 * either from bundled drawables or from URLs already cached on disk by the image loader. They are
 * listed in a horizontal list whose first entries are the downloaded frames stored with Paper and
 * whose later entries map to the resource arrays in Utils. The three makeMaskImage overloads share
 * the result, blurBitmap and bitmapFromGalleryOrCamera bitmaps and the selected ids, while save
 * and share both render the capture layout to a JPEG on a background task.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.myinterface.MyClickListener;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.net.londatiga.android.QuickAction;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.adapter.HorizontalAdapter;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model.PIPSubCategory;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils.Utils;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.myandroid.views.MultiTouchListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import io.paperdb.Paper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements MyClickListener so the horizontal adapter can report taps through
 * onHorizontalListItemClick, and View.OnClickListener for the buttons wired in initViews.
 */
public class PIPActivity extends AppCompatActivity implements MyClickListener, View.OnClickListener {

    private static final String TAG = "PIPActivity";

    ImageButton mIbtn_color_text;
    Spinner mSpinner_text_style;
    /**
     * result holds the masked, blurred background shown in ivBlur. blurBitmap holds the blurred
     * photo that result is drawn from, kept so a later call can reuse it without blurring again.
     */
    Bitmap result, blurBitmap;
    FrameLayout frotext;
    /**
     * Resource ids of the bundled mask and frame now shown. The int overload returns early when
     * both match, and the string overload sets them to 0 so a bundled frame is reapplied after a
     * downloaded one.
     */
    int selectedMaskImage, selectedFrameImage;
    QuickAction quickAction;
    RecyclerView horizontalRecyclerView;
    Typeface tf;
    ArrayList<PIPSubCategory> pipSubCategoriesList;
    EditText et_view;
    /**
     * Square target size equal to the screen width, set in onCreate and used when loading frames,
     * masks and the background photo.
     */
    ImageSize imageSize;
    /**
     * Values for TASK that tell onActivityResult whether a picked image replaces the background or
     * the movable foreground; only FOREGROUND_TASK is assigned in this class.
     */
    public static final int BACKGOUND_TASK = 30, FOREGROUND_TASK = 40;
    private static final String API_SECRET = "YOUR_API_SECRET", BILLING_API = "your billing key here";
    ImageLoader imageLoader = ImageLoader.getInstance();
    int currentalpha = 25;
    private String BG_IMAGE_PATH, FG_IMAGE_PATH;
    private int TASK;
    private InterstitialAd interstitial;
    /**
     * Both URIs start as file URIs of the incoming photo and are replaced by whatever URI a picker
     * returns.
     */
    private Uri mImageEditBGPath, mImageEditFGPath, mImageUri;
    private TextView btnBack, btnSave, btnShare, tvChangeFGImage;
    private RelativeLayout rlCaptureView;
    private ImageView ivMove, ivDownload, ivFrame, ivBlur;
    boolean isItFromGallery = false;
    /**
     * Number of stored downloaded frames at the front of the horizontal list; positions at or
     * beyond it index the bundled resource arrays.
     */
    int visitedImagesListSize = 0;
    private static final int ID_CHANGE_BG = 1;
    private static final int ID_CHANGE_FG = 2;
    private static final int ID_CHANGE_BG_EFFECT = 3;
    private static final int ID_CHANGE_FG_EFFECT = 4;
    private String mImageFromGalleryOrCamera = "";
    private int userClickedImagePosition = -1;
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_FEATHER = 100;
    /**
     * Request code for the frame download screen; an OK result rebuilds the list and applies the
     * returned URLs.
     */
    public static final int CHANGE_FRAME = 98;
    /**
     * Temp folder made by createAppFolders, which getNextFileName needs to exist before it returns
     * a file.
     */
    private File mGalleryFolder;
    private String mOutputFilePath;
    private FrameLayout adContainerView;
    private AdView adView;

    private static final int EXTERNAL_STORAGE_UNAVAILABLE = 1;
    /**
     * Screen width in pixels, filled in onCreate before any view or list sizes are derived from
     * it.
     */
    private int width = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abm_activity_selected_pip);

        // Mobile Ads is initialized before the banner request is made; the completion callback
        // does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The banner view is created in code and placed inside the layout's adView container.
        adContainerView = findViewById(R.id.adView);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_banner));
        adContainerView.addView(adView);
        loadBanner();
        // On a 1080-pixel-wide screen, frames, masks and the photo load at 1080x1080 targets, list
        // thumbnails at 216x216 and the first foreground at 540x540.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        imageSize = new ImageSize(width, width);

        // The typeface must exist before initViews() applies it to the buttons
        tf = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        // initViews must run before getIntentDataFromPreviouseActivity, which writes into ivMove
        // and ivBlur.
        initViews();
        // The interstitial is created here because ShareImage and gallery results call isLoaded on
        // it.
        mInterstitialAd = new InterstitialAd(this);
        Utils.initAds(this,mInterstitialAd);

        getIntentDataFromPreviouseActivity();
        setUpHorizontalPIPImages();
        // The temp folder is resolved once; getNextFileName returns null if it does not exist.
        mGalleryFolder = createAppFolders();

    }

    /**
     * Builds an ad request and sizes the banner from getAdSize before loading it.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to density-independent pixels, since the adaptive
     * banner size is requested in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example, 1080 px at density 3.0 gives a 360 dp banner width.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Looks up the views and routes back, save, share, change-foreground and download taps to
     * onClick; ivMove receives its touch gestures through MultiTouchListener.
     */
    private void initViews() {

        horizontalRecyclerView = findViewById(R.id.horizontalRecyclerView);
        ivBlur = findViewById(R.id.imageview_id);
        ivDownload = findViewById(R.id.ivDownload);
        ivMove = findViewById(R.id.iv_mov);
        ivFrame = findViewById(R.id.mFrameIv);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnShare = findViewById(R.id.btnShare);
        tvChangeFGImage = findViewById(R.id.tvChangeFG);
        rlCaptureView = findViewById(R.id.rlCaptureView);
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        tvChangeFGImage.setOnClickListener(this);
        ivDownload.setOnClickListener(this);

        btnSave.setTypeface(tf, Typeface.NORMAL);
        btnShare.setTypeface(tf, Typeface.NORMAL);
        tvChangeFGImage.setTypeface(tf, Typeface.NORMAL);
        ivMove.setOnTouchListener(new MultiTouchListener());
    }

    /**
     * Rebuilds the horizontal list from stored data; it runs again after a download returns, so
     * visitedImagesListSize is reset each time.
     */
    private void setUpHorizontalPIPImages() {
        horizontalRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PIPActivity.this,  LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView.setLayoutManager(layoutManager);
        pipSubCategoriesList = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES);
        // Paper returns null when nothing has been stored yet, so an empty list is used.
        if (pipSubCategoriesList == null)
            pipSubCategoriesList = new ArrayList<>();
        visitedImagesListSize = pipSubCategoriesList.size();
        // Thumbnails are requested at one fifth of the screen width.
        HorizontalAdapter horizontaladapter = new HorizontalAdapter(pipSubCategoriesList, PIPActivity.this, new ImageSize(width / 5, width / 5));
        horizontalRecyclerView.setAdapter(horizontaladapter);
    }

    /**
     * Reads the photo path and optional frame URLs from the launching intent; with an empty path
     * nothing is loaded and the views stay blank.
     */
    private void getIntentDataFromPreviouseActivity() {

        Intent intent = getIntent();
        mImageFromGalleryOrCamera = intent.getStringExtra(Utils.PIP_IMAGE_PATH);
        if (mImageFromGalleryOrCamera != null && !mImageFromGalleryOrCamera.equals("")) {
            mImageFromGalleryOrCamera = mImageFromGalleryOrCamera.replace("file://", "");
            mImageEditBGPath = Uri.parse("file://" + mImageFromGalleryOrCamera);
            mImageEditFGPath = Uri.parse("file://" + mImageFromGalleryOrCamera);
            ivMove.setImageBitmap(imageLoader.loadImageSync("file://" + mImageFromGalleryOrCamera, new ImageSize(width / 2, width / 2)));
            String origUrl = intent.getStringExtra("original_url");
            String thumbUrl = intent.getStringExtra("thumb_url");

            // When either URL is missing or empty, the first bundled frame is used with a fresh
            // blur; otherwise the downloaded pair from the intent is applied.
            if (origUrl == null || thumbUrl == null || origUrl.equals("") || thumbUrl.equals("")) {
                makeMaskImage(R.drawable.frame_1_mask, R.drawable.frame_1, true);
            } else {
                makeMaskImage(origUrl, thumbUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btnBack) {
            finish();
        } else if (view == btnSave) {
            // Saving runs in an AsyncTask so drawing and file writing stay off the main thread.
            new CaptureImage().execute();
            Utils.trackEvent("PIPActivity", "PIP_Save");
        } else if (view == btnShare) {
            new ShareImage().execute();
            Utils.trackEvent("PIPActivity", "PIP_Share");
        } else if (view == tvChangeFGImage) {
            // TASK is set before the picker opens so onActivityResult puts the picked image into
            // ivMove rather than the background.
            TASK = FOREGROUND_TASK;
            openGallery();
            Utils.trackEvent("PIPActivity", "Change_FG");
        } else if (view == ivDownload) {
            // The download screen receives the photo path and answers through onActivityResult
            // with CHANGE_FRAME.
            if (Utils.isInternetAvailable(this)) {
                Intent i = new Intent(PIPActivity.this, CategoryPIPImagesActivity.class);
                i.putExtra(Utils.PIP_IMAGE_PATH, mImageFromGalleryOrCamera);
                startActivityForResult(i, CHANGE_FRAME);
                Utils.trackEvent("PIPActivity", "PIP_Download");
            } else {
                Toast.makeText(this, "No internet connection found", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * @param maskImage    mask image
     * @param frameImage   frame image
     * @param blur         if true, the background image is blurred again
     */
    public void makeMaskImage(int maskImage, int frameImage, boolean blur) {
        // The ids start at 0, so the first call with real resource ids always runs.
        if (selectedMaskImage == maskImage && selectedFrameImage == frameImage) return;

        try {
            selectedMaskImage = maskImage;
            selectedFrameImage = frameImage;
            // The frame is displayed asynchronously, while the mask is loaded synchronously
            // because its pixels are needed right away.
            imageLoader.displayImage("drawable://" + frameImage, ivFrame, imageSize);

            Bitmap alpha = imageLoader.loadImageSync("drawable://" + maskImage, imageSize);
            if (result != null && result.isRecycled()) {
                result.recycle();
            }
            result = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
            if (!mImageFromGalleryOrCamera.equals("")) {
                Canvas mCanvas = new Canvas(result);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT clears the destination wherever the mask is opaque, so the blurred photo
                // stays only where the mask is transparent.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // The photo is decoded once and kept, so later frame changes skip the decode.
                if (bitmapFromGalleryOrCamera == null)
                    bitmapFromGalleryOrCamera = imageLoader.loadImageSync("file://" + mImageFromGalleryOrCamera, imageSize);
                // With blur false, the blurBitmap left by an earlier call is reused.
                if (blur) {
                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        blurBitmap.recycle();
                    }
                    // Stack blur with radius 25 produces a new bitmap; the old one was recycled
                    // just above.
                    blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);
                }
                mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                // The blur must be drawn first and the mask second, because the mask erases from
                // what is already on the canvas.
                mCanvas.drawBitmap(alpha, 0, 0, mPaint);
                mPaint.setXfermode(null);
                ivBlur.setImageBitmap(result);
                ivBlur.invalidate();
                ivBlur.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            // The mask can be recycled once drawn, because result holds its own pixels.
            alpha.recycle();
        } catch (Exception e) {
            // On failure the stack trace is printed and ivBlur keeps its previous image.
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, captures the layout on a background thread, then reports the saved
     * path or an error in a toast.
     */
    class CaptureImage extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Stays null when captureImage fails, which onPostExecute uses to choose the error toast.
         */
        File file = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PIPActivity.this, "Please wait...", "Saving Image...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            file = captureImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (file != null) {
                Toast.makeText(PIPActivity.this, "Image Saved at " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(PIPActivity.this, "An error occured while saving an Image, please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Captures the layout like CaptureImage, then offers the JPEG through a share chooser.
     */
    class ShareImage extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        File file = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PIPActivity.this, "Please wait...", "Create Image for share...");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            file = captureImage();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            if (file != null) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri u = FileProvider.getUriForFile(PIPActivity.this,
                        "com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.easyphotopicker.fileprovider", file);
                // Read permission is granted so the receiving app can open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, u);
                startActivity(Intent.createChooser(intent, "Share image using"));
            } else {
                Toast.makeText(PIPActivity.this, "An error occured while sharing, please try again", Toast.LENGTH_SHORT).show();
            }
            // The interstitial is shown after the chooser whether or not a file was produced.
            if (mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Draws the capture layout at its current size into a bitmap and writes it as a JPEG. It is
     * called from both AsyncTasks and returns null on any exception.
     */
    private File captureImage() {
        File file = null;
        try {
            Calendar cal = Calendar.getInstance();
            RelativeLayout rlCaptureView = findViewById(R.id.rlCaptureView);
            // RGB_565 has no alpha channel, so transparent areas of the layout come out opaque in
            // the JPEG.
            Bitmap returnedBitmap = Bitmap.createBitmap(rlCaptureView.getWidth(), rlCaptureView.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(returnedBitmap);
            rlCaptureView.draw(canvas);

            File sdCardDirectory = Environment.getExternalStorageDirectory();
            // The folder is named after the app and sits at the root of external storage; mkdirs
            // does nothing if it already exists.
            File folder = new File(sdCardDirectory.getAbsolutePath() + "/" + getString(R.string.app_name) + "/");
            folder.mkdirs();
            // The timestamp gives each save its own name, e.g. "pip_" plus the current
            // milliseconds plus ".jpg".
            String fileName = "pip_" + cal.getTimeInMillis() + ".jpg";
            File imageFile = new File(folder, fileName);
            OutputStream fos = new FileOutputStream(imageFile);
            returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // Scanning the file makes it visible to gallery apps without waiting for a media
            // rescan.
            MediaScannerConnection.scanFile(this,
                    new String[]{imageFile.getPath()},
                    null, null);
            file = imageFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    protected void onDestroy() {
        // Views are cleared before the bitmaps are recycled so they never draw a recycled bitmap.
        ivBlur.setImageBitmap(null);
        ivFrame.setImageBitmap(null);
        ivMove.setImageBitmap(null);
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        if (result != null && !result.isRecycled()) {
            result.recycle();
        }
        if (bitmapFromGalleryOrCamera != null && !bitmapFromGalleryOrCamera.isRecycled()) {
            bitmapFromGalleryOrCamera.recycle();
            // Nulling the field keeps a later null check from treating the recycled bitmap as
            // usable.
            bitmapFromGalleryOrCamera = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * With 3 stored frames, position 1 applies the stored URLs, while position 4 uses bundled
     * index 1 with blur false, reusing the existing blurred photo.
     */
    @Override
    public void onHorizontalListItemClick(View view, int position) {
        if (visitedImagesListSize > position) {
            makeMaskImage(pipSubCategoriesList.get(position).getOrigURL(), pipSubCategoriesList.get(position).getThumbURL());
        }else{
            makeMaskImage(Utils.maskImageResource[position-visitedImagesListSize], Utils.originalImageResource[position-visitedImagesListSize], false);
        }


    }

    /**
     * Decoded background photo shared by the three makeMaskImage overloads; the int and string
     * overloads load it once, and the boolean overload replaces it.
     */
    Bitmap bitmapFromGalleryOrCamera;
    private InterstitialAd mInterstitialAd = null;


    /**
     * Only RESULT_OK is handled, so a cancelled picker or download screen changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case CHANGE_FRAME:
                    setUpHorizontalPIPImages();
                    // The list is rebuilt first so a newly downloaded frame appears before it is
                    // applied.
                    makeMaskImage(data.getStringExtra("original_url"), data.getStringExtra("thumb_url"));
                    break;
                case ACTION_REQUEST_FEATHER:
                    // For a background pick the boolean overload gets false, because the returned
                    // URI already carries its own scheme.
                    if (TASK == BACKGOUND_TASK) {
                        mImageEditBGPath = data.getData();
                        makeMaskImage(false);
                        makeMaskImage(false);
                    } else {
                        mImageEditFGPath = data.getData();
                        if (isItFromGallery) {
                            ivMove.setImageBitmap(imageLoader.loadImageSync(String.valueOf(mImageEditFGPath), imageSize));

                        } else {
                            ivMove.setImageBitmap(imageLoader.loadImageSync("file://" + mImageEditFGPath, imageSize));
                        }
                    }
                    break;
                case ACTION_REQUEST_GALLERY:
                    if (TASK == BACKGOUND_TASK) {
                        mImageEditBGPath = data.getData();
                        makeMaskImage(false);
                        makeMaskImage(false);
                    } else {
                        mImageEditFGPath = data.getData();
                        if (isItFromGallery) {
                            ivMove.setImageBitmap(imageLoader.loadImageSync(String.valueOf(mImageEditFGPath), imageSize));
                        } else {
                            ivMove.setImageBitmap(imageLoader.loadImageSync("file://" + mImageEditFGPath, imageSize));
                        }
                    }
                    // After a gallery pick, the interstitial is shown if one has loaded.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    break;
                // Request code 101 applies the returned URLs like CHANGE_FRAME but does not
                // refresh the list.
                case 101:
                    makeMaskImage(data.getStringExtra("original_url"), data.getStringExtra("thumb_url"));
                    break;
            }
        }
    }


    /**
     * Callers pass the original URL first and the thumbnail URL second, so the original becomes
     * the frame and the thumbnail the mask. Both are read from the image loader's disk cache.
     */
    public void makeMaskImage(String frameImage, String maskImage) {

        try {
            imageLoader.displayImage("file://" + imageLoader.getDiskCache().get(frameImage).getAbsolutePath(), ivFrame, imageSize);
            // The bundled frame is no longer shown, so tapping it again must apply it.
            selectedMaskImage = 0;
            // Clearing the bundled ids means the int overload's early return cannot skip a bundled
            // frame after this one.
            selectedFrameImage = 0;

            Bitmap alpha = imageLoader.loadImageSync("file://" + imageLoader.getDiskCache().get(maskImage).getAbsolutePath(), imageSize);
            if (result != null && result.isRecycled()) {
                result.recycle();
            }
            result = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.ARGB_8888);
            if (!mImageFromGalleryOrCamera.equals("")) {

                Canvas mCanvas = new Canvas(result);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (bitmapFromGalleryOrCamera == null)
                    bitmapFromGalleryOrCamera = imageLoader.loadImageSync("file://" + mImageFromGalleryOrCamera, imageSize);

                // Unlike the int overload, this one always blurs the photo again.
                blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);
                mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                mCanvas.drawBitmap(alpha, 0, 0, mPaint);
                mPaint.setXfermode(null);
                ivBlur.setImageBitmap(result);
                // CENTER_INSIDE is used here, while the other overloads stretch with FIT_XY.
                ivBlur.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ivBlur.invalidate();
                if (alpha != null && !alpha.isRecycled()) {
                    alpha.recycle();
                }
            }
        } catch (Exception e) {
            // Any failure loading or compositing the downloaded pair is shown as a toast and
            // leaves the previous image.
            Toast.makeText(PIPActivity.this, "Problem with this PIP Image", Toast.LENGTH_SHORT).show();
        }
    }

    public void makeMaskImage(final boolean fileUri) {

        try {
            imageLoader.displayImage("drawable://" + selectedFrameImage, ivFrame, imageSize);
            Bitmap alpha = imageLoader.loadImageSync("drawable://" + selectedMaskImage, imageSize);

            if (result != null && result.isRecycled()) {
                result.recycle();
            }

            result = Bitmap.createBitmap(alpha.getWidth(), alpha.getHeight(), Bitmap.Config.RGB_565);

            if (!mImageEditBGPath.equals("")) {

                Canvas mCanvas = new Canvas(result);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                // The previous photo is recycled before a new one replaces it in the shared field.
                if (bitmapFromGalleryOrCamera != null && !bitmapFromGalleryOrCamera.isRecycled()) {
                    bitmapFromGalleryOrCamera.recycle();
                }

                if (fileUri)
                    bitmapFromGalleryOrCamera = imageLoader.loadImageSync("file://" + mImageEditBGPath, imageSize);
                else
                    bitmapFromGalleryOrCamera = imageLoader.loadImageSync(String.valueOf(mImageEditBGPath), imageSize);

                // The composite is redrawn only if an earlier call has already created blurBitmap.
                if (blurBitmap != null) {
                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        blurBitmap.recycle();
                    }

                    blurBitmap = NativeStackBlur.process(bitmapFromGalleryOrCamera, 25);

                    mCanvas.drawBitmap(blurBitmap, 0, 0, null);
                    mCanvas.drawBitmap(alpha, 0, 0, mPaint);
                    mPaint.setXfermode(null);
                    ivBlur.setImageBitmap(result);
                    ivBlur.invalidate();
                    ivBlur.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
            alpha.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This snippet displays an image chooser. Returns result to onActivityResult()
    private void openGallery() {
        // Marks the pick as a content URI before launching the chooser; the result returns with
        // ACTION_REQUEST_GALLERY.
        isItFromGallery = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), ACTION_REQUEST_GALLERY);
    }

    /**
     * Checks external storage and reserves an output path in the temp folder, then opens the
     * picker with ACTION_REQUEST_FEATHER; it shows an alert if no file name can be made.
     */
    private void startFeather() {
        isItFromGallery = false;
        if (!isExternalStorageAvailable()) {
            // showDialog receives the id EXTERNAL_STORAGE_UNAVAILABLE and returns before any file
            // is reserved.
            showDialog(EXTERNAL_STORAGE_UNAVAILABLE);
            return;
        }
        File newFile = getNextFileName();
        if (newFile != null) {
            mOutputFilePath = newFile.getAbsolutePath();
            isItFromGallery = true;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), ACTION_REQUEST_FEATHER);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage("Failed to create a new File")
                    .show();
        }
    }

    /**
     * Checks if the external storage is available for read and write
     */
    private boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts, so read-only or removed storage returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a timestamped JPEG file in the temp folder, or null when the folder is unset or
     * missing.
     */
    private File getNextFileName() {
        if (mGalleryFolder != null) {
            if (mGalleryFolder.exists()) {
                return new File(mGalleryFolder, getResources().getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg");
            }
        }
        return null;
    }

    /**
     * Makes Pictures/<app name>/temp on external storage. It falls back to the storage root when
     * no public directory is returned or mkdirs fails.
     */
    private File createAppFolders() {

        File rootPath = null;

        // Before FROYO the public Pictures directory call is unavailable, so the storage root is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            rootPath = Environment.getExternalStorageDirectory();
        } else {
            rootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        if (rootPath == null) {
            return Environment.getExternalStorageDirectory();
        }

        File folder = new File(rootPath, getResources().getString(R.string.app_name) + File.separator + "temp");

        // An existing folder is returned as is; otherwise mkdirs must succeed for it to be used.
        if (folder.exists())
            return folder;

        if (folder.mkdirs())
            return folder;

        return Environment.getExternalStorageDirectory();
    }
}
