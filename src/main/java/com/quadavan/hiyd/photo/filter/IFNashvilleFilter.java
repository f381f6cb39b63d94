/*
 * Shader that compresses the range toward a fixed tint and then scales each channel.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 纳什维尔滤镜
public class IFNashvilleFilter extends InstaFilter {
    /**
     * Black ends at (0.1296, 0.0784, 0.132) and white at about (1.048, 0.911, 0.88).
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = vec3(0.12, 0.08, 0.15) + 0.85 * texel;\n     texel *= vec3(1.08, 0.98, 0.88);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFNashvilleFilter(Context context) {
        super(SHADER, 0);
    }
}
