/*
 * Sets up, once per process and before any screen runs, the two stores the screens share: Paper,
 * which must be initialised before any Paper.book() call, and the image loader, whose default
 * options keep every loaded image both in memory and on disk.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.paperdb.Paper;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        // Downloaded frames are read back from the disk cache by their URLs.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());
    }
}
