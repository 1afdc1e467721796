package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.support;

/**
 * Holds the camera in use: id 1 is the front camera, any other the back one.
 */
public class CfManager {

    private static CfManager instance;
    private int cameraId;

    public static synchronized CfManager getInstantce() {
        if (instance == null)
            instance = new CfManager();
        return instance;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }
}
