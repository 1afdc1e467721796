package com.Dordemex.Selfie.Candy.MakeoverSelfieCandyMakeup.photo.corephoto.surface.util;

public class OpenGLESConstants {

    // What the fragment templates read and do not declare: the texture crop and the colour.
    public static final String HEADERS = ""
            + " uniform float sX;\n"
            + " uniform float sY;\n"
            + " uniform float fW;\n"
            + " uniform float fH;\n"
            + " vec3 texel;\n"
            + " float alpha;\n";

    // Comment lines that effect code may replace; left in, the shader still compiles.
    public static final String SHADER_HEAD_PLACER = "//SHADER_HEAD_PLACER\n";
    public static final String SHADER_BODY_PLACER = "//SHADER_BODY_PLACER\n";
    public static final String SHADER_PART_PLACER = "//SHADER_PART_PLACER\n";

    public static final String SHADER_PART_FOR_BACK_CAMERA = ""
            + "\tfloat coordX = sX + textureCoordinate.s * fW;\n"
            + "\tfloat coordY = sY + textureCoordinate.t * fH;\n";

    // The front camera's picture is mirrored left to right.
    public static final String SHADER_PART_FOR_FRONT_CAMERA = ""
            + "\tfloat coordX = sX + (1.0 - textureCoordinate.s) * fW;\n"
            + "\tfloat coordY = sY + textureCoordinate.t * fH;\n";
}
