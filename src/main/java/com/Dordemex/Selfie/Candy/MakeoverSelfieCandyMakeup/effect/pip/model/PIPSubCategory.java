package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.effect.pip.model;

/**
 * A downloaded frame: the frame image and its mask, both kept in the image loader's disk cache
 * under these URLs.
 */
public class PIPSubCategory {
    private String origURL;
    private String thumbURL;

    public PIPSubCategory(String origURL, String thumbURL) {
        this.origURL = origURL;
        this.thumbURL = thumbURL;
    }

    public String getOrigURL() {
        return origURL;
    }

    public String getThumbURL() {
        return thumbURL;
    }
}
