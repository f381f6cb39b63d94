/*
 * Shader that boosts saturation, adds contrast and darkens the corners strongly.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// LOMO滤镜
public class IFLomofiFilter extends InstaFilter {
    /**
     * A factor of 1.3 pushes each colour past the original, away from grey: (0.6, 0.4, 0.4) with
     * luma 0.46 becomes (0.642, 0.382, 0.382). smoothstep then clamps to 0..1, and the corner
     * factor is 0.3.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = mix(vec3(dot(texel, luma)), texel, 1.3);\n     texel = smoothstep(0.0, 1.0, texel);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.35 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFLomofiFilter(Context context) {
        super(SHADER, 0);
    }
}
