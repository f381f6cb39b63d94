/*
 * Shader that pulls colours halfway toward a tinted greyscale, lifts the blacks and darkens the
 * edges.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 早起鸟滤镜
public class IFEarlybirdFilter extends InstaFilter {
    /**
     * The darkening factor is 1 - 0.3·dot(tc,tc): 1.0 at the centre, 0.7 at an edge midpoint and
     * 0.4 in a corner. The luma weights sum to 1.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     float l = dot(texel, luma);\n     texel = mix(texel, l * vec3(1.1, 0.95, 0.75), 0.5);\n     texel = 0.08 + 0.9 * texel;\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.3 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFEarlybirdFilter(Context context) {
        super(SHADER, 0);
    }
}
