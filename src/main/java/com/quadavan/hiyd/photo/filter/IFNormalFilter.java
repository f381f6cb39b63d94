/*
 * Shader that outputs each sampled colour unchanged, keeping its alpha, where every other filter
 * here sets alpha to 1.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 原图
public class IFNormalFilter extends InstaFilter {
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n }";

    public IFNormalFilter(Context context) {
        super(SHADER, 0);
    }
}
