/*
 * Shader that lowers contrast by 10% toward mid grey, scales the channels and mixes 8% toward a
 * fixed colour.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 日出滤镜
public class IFRiseFilter extends InstaFilter {
    /**
     * For mid grey, red becomes 0.5·1.08 = 0.54, then 0.54·0.92 + 0.08 = 0.577.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = mix(vec3(0.5), texel, 0.9) * vec3(1.08, 1.02, 0.9);\n     texel = mix(texel, vec3(1.0, 0.9, 0.7), 0.08);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFRiseFilter(Context context) {
        super(SHADER, 0);
    }
}
