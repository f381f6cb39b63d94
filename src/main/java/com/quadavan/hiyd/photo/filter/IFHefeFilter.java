/*
 * Shader that adds contrast per channel, warms the result and darkens toward the corners.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 海夫滤镜
public class IFHefeFilter extends InstaFilter {
    /**
     * smoothstep maps 0.25 to 0.156 and 0.75 to 0.844. The vignette factor falls from 1 at the
     * centre to 0.5 in a corner.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = smoothstep(0.0, 1.0, texel) * vec3(1.08, 1.0, 0.9);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.25 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFHefeFilter(Context context) {
        super(SHADER, 0);
    }
}
