/*
 * Shader that narrows the range to 0.12..0.92, keeps 80% of each colour's distance from grey,
 * tints slightly and darkens the corners.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 塞拉滤镜
public class IFSierraFilter extends InstaFilter {
    /**
     * The last step multiplies by 1 - 0.15·dot(tc,tc), so corners keep 70% and edge midpoints keep
     * 85%.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = 0.12 + 0.8 * texel;\n     texel = mix(vec3(dot(texel, luma)), texel, 0.8) * vec3(1.05, 1.0, 0.95);\n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     texel *= 1.0 - 0.15 * dot(tc, tc);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFSierraFilter(Context context) {
        super(SHADER, 0);
    }
}
