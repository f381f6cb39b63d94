/*
 * Shader that raises contrast around mid grey, shifts colour by channel and darkens toward the
 * corners.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 哈德森滤镜
public class IFHudsonFilter extends InstaFilter {
    /**
     * A value of 0.8 becomes (0.8 - 0.5)·1.15 + 0.5 = 0.845 before the channel scale. The corner
     * factor is 1 - 0.2·2 = 0.6.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = (texel - 0.5) * 1.15 + 0.5;\n     texel *= vec3(0.92, 1.0, 1.1);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.2 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFHudsonFilter(Context context) {
        super(SHADER, 0);
    }
}
