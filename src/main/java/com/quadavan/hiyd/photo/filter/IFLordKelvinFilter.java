/*
 * Shader that scales each channel and adds a small offset, with no vignette.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 开尔文滤镜
public class IFLordKelvinFilter extends InstaFilter {
    /**
     * Mid grey 0.5 becomes (0.65, 0.495, 0.325). White gives 1.25 in red before output.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = texel * vec3(1.2, 0.95, 0.65) + vec3(0.05, 0.02, 0.0);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFLordKelvinFilter(Context context) {
        super(SHADER, 0);
    }
}
