/*
 * load() builds the program, draw() runs it each frame and unload() frees it. All three need the
 * current GL context, and draw needs load first because it uses mProgram. updateParams uploads the
 * uniforms on each draw, so a subclass that adds its own should keep the base call, or uTRSMatrix
 * stays zero. Uniforms the fragment shader leaves out get location -1, which glUniform1f ignores.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.overlay;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An overlay drawn by a GLES 2.0 program: a quad over the whole view, moved, turned and scaled
 * by mTRSMatrix, with the fragment shader of the subclass.
 */
public abstract class OpenGLOverlay extends Overlay {

    /**
     * draw and updateParams look these names up as strings, so a rename must change both sides.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "uniform mat4 uTRSMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + " gl_Position = uTRSMatrix * position;\n"
            + " textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";

    // Triangle strip: bottom left, bottom right, top left, top right; texture t runs downwards.
    private static final FloatBuffer VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    /**
     * Paired by index with VERTICES: vertex (-1,-1) takes texture (0,1), so the image is not
     * flipped.
     */
    private static final FloatBuffer TEXTURE_COORDINATES = floatBuffer(0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f);

    protected int mProgram;

    public OpenGLOverlay(String imagePath, int imageFrom, int width, int height) {
        super(imagePath, imageFrom, width, height, DRAW_MODE_FIT);
    }

    protected abstract String getFragmentShader();

    @Override
    public void load() {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, compileShader(GLES20.GL_FRAGMENT_SHADER, getFragmentShader()));
        GLES20.glLinkProgram(mProgram);
        initPos();
    }

    @Override
    public void draw() {
        GLES20.glUseProgram(mProgram);
        updateMVMatrix();
        updateParams();
        int position = GLES20.glGetAttribLocation(mProgram, "position");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex; GL fills z with 0 and w with 1 for the vec4 position.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
        int coordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, TEXTURE_COORDINATES);
        // Four strip vertices give two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    @Override
    public void unload() {
        GLES20.glDeleteProgram(mProgram);
        // Zero means no program, and glDeleteProgram ignores 0.
        mProgram = 0;
    }

    protected void updateParams() {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTRSMatrix"), 1, false, mTRSMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "sX"), sX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "sY"), sY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "fW"), fW);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "fH"), fH);
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer floatBuffer(float... values) {
        // Direct and in native order, as client arrays for glVertexAttribPointer require; at 4
        // bytes a float, 8 values take 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding after put makes GL read from the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
