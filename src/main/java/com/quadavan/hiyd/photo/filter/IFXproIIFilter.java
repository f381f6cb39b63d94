/*
 * Gives a shader that adds an S-curve of contrast, tints shadows blue and highlights warm, and
 * darkens the corners. It uses no lookup pictures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// X-Pro II滤镜
public class IFXproIIFilter extends InstaFilter {
    /**
     * The tint mix is weighted by luminance l, so a black pixel takes only the blue-leaning
     * multiplier and a white one only the warm one. The vignette falls to 1 - 0.3 * 2 = 0.4 at the
     * corners.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = smoothstep(0.0, 1.0, texel);\n     float l = dot(texel, luma);\n     texel = mix(texel * vec3(0.9, 0.95, 1.15), texel * vec3(1.1, 1.05, 0.8), l);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.3 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFXproIIFilter(Context context) {
        super(SHADER, 0);
    }
}
