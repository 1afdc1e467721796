/*
 * Robolectric tests for ShapeOverlay: a helper builds a 200 x 200 overlay on a 1080 x 1920
 * display, and each test sets that overlay's position or mode and checks the sizes, ratios,
 * position limits, angle snapping, hit testing, fragment shader and GL program it then reports.
 * The camera test changes the shared CfManager singleton, so its camera id stays set for any test
 * run after it.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.controller.MultiTouchController;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.support.CfManager;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.util.OpenGLESConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeOverlayTest {

    /** A 200 x 200 overlay on a 1080 x 1920 display, in the given draw mode, placed at the centre. */
    static ShapeOverlay overlay(int drawMode) {
        ShapeOverlay overlay = new ShapeOverlay(Overlay.IMAGE_FROM_FILE, 1080, 0);
        overlay.drawMode = drawMode;
        overlay.setImageWidth(200);
        overlay.setImageHeight(200);
        // The image size is set before updateWH, which derives the display-relative ratios from
        // it.
        overlay.updateWH(1080, 1920);
        return overlay;
    }

    @Test
    public void updateWHComputesTheRatios() {
        // FIT scales the square to the display width: 1080 wide, width ratio 1, height ratio 1080
        // / 1920 = 0.5625; FULL scales to the height, 1920 / 1080 = 1.7778 by 1; ORIGINAL keeps
        // 200 px.
        ShapeOverlay fit = overlay(Overlay.DRAW_MODE_FIT);
        assertEquals(1080, fit.getImageWidth(), 0.01);
        assertEquals(1, fit.getWidthRatio(), 0.001);
        assertEquals(0.5625, fit.getHeightRatio(), 0.001);
        ShapeOverlay full = overlay(Overlay.DRAW_MODE_FULL);
        assertEquals(1920, full.getImageWidth(), 0.01);
        assertEquals(1.7778, full.getWidthRatio(), 0.001);
        assertEquals(1, full.getHeightRatio(), 0.001);
        ShapeOverlay original = overlay(Overlay.DRAW_MODE_ORIGINAL);
        assertEquals(200, original.getImageWidth(), 0.01);
        assertEquals(200 / 1080f, original.getWidthRatio(), 0.001);
        assertEquals(200 / 1920f, original.getHeightRatio(), 0.001);
        // An image width of 0 falls back to ratios of 1 rather than dividing down to zero.
        original.setImageWidth(0);
        original.updateWH(500, 500);
        assertEquals(1, original.getWidthRatio(), 0.001);
        assertEquals(1, original.getHeightRatio(), 0.001);
        // A zero or negative display size is ignored, so the earlier 500 x 500 stays.
        original.updateWH(0, 100);
        original.updateWH(100, -1);
        assertEquals(500, original.getDisplayWidth(), 0.01);
        assertEquals(500, original.getDisplayHeight(), 0.01);
    }

    @Test
    public void setPosKeepsTheOverlayOnScreen() {
        ShapeOverlay overlay = overlay(Overlay.DRAW_MODE_ORIGINAL);
        // The display half-width is 540 and the overlay half-width 100, so a centre at 560 leaves
        // 540 + 100 - 560 = 80 px inside; vertically 960 + 100 - 980 gives the same 80 px limit.
        assertTrue(overlay.setPos(560, 0, 1, 1, 0, 0));             // 80 px still in on the right
        assertFalse(overlay.setPos(561, 0, 1, 1, 0, 0));
        assertFalse(overlay.setPos(-561, 0, 1, 1, 0, 0));
        assertFalse(overlay.setPos(0, 981, 1, 1, 0, 0));
        assertFalse(overlay.setPos(0, -981, 1, 1, 0, 0));
        assertTrue(overlay.setPos(0, -980, 1, 1, 0, 0));
        assertEquals(-980, overlay.getCenterY(), 0.01);
        // At scale 3 the half-width is 300, so 540 + 300 - 900 = -60 px; the whole update is
        // refused.
        assertFalse(overlay.setPos(900, 0, 3, 3, 0, 0));            // rejected: nothing changes
        assertEquals(0, overlay.getCenterX(), 0.01);
        assertEquals(1, overlay.getScaleX(), 0.01);
    }

    @Test
    public void setPosChangeModesAndAngleSnapping() {
        ShapeOverlay overlay = overlay(Overlay.DRAW_MODE_ORIGINAL);
        // Mode 1 takes the centre and angle but leaves the scale at 1.
        overlay.setPos(100, 50, 2, 3, 0.5f, 1);
        assertEquals(100, overlay.getCenterX(), 0.01);
        assertEquals(50, overlay.getCenterY(), 0.01);
        assertEquals(1, overlay.getScaleX(), 0.01);
        assertEquals(0.5, overlay.getAngle(), 0.001);
        // Mode 2 takes both scales but keeps the centre, and an angle of 0.04 snaps to 0.
        overlay.setPos(0, 0, 2, 3, 0.04f, 2);
        assertEquals(100, overlay.getCenterX(), 0.01);
        assertEquals(2, overlay.getScaleX(), 0.01);
        assertEquals(3, overlay.getScaleY(), 0.01);
        assertEquals(0, overlay.getAngle(), 0.001);
        // Mode 0 takes centre and scale; angles within 0.03 of π snap to π from either side.
        overlay.setPos(-10, -20, 1.5f, 1.5f, (float) Math.PI + 0.03f, 0);
        assertEquals(-10, overlay.getCenterX(), 0.01);
        assertEquals(-20, overlay.getCenterY(), 0.01);
        assertEquals(1.5, overlay.getScaleY(), 0.01);
        assertEquals(Math.PI, overlay.getAngle(), 0.001);           // half a turn stays half a turn
        overlay.setPos(-10, -20, 1.5f, 1.5f, (float) Math.PI - 0.03f, 0);
        assertEquals(Math.PI, overlay.getAngle(), 0.001);
    }

    @Test
    public void setPosFromAGesture() {
        ShapeOverlay overlay = overlay(Overlay.DRAW_MODE_ORIGINAL);
        MultiTouchController.PositionAndScale ps = new MultiTouchController.PositionAndScale();
        // The arguments are centre 30, 40, uniform scale 1.5, scales 2 and 3, angle 1; mode 1
        // applies the uniform scale to both axes, mode 2 the separate ones.
        ps.set(30, 40, 1.5f, 2, 3, 1);
        assertTrue(overlay.setPos(ps, 1, 0));
        assertEquals(30, overlay.getCenterX(), 0.01);
        assertEquals(40, overlay.getCenterY(), 0.01);
        assertEquals(1.5, overlay.getScaleX(), 0.01);
        assertEquals(1.5, overlay.getScaleY(), 0.01);
        assertEquals(1, overlay.getAngle(), 0.001);
        assertTrue(overlay.setPos(ps, 2, 0));
        assertEquals(2, overlay.getScaleX(), 0.01);
        assertEquals(3, overlay.getScaleY(), 0.01);
    }

    @Test
    public void containsPointFollowsTheMove() {
        ShapeOverlay overlay = overlay(Overlay.DRAW_MODE_ORIGINAL);
        assertTrue(overlay.containsPoint(0, 0));
        // Centred at 300, the square spans 200..400 by -100..100, and points on its edges hit.
        overlay.setPos(300, 0, 1, 1, 0, 0);
        assertTrue(overlay.containsPoint(300, 0));
        assertFalse(overlay.containsPoint(0, 0));
        assertTrue(overlay.containsPoint(400, 100));                // edges count
        assertTrue(overlay.containsPoint(200, -100));
        assertFalse(overlay.containsPoint(400.5f, 0));
        assertFalse(overlay.containsPoint(300, 100.5f));
    }

    @Test
    public void fragmentShaderFollowsTheCamera() {
        // Camera id 1 selects the front-camera shader part, 0 the back one; either way the
        // placeholder is replaced.
        CfManager.getInstantce().setCameraId(1);
        String front = new ShapeOverlay(5).getFragmentShader();
        assertTrue(front.contains(OpenGLESConstants.SHADER_PART_FOR_FRONT_CAMERA));
        assertFalse(front.contains(OpenGLESConstants.SHADER_PART_PLACER));
        CfManager.getInstantce().setCameraId(0);
        String back = new ShapeOverlay(5).getFragmentShader();
        assertTrue(back.contains(OpenGLESConstants.SHADER_PART_FOR_BACK_CAMERA));
        assertFalse(back.contains(OpenGLESConstants.SHADER_PART_PLACER));
        // With 4 as the third constructor argument the template is returned unchanged.
        assertEquals(ShapeOverlay.SHADER_EDIT_FRAG_TEMPLATE, new ShapeOverlay(Overlay.IMAGE_FROM_FILE, 1080, 4).getFragmentShader());
    }

    @Test
    public void loadDrawUnload() {
        ShapeOverlay overlay = new ShapeOverlay(Overlay.IMAGE_FROM_FILE, 1080, 4);
        overlay.load();
        assertNotEquals(0, overlay.mProgram);
        overlay.updateWH(1080, 1920);
        overlay.setPos(270, 0, 1, 1, 0, 0);
        overlay.draw();
        // Index 12 is the x translation of an OpenGL column-major matrix: 270 px over the 540 px
        // half-width is 0.5 in the -1..1 range.
        assertEquals(0.5, overlay.mTRSMatrix[12], 0.001);           // translated by a quarter of the display
        overlay.unload();
        assertEquals(0, overlay.mProgram);
    }
}
