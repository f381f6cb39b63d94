/*
 * Gives a fragment shader that partly drains the colour, tints it, raises contrast and darkens
 * toward the edges. It samples no lookup pictures, so it reserves zero extra textures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 萨特罗滤镜
public class IFSutroFilter extends InstaFilter {
    /**
     * Contrast step: a channel of 0.2 becomes (0.2 - 0.5) * 1.1 + 0.5 = 0.17. The vignette factor
     * is 1 at the centre and 1 - 0.45 * 2 = 0.1 at a corner, where tc is (±1, ±1).
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = mix(vec3(dot(texel, luma)), texel, 0.6) * vec3(1.0, 0.92, 0.98);\n     texel = (texel - 0.5) * 1.1 + 0.5;\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.45 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFSutroFilter(Context context) {
        super(SHADER, 0);
    }
}
