/*
 * Fragment shader that tints every pixel slightly and lifts the darkest values, with alpha forced
 * to 1.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 1977滤镜
public class IF1977Filter extends InstaFilter {
    /**
     * Black becomes about (0.20, 0.16, 0.16): the 12% mix gives (0.114, 0.066, 0.072), then 0.1 +
     * 0.85x is applied.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = mix(texel, vec3(0.95, 0.55, 0.6), 0.12);\n     texel = 0.1 + 0.85 * texel;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IF1977Filter(Context context) {
        super(SHADER, 0);
    }
}
