/*
 * Gives a shader that lifts blacks and narrows the range (0.06 + 0.9 * c maps 0 to 0.06 and 1 to
 * 0.96). It then keeps 85% of the colour against gray, warms red and lowers blue, with no lookup
 * pictures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;

// 瓦伦西亚滤镜
public class IFValenciaFilter extends InstaFilter {
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     texel = 0.06 + 0.9 * texel;\n     texel = mix(vec3(dot(texel, luma)), texel, 0.85) * vec3(1.08, 1.0, 0.92);\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFValenciaFilter(Context context) {
        super(SHADER, 0);
    }
}
