/*
 * On creation one background task fetches the catalogue, a JSON array at the pip_frames_url
 * string, and fills the grid; a tap starts a second task for the tapped entry. Both tasks touch
 * the shared fields only in onPostExecute, on the main thread. The first task replaces frames
 * before it sets the adapter, so taps can only index a loaded list. A failure in either task comes
 * back as null, which shows a toast and leaves the screen open.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.R;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model.PIPSubCategory;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Lists the frames of the frame server; a tap downloads the frame and its mask into the image
 * loader's disk cache, saves it among the used frames and returns both URLs.
 */
public class CategoryPIPImagesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Shared with the download task, so downloads land in the disk cache the grid reads.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Empty until the catalogue loads, then replaced whole; grid positions index it directly.
     */
    ArrayList<PIPSubCategory> frames = new ArrayList<>();
    GridView gvFrames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_pip_images);
        gvFrames = findViewById(R.id.gvFrames);
        gvFrames.setOnItemClickListener(this);
        // Network work cannot run on the main thread on Android, so the fetch goes to a background
        // task.
        new LoadFrames().execute(getString(R.string.pip_frames_url));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new DownloadFrame().execute(frames.get(position));
    }

    class LoadFrames extends AsyncTask<String, Void, ArrayList<PIPSubCategory>> {

        @Override
        protected ArrayList<PIPSubCategory> doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                // The \A delimiter makes next() return the whole body as one token; an empty body
                // throws NoSuchElementException, which is caught below as a failure.
                JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                ArrayList<PIPSubCategory> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject frame = array.getJSONObject(i);
                    // getString throws when either key is missing, so one bad entry fails the
                    // whole catalogue; the thumb_url image is stored as the second URL.
                    list.add(new PIPSubCategory(frame.getString("original_url"), frame.getString("thumb_url")));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<PIPSubCategory> list) {
            if (list == null) {
                Toast.makeText(CategoryPIPImagesActivity.this, "Could not load the frames", Toast.LENGTH_SHORT).show();
                return;
            }
            frames = list;
            gvFrames.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return frames.size();
                }

                @Override
                public Object getItem(int position) {
                    return frames.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Recycled cells are reused; the item layout's root must be an ImageView,
                    // since it is cast below.
                    if (convertView == null)
                        convertView = getLayoutInflater().inflate(R.layout.item_pip_frame, parent, false);
                    // The grid shows the original_url image, not the thumb_url one.
                    imageLoader.displayImage(frames.get(position).getOrigURL(), (ImageView) convertView);
                    return convertView;
                }
            });
        }
    }

    class DownloadFrame extends AsyncTask<PIPSubCategory, Void, PIPSubCategory> {

        @Override
        protected PIPSubCategory doInBackground(PIPSubCategory... frame) {
            // loadImageSync keeps both images in the disk cache, where PIPActivity reads them.
            if (imageLoader.loadImageSync(frame[0].getOrigURL()) == null
                    || imageLoader.loadImageSync(frame[0].getThumbURL()) == null)
                return null;
            // Reached only when both loads returned a bitmap, so nothing is saved for a
            // half-downloaded frame.
            return frame[0];
        }

        @Override
        protected void onPostExecute(PIPSubCategory frame) {
            if (frame == null) {
                Toast.makeText(CategoryPIPImagesActivity.this, "Could not download this frame", Toast.LENGTH_SHORT).show();
                return;
            }
            // The empty default covers the first download; inserting at 0 keeps the newest frame
            // first, and a frame downloaded again is added again.
            ArrayList<PIPSubCategory> used = Paper.book().read(Utils.MyPaper.USED_PIP_IMAGES, new ArrayList<PIPSubCategory>());
            used.add(0, frame);
            Paper.book().write(Utils.MyPaper.USED_PIP_IMAGES, used);
            // Same two keys as the catalogue JSON, for the caller to read.
            Intent data = new Intent();
            data.putExtra("original_url", frame.getOrigURL());
            data.putExtra("thumb_url", frame.getThumbURL());
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
