/*
 * Shader that turns each pixel into a grey of its weighted brightness, with contrast added by
 * smoothstep.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 墨水滤镜
public class IFInkwellFilter extends InstaFilter {
    /**
     * Pure red has luma 0.3, which smoothstep turns into 0.216, so the output is (0.216, 0.216,
     * 0.216).
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     float l = smoothstep(0.0, 1.0, dot(texel, luma));\n     texel = vec3(l);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFInkwellFilter(Context context) {
        super(SHADER, 0);
    }
}
