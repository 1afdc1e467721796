/*
 * Keeps the placement of one image layer on a display: the position, scale and rotation, plus the
 * fraction of the display the image covers. updateWH stores the display size and then calls
 * computeRatio before initPos. computeRatio may rewrite imageWidth/imageHeight for the fit and
 * fill modes, and setPos sizes the layer's bounds from those values. Gestures reach setPos through
 * the PositionAndScale overload, which accepts a placement only while part of the layer stays near
 * the screen. updateMVMatrix turns the stored pixel placement into a 4x4 GL matrix; load, draw and
 * unload are left to subclasses.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.overlay;

import android.opengl.Matrix;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.controller.MultiTouchController;

public abstract class Overlay {
    public static final int IMAGE_FROM_FILE = 0;
    public static final int IMAGE_FROM_ASSET = 1;
    public static final int IMAGE_FROM_CAMERA = 2;
    public static final int IMAGE_FROM_OTHERS = 9;

    protected static final String TAG = "Overlay";
    protected static final float MIN_OVERLAY_SIZE = 80f;
    protected static final float SCREEN_MARGIN = 80f;

    //TRANSLATE, ROTATE, SCALE MATRIX
    protected float[] mTRSMatrix = new float[16];
    protected float[] mTempMatrix = new float[16];
    protected float[] mRotationMatrix = new float[16];
    protected String imagePath;
    protected int imgSrc;
    protected int drawMode;

    //VIEW RATIO WITH SCREEN
    protected float widthRatio;
    protected float heightRatio;

    //Overlay SIZE
    protected float imageWidth;
    protected float imageHeight;

    public static final int DRAW_MODE_FIT = 0;
    public static final int DRAW_MODE_FULL = 1;
    public static final int DRAW_MODE_ORIGINAL = 2;

    /**
     * True until the first initPos, which then centres the layer and resets its scale and angle.
     */
    protected boolean firstLoad;
    /** used for POSITION - for STICKER */
    protected float minX;
    protected float maxX;
    protected float minY;
    protected float maxY;

    /** used for SCALE */
    protected float scaleX;
    protected float scaleY;

    /** used for ROTATION */
    protected float angle;

    /** used for SOURCE */
    protected float displayWidth;
    protected float displayHeight;
    // centerX = 0, centerY = 0 -> Matrix.translate = 0
    protected float centerX;
    protected float centerY;

    // texture crop: start offset and fraction of the texture
    protected float sX;
    protected float sY;
    protected float fW;
    protected float fH;

    protected boolean enableTranslate;
    protected boolean enableRotate;
    protected boolean enableScale;

    public float getImageWidth() {
        return imageWidth;
    }

    public float getImageHeight() {
        return imageHeight;
    }

    public float getDisplayWidth() {
        return displayWidth;
    }

    public float getDisplayHeight() {
        return displayHeight;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }

    public float getSX() {
        return sX;
    }
    public void setSX(float sX) {
        this.sX = sX;
    }

    public float getSY() {
        return sY;
    }
    public void setSY(float sY) {
        this.sY = sY;
    }

    public float getFW() {
        return fW;
    }
    public void setFW(float fW) {
        this.fW = fW;
    }

    public float getFH() {
        return fH;
    }
    public void setFH(float fH) {
        this.fH = fH;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public float getMinX() {
        return minX;
    }
    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }
    public float getMaxY() {
        return maxY;
    }

    public float getScaleX() {
        return scaleX;
    }
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getCenterX() {
        return centerX;
    }
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getAngle() {
        return angle;
    }
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public boolean isEnableTranslate() {
        return enableTranslate;
    }
    public boolean isEnableRotate() {
        return enableRotate;
    }
    public boolean isEnableScale() {
        return enableScale;
    }
    public void setEnableTranslate(boolean enable) {
        this.enableTranslate = enable;
    }
    public void setEnableRotate(boolean enable) {
        this.enableRotate = enable;
    }
    public void setEnableScale(boolean enable) {
        this.enableScale = enable;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setDisplayWidth(float displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(float displayHeight) {
        this.displayHeight = displayHeight;
    }

    /**
     * Defaults to the full texture, unit ratios and unit scale. firstLoad starts true, so the
     * first initPos centres the layer.
     */
    public Overlay(String imagePath, int imageFrom, int width, int height, int drawMode) {
        this.displayWidth = width;
        this.displayHeight = height;
        this.imagePath = imagePath;
        this.imgSrc = imageFrom;
        this.drawMode = drawMode;

        enableTranslate = true;
        enableRotate = true;
        enableScale = true;

        sY  = 0.0f;
        sX = 0.0f;
        fH = 1.0f;
        fW = 1.0f;
        heightRatio = 1.0f;
        widthRatio = 1.0f;
        scaleY = 1.0f;
        scaleX = 1.0f;

        firstLoad = true;
    }

    /**
     * Inclusive test against the unrotated box only, so corners of a rotated layer can miss or
     * falsely hit.
     */
    public boolean containsPoint(float x, float y) {
        return x >= minX && x <=maxX && y >= minY && y <= maxY;
    }

    public abstract void load();
    public abstract void draw();
    public abstract void unload();

    protected void updateMVMatrix() {
        //calculate Translate and Scale Matrix
        Matrix.setIdentityM(mTRSMatrix, 0);
        if(enableTranslate) {
            Matrix.translateM(mTRSMatrix, 0, centerX * 2.0f / displayWidth, centerY * -2.0f / displayHeight, 0);
        }

        if(enableRotate) {
            // Rotating about -z makes a positive angle turn clockwise on screen.
            Matrix.setRotateM(mRotationMatrix, 0, (float) (angle * 180.0f / Math.PI), 0, 0, -1.0f);
            // multiplyMM gives undefined results when the result array overlaps an input, so it
            // multiplies from a copy.
            mTempMatrix = mTRSMatrix.clone();
            Matrix.multiplyMM(mTRSMatrix, 0, mTempMatrix, 0, mRotationMatrix, 0);
        }

        if(enableScale) {
            // Scale
            Matrix.scaleM(mTRSMatrix, 0, scaleX * widthRatio, scaleY * heightRatio, 1.0f);
        }
    }

    /**
     * On later calls it re-submits the current centre and scale, so the bounds follow a new
     * display or image size. If setPos rejects them, the earlier values stay.
     */
    protected void initPos() {
        float cx = 0;
        float cy = 0;
        float sx = 1;
        float sy = 1;
        if(firstLoad) {
            firstLoad = false;
            angle = 0;
        } else {
            cx = centerX;
            cy = centerY;
            sx = scaleX;
            sy = scaleY;
        }
        setPos(cx, cy, sx, sy, angle, 0);
    }

    /**
     * Coordinates are pixels relative to the display centre. A placement is rejected, and false
     * returned, when the layer's box lies wholly past any edge's 80px margin. Example: a 1080-wide
     * display with a 400-wide image at scale 1 has a half-width of 200, so cx above 540-80+200 =
     * 660 is refused. The change argument picks what is stored: 1 stores the centre only, 2 the
     * scale only, anything else both. The bounds are always sized from the sx and sy passed in.
     */
    protected boolean setPos(float cx, float cy, float sx, float sy, float angle, int change) {
        boolean status = false;

        float scaleW = imageWidth/2.0f*sx;
        float scaleH = imageHeight/2.0f*sy;

        float top = cy - scaleH;
        float bottom = cy + scaleH;

        boolean inH = true;
        boolean inV = true;

        if(cx - scaleW > displayWidth/2.0f - SCREEN_MARGIN //RIGHT
                || cx + scaleW < SCREEN_MARGIN - displayWidth/2.0f) {   //LEFT
            inH = false;
        }

        if(top > displayHeight/2.0f - SCREEN_MARGIN //TOP
                || bottom < SCREEN_MARGIN - displayHeight/2.0f) {   //BOTTOM
            inV = false;
        }

        if(inH && inV) {
            if(change == 1) {
                // just update cx, cy
                this.centerX = cx;
                this.centerY = cy;
            } else if(change == 2) {
                // ignore cx, cy - just update sx, sy
                this.scaleX = sx;
                this.scaleY = sy;
            } else {
                // update all
                this.centerX = cx;
                this.centerY = cy;
                this.scaleX = sx;
                this.scaleY = sy;
            }
            this.minX = this.centerX - scaleW;
            this.minY = this.centerY - scaleH;
            this.maxX = this.centerX + scaleW;
            this.maxY = this.centerY + scaleH;
            // snap angles close to a multiple of PI to that multiple
            double snapped = Math.rint(angle / Math.PI) * Math.PI;
            if (Math.abs(angle - snapped) <= 0.05) {
                this.angle = (float) snapped;
            } else {
                this.angle = angle;
            }
            status = true;
        }

        return status;
    }

    /**
     * If bit 2 of scaleType is set, x and y take separate scales from the controller. Otherwise
     * both take its uniform scale.
     */
    public boolean setPos(MultiTouchController.PositionAndScale ps, int scaleType, int change) {
        float cx = ps.getXOff();
        float cy = ps.getYOff();
        float scaleX;
        float scaleY;
        if((scaleType & 2) != 0){
            scaleX = ps.getScaleX();
        } else {
            scaleX = ps.getScale();
        }
        if((scaleType & 2) != 0){
            scaleY = ps.getScaleY();
        } else {
            scaleY = ps.getScale();
        }
        float angle = ps.getAngle();

        return setPos(cx, cy, scaleX, scaleY, angle, change);
    }

    protected void computeRatio() {
        // A zero image size would divide by zero below, so the ratios fall back to 1.
        if(imageWidth == 0.0f || imageHeight == 0.0f) {
            widthRatio = heightRatio = 1.0f;
            return;
        }
        switch (drawMode) {
            case DRAW_MODE_FIT:
                computeFitRatio();
                break;
            case DRAW_MODE_FULL:
                computeFillRatio();
                break;
            // DRAW_MODE_ORIGINAL and any unknown mode both use the image's own pixel size.
            default:
                computeOriginalRatio();
                break;
        }
    }
    /**
     * Scales the image, keeping its aspect, until it covers both display dimensions; one side may
     * overflow. Example: a 1000x1000 image on 1080x1920 has 1920/1080 ≥ 1, so it becomes
     * 1920x1920, giving widthRatio ≈ 1.78 and heightRatio 1.
     */
    private void computeFillRatio() {
        float fit_w;
        float fit_h;
        if(displayHeight >= displayWidth) {
            if (displayHeight / displayWidth >= imageHeight / imageWidth) {
                // cover the screen vertically
                fit_w = (imageWidth * displayHeight / imageHeight);
                fit_h = displayHeight;
            } else {
                // cover the screen horizontally
                fit_w = displayWidth;
                fit_h = (imageHeight * displayWidth / imageWidth);
            }
        } else {
            if (displayWidth / displayHeight >= imageWidth / imageHeight) {
                fit_w = displayWidth;
                fit_h = (imageHeight * displayWidth / imageWidth);
            } else {
                fit_w = (imageWidth * displayHeight / imageHeight);
                fit_h = displayHeight;
            }
        }
        widthRatio = fit_w/displayWidth;
        heightRatio =  fit_h/displayHeight;
        // Update source
        imageWidth = fit_w;
        imageHeight = fit_h;
    }

    /**
     * Scales the image, keeping its aspect, until it fits inside the display. Example: a 1000x1000
     * image on 1080x1920 becomes 1080x1080, giving widthRatio 1 and heightRatio 0.5625. The
     * landscape branch is the mirror case.
     */
    private void computeFitRatio() {
        float fit_w;
        float fit_h;
        if(displayHeight >= displayWidth) {
            if (displayHeight / displayWidth >= imageHeight / imageWidth) {
                // width fits the screen
                fit_w = displayWidth;
                fit_h = (imageHeight * displayWidth / imageWidth);
            } else {
                // height fits the screen
                fit_w = (imageWidth * displayHeight / imageHeight);
                fit_h = displayHeight;
            }
        } else {
            if (displayWidth / displayHeight >= imageWidth / imageHeight) {
                fit_w = (imageWidth * displayHeight / imageHeight);
                fit_h = displayHeight;
            } else {
                fit_w = displayWidth;
                fit_h = (imageHeight * displayWidth / imageWidth);
            }
        }
        widthRatio =  fit_w/displayWidth;
        heightRatio = fit_h/displayHeight;
        // Update source
        imageWidth = fit_w;
        imageHeight = fit_h;
    }

    /**
     * Leaves imageWidth/imageHeight unchanged. Example: a 540-wide image on a 1080-wide display
     * gives widthRatio 0.5.
     */
    protected void computeOriginalRatio() {
        widthRatio = imageWidth/displayWidth;
        heightRatio = imageHeight/displayHeight;
    }

    public void updateWH(int width, int height) {
        // Non-positive sizes are ignored and leave all state unchanged.
        if(width > 0 && height > 0) {
            displayWidth = width;
            displayHeight = height;
            computeRatio();
            initPos();
        }
    }
}
