/*
 * GLSL ES sources for drawing video frames from an external OES texture onto geometry. There is
 * one vertex shader and three fragment variants: opaque, chroma-keyed, and side-by-side masked. In
 * each variant the output alpha is scaled by a fadein uniform.
 */
package com.solvovex.utils.arutils.video;

public class VideoPlaybackShaders
{

    /**
     * Positions each vertex with the model-view-projection matrix and passes the texture
     * coordinate through unchanged for the fragment stage.
     */
    public static final String VIDEO_PLAYBACK_VERTEX_SHADER = " \n" + "attribute vec4 vertexPosition; \n" + "attribute vec2 vertexTexCoord; \n" + "varying vec2 texCoord; \n" + "uniform mat4 modelViewProjectionMatrix; \n" + "\n" + "void main() \n" + "{ \n" + "   gl_Position = modelViewProjectionMatrix * vertexPosition; \n" + "   texCoord = vertexTexCoord; \n" + "} \n";

    /**
     * Opaque variant: alpha is fadein alone, so fadein 0.5 draws the whole frame half transparent.
     */
    public static final String VIDEO_PLAYBACK_FRAGMENT_SHADER =
        " \n" + "#extension GL_OES_EGL_image_external : require \n" +
            "precision mediump float; \n" +
            "uniform samplerExternalOES texSamplerOES; \n" +
            "varying vec2 texCoord;\n" +
            "varying vec2 texdim0;\n" +
            "uniform vec3 keying_color;\n" +
            "uniform float thresh;\n" +
            "uniform float fadein;\n" +
            "void main() \n" +
            "{ \n" +
            "vec3 input_color = texture2D(texSamplerOES, texCoord).rgb;\n" +
            "gl_FragColor = vec4(input_color, fadein);\n" +
            "} \n";

    /**
     * Chroma key: alpha rises from 0 to 1 as the pixel's RGB distance from keying_color grows.
     * With thresh 0.5 the ramp runs from 0.4 to 0.5, so closer pixels vanish and farther ones stay
     * opaque. Fadein then scales the result.
     */
    public static final String VIDEO_PLAYBACK_FRAGMENT_SHADER_TRANSP =
        "#extension GL_OES_EGL_image_external : require \n" +
        "precision mediump float; \n" +
        "uniform samplerExternalOES texSamplerOES; \n" +
        "   varying vec2 texCoord;\n" +
        "   varying vec2 texdim0;\n" +
        "   uniform vec3 keying_color;\n" +
        "   uniform float thresh;\n" +
        "   uniform float fadein; \n" +
        "   void main()\n" +
        "\n" +
        "   {\n" +
        "       float slope = 0.2; // [0, 1]\n" +
        "       vec3 input_color = texture2D(texSamplerOES, texCoord).rgb;\n" +
        "       float d = abs(length(abs(keying_color.rgb - input_color.rgb)));\n" +
        "       float edge0 = thresh * (1.0 - slope);\n" +
        "       float alpha = smoothstep(edge0, thresh, d);\n" +
        "       gl_FragColor = vec4(input_color, alpha*fadein);\n" +
        "   }";

    /**
     * Expects frames with colour in the left half and a mask in the right half: for texCoord.x
     * 0.6, colour is read at x 0.3 and alpha from the red channel at x 0.8, times fadein.
     */
    public static final String VIDEO_PLAYBACK_FRAGMENT_SHADER_TRANSP_MASK=
        "#extension GL_OES_EGL_image_external : require \n" +
        "precision mediump float; \n" +
        "uniform samplerExternalOES texSamplerOES; \n" +
        "varying vec2 texCoord; \n" +
        "uniform vec3 keying_color; \n" +
        "uniform float thresh; \n" +
        "uniform float fadein; \n" +
        "void main() { \n" +
        "    vec2 texColorCoord=vec2(texCoord.x/2.0,texCoord.y); \n" +
        "    vec3 color = texture2D(texSamplerOES, texColorCoord).rgb; \n" +
        "    vec2 texTransparencyCoord=vec2(texCoord.x/2.0+0.5,texCoord.y); \n" +
        "    float transparency = texture2D(texSamplerOES, texTransparencyCoord).r; \n" +
        "    gl_FragColor = vec4(color.rgb, transparency*fadein); \n" +
        "} \n" +
        "\n";

    /**
     * Hands out the chroma-key variant.
     */
    public static String getVideoPlaybackFragmentShader(){
        return VIDEO_PLAYBACK_FRAGMENT_SHADER_TRANSP;
    }

}
