/*
 * Gives a shader that lifts blacks with 0.1 + 0.9 * c, so 0 becomes 0.1 and 1 becomes 1.0. It then
 * blends 70% toward a copy with yellowed highlights, using no lookup pictures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 瓦尔登滤镜
public class IFWaldenFilter extends InstaFilter {
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = 0.1 + 0.9 * texel;\n     texel = mix(texel, texel * vec3(1.08, 1.05, 0.8), 0.7);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFWaldenFilter(Context context) {
        super(SHADER, 0);
    }
}
