/*
 * Shader that narrows the range, warms colours 60% toward a scaled copy, and brightens toward the
 * centre.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 阿玛罗滤镜
public class IFAmaroFilter extends InstaFilter {
    /**
     * tc runs from -1 to 1, so dot(tc,tc) is 0 at the centre, where colour is scaled by 1.12. It
     * is 1 or more at edge midpoints and corners, where colour is left unscaled.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = 0.1 + 0.9 * texel;\n     texel = mix(texel, texel * vec3(1.05, 1.0, 0.92), 0.6);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel = mix(texel * 1.12, texel, smoothstep(0.0, 1.0, dot(tc, tc)));\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFAmaroFilter(Context context) {
        super(SHADER, 0);
    }
}
