/*
 * Gives a shader that blends a warmed, brightened centre into a darker, cooler rim by distance
 * from the middle. It uses no lookup pictures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 烤面包滤镜
public class IFToasterFilter extends InstaFilter {
    /**
     * d is 0 at the centre and 2 at a corner. smoothstep(0.0, 1.4, d) already reaches 1 at d =
     * 1.4, so the rim colour takes over fully before the corners.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     texel = mix(texel * vec3(1.15, 1.0, 0.85) + vec3(0.08, 0.03, 0.0), texel * vec3(0.8, 0.6, 0.6), smoothstep(0.0, 1.4, d));\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFToasterFilter(Context context) {
        super(SHADER, 0);
    }
}
