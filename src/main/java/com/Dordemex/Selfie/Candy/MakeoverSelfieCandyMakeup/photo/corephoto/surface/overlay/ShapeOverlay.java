/*
 * Draws a shape layer through OpenGLOverlay, taking its fragment shader from getFragmentShader and
 * its uniforms from updateParams. The first constructor builds the camera variant: it samples an
 * external OES texture and substitutes a front or back camera snippet into the template. It also
 * disables translate, rotate and scale, so updateMVMatrix leaves the identity matrix. The second
 * constructor builds the edit variant: it samples the crop region sX/sY/fW/fH from a fixed texture
 * unit and also sets split and pattern-colour uniforms.
 */
package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.overlay;

import android.opengl.GLES20;

import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.support.CfManager;
import com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.util.OpenGLESConstants;

public class ShapeOverlay extends OpenGLOverlay{
	/**
	 * Maps each fragment into the crop window. Example: sX 0.25 with fW 0.5 maps s = 0..1 to
	 * 0.25..0.75.
	 */
	public static String SHADER_EDIT_FRAG_TEMPLATE = ""
			+ "precision mediump float;\n"
			+ " varying vec2 textureCoordinate;\n"
			+ " uniform sampler2D inputImageTexture;\n"
			+ OpenGLESConstants.HEADERS
			+ OpenGLESConstants.SHADER_HEAD_PLACER
			+" uniform float splitV; \n"
			+" uniform float isColor;\n"
			+" uniform vec3 patternColor;\n"
			+" vec3 patternTexel; \n"
			+" float channelR;\n"
			+ "void main() { \n"
			+ "\tfloat coordX= sX+ textureCoordinate.s*fW;\n"
			+ "\tfloat coordY= sY+ textureCoordinate.t*fH;\n"
			+ " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n"
			+ " alpha =  texture2D(inputImageTexture, vec2(coordX, coordY)).a;\n"
			+ OpenGLESConstants.SHADER_BODY_PLACER
			+ " gl_FragColor= vec4(texel, alpha); \n"
			+ "}\n";

	/**
	 * SHADER_PART_PLACER is replaced in getFragmentShader with a per-camera snippet that must
	 * define coordX and coordY.
	 */
	public static String SHADER_CAMERA_FRAG_TEMPLATE = ""
			+ "#extension GL_OES_EGL_image_external : require\n"
			+ "precision mediump float;\n"
			+ " varying vec2 textureCoordinate;\n"
			+ " uniform samplerExternalOES inputImageTexture;\n"
			+ OpenGLESConstants.HEADERS
			+ " uniform float splitV; \n"
			+ " uniform float isColor;\n"
			+ " uniform vec3 patternColor;\n"
			+ " vec3 patternTexel; \n"
			+ " float channelR;\n"
			+ OpenGLESConstants.SHADER_HEAD_PLACER
			+ "void main() { \n"
			+ OpenGLESConstants.SHADER_PART_PLACER
			+ " texel = texture2D(inputImageTexture, vec2(coordX, coordY)).rgb;\n"
			+ " alpha =  texture2D(inputImageTexture, vec2(coordX, coordY)).a;\n"
			+ OpenGLESConstants.SHADER_BODY_PLACER
			+ " gl_FragColor= vec4(texel, alpha); \n"
			+ "}\n";
	/**
	 * Texture unit bound to inputImageTexture in edit mode.
	 */
	private static final int FBO_TEXTURE_ID = 3;
	/**
	 * Used both as the sampler name suffix and as its texture unit. Example: 2 sets
	 * "inputImageTexture2" to unit 2.
	 */
	private int shapeTextId;
	private float r;
	private float g;
	private float b;

	private boolean isCamera;
	private float splitV;
	private float isColorF;

	public ShapeOverlay(int textId) {
		super("", IMAGE_FROM_CAMERA, 0, 0);
		isCamera = true;
		shapeTextId = textId;
		enableTranslate = false;
		enableRotate = false;
		enableScale = false;
		splitV = 0.5f;
	}

	@Override
	protected String getFragmentShader() {
		if(isCamera) {
			String str = SHADER_CAMERA_FRAG_TEMPLATE;
			int cameraId = CfManager.getInstantce().getCameraId();
			// Camera id 1 picks the front-camera snippet; any other id picks the back one.
			if(cameraId == 1) {
				str = str.replace(OpenGLESConstants.SHADER_PART_PLACER, OpenGLESConstants.SHADER_PART_FOR_FRONT_CAMERA);
			} else {
				str = str.replace(OpenGLESConstants.SHADER_PART_PLACER, OpenGLESConstants.SHADER_PART_FOR_BACK_CAMERA);
			}
			return str;
		}
		return SHADER_EDIT_FRAG_TEMPLATE;
	}

	/**
	 * isCamera stays false here, so the edit shader and the edit uniforms are used.
	 */
	public ShapeOverlay(int imageFrom, int width, int textureId) {
		super(null, imageFrom, width, 0);
		sX = 0.0f;
		sY = 0.0f;
		fW = 1.0f;
		fH = 1.0f;
		shapeTextId = textureId;
	}

 	@Override
	protected void updateParams() {
		super.updateParams();

		// shape texture is bound to the unit matching its id
		int uniformShapeTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture"+shapeTextId);
		GLES20.glUniform1i(uniformShapeTexture, shapeTextId);
		// Camera mode skips the content unit, splitV and patternColor; only isColor is set in both
		// modes.
		if(!isCamera){
			// content texture comes from the FBO texture unit
			int uniformTexture = GLES20.glGetUniformLocation(mProgram, "inputImageTexture");
			GLES20.glUniform1i(uniformTexture, FBO_TEXTURE_ID);

			// splitV
			int uSplitV = GLES20.glGetUniformLocation(mProgram, "splitV");
			GLES20.glUniform1f(uSplitV, splitV);

			int uPatternColor = GLES20.glGetUniformLocation(mProgram, "patternColor");
			GLES20.glUniform3f(uPatternColor, r, g, b);
		}
		int uIsColor = GLES20.glGetUniformLocation(mProgram, "isColor");
		GLES20.glUniform1f(uIsColor, isColorF);

	}

	public void setColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	/**
	 * The shader uniform is a float, so the flag is sent as 1.0 or 0.0.
	 */
	public void setIsColor(boolean b) {
		if(b){
			this.isColorF = 1.0f;
		}else{
			this.isColorF = 0.0f;
		}
	}

	public void setSplitV(float sp) {
		splitV = sp;
	}
}
