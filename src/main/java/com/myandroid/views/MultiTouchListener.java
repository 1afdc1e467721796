package com.myandroid.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * One finger drags the view; two fingers scale it by the change of their distance and rotate it
 * by the change of their angle.
 */
public class MultiTouchListener implements View.OnTouchListener {

    // Pointer count the start values were taken with; -1 takes them again on the next move.
    private int startPointers = -1;
    private float startX, startY, startSpacing, startAngle;
    private float startTranslationX, startTranslationY, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int count = Math.min(event.getPointerCount(), 2);
        float[] points = new float[count * 2];
        for (int i = 0; i < count; i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        // Into the parent's coordinates, so the view's own move, scale and turn do not count.
        view.getMatrix().mapPoints(points);
        float x = points[0], y = points[1];
        float spacing = 0, angle = 0;
        if (count == 2) {
            spacing = (float) Math.hypot(points[2] - x, points[3] - y);
            angle = (float) Math.toDegrees(Math.atan2(points[3] - y, points[2] - x));
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            startPointers = -1;
        } else if (action != MotionEvent.ACTION_MOVE || startPointers != count) {
            startPointers = count;
            startX = x;
            startY = y;
            startSpacing = spacing;
            startAngle = angle;
            startTranslationX = view.getTranslationX();
            startTranslationY = view.getTranslationY();
            startScale = view.getScaleX();
            startRotation = view.getRotation();
        } else if (count == 1) {
            view.setTranslationX(startTranslationX + x - startX);
            view.setTranslationY(startTranslationY + y - startY);
        } else if (startSpacing > 0) {
            view.setScaleX(startScale * spacing / startSpacing);
            view.setScaleY(startScale * spacing / startSpacing);
            view.setRotation(startRotation + angle - startAngle);
        }
        return true;
    }
}
