/*
 * Builds a five-stage colour filter: a fragment shader that pushes each pixel through lookup
 * textures, plus five bitmaps decoded from drawable resources that feed those textures.
 */
package com.quadavan.hiyd.photo.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.quadavan.hiyd.R;

// 布兰恩滤镜
public class IFBrannanFilter extends InstaFilter {
    /**
     * Each stage treats its texture as a one-row curve: a channel value becomes lookup.x at y 0.5
     * and the sampled channel replaces it. Order is process curve, fixed 3x3 colour matrix, a
     * blowout curve blended by distance from centre, contrast curve, a half mix with the luma
     * texture indexed by brightness, then the screen curve. With tc = 2*coord - 1, the centre
     * gives d = 0 so the blowout sample is used in full, while an edge midpoint gives d = 1 and
     * keeps the unblown colour. Luma weights .3, .59, .11 sum to 1, so white gives lookup.x 1.0.
     */
    public static final String SHADER = "precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;  //process\n uniform sampler2D inputImageTexture3;  //blowout\n uniform sampler2D inputImageTexture4;  //contrast\n uniform sampler2D inputImageTexture5;  //luma\n uniform sampler2D inputImageTexture6;  //screen\n \n mat3 saturateMatrix = mat3(\n                            1.105150,\n                            -0.044850,\n                            -0.046000,\n                            -0.088050,\n                            1.061950,\n                            -0.089200,\n                            -0.017100,\n                            -0.017100,\n                            1.132900);\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     vec2 lookup;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     texel = saturateMatrix * texel;\n     \n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     vec3 sampled;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture3, lookup).b;\n     float value = smoothstep(0.0, 1.0, d);\n     texel = mix(sampled, texel, value);\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture4, lookup).b;\n     \n     \n     lookup.x = dot(texel, luma);\n     texel = mix(texture2D(inputImageTexture5, lookup).rgb, texel, .5);\n\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }";

    public IFBrannanFilter(Context context) {
        // The 5 matches the five extra samplers, inputImageTexture2 through inputImageTexture6,
        // that the shader reads.
        super(SHADER, 5);
        // Bitmaps are filled in the order the shader's sampler comments list them: process,
        // blowout, contrast, luma, screen; each is decoded here, so constructing the filter loads
        // all five images.
        bitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_brannan_process);
        bitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_brannan_blowout);
        bitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_brannan_contrast);
        bitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_brannan_luma);
        bitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_brannan_screen);
    }
}
