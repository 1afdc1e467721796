/*
 * Holds only PositionAndScale, a mutable value: set() overwrites all six fields together and the
 * getters return them as stored, so one instance can be reused for each gesture step.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.controller;

public class MultiTouchController {

    /** Where a gesture puts an object: offset from the centre, scales and angle in radians. */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;

        /**
         * No checks: the angle is kept as given, not wrapped into a range.
         */
        public void set(float xOff, float yOff, float scale, float scaleX, float scaleY, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.scale = scale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
