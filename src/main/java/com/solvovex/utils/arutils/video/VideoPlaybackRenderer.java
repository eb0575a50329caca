/*
 * The scanner's GL renderer: it draws each layer of the tracked artwork at the target's pose, back
 * to front, videos from their players' SurfaceTextures (keyed or masked when transparent) and
 * images from their Textures, fading the content in once all its videos play. While recording,
 * each frame is drawn into the recorder's surface too.
 */
package com.solvovex.utils.arutils.video;

import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.Surface;

import com.solvovex.data.LayerVector;
import com.solvovex.data.mixedlayers.TransformationParams;
import com.solvovex.data.mixedlayers.TypedVideo3D;
import com.solvovex.interfaces.MediaBufferingUpdateListener;
import com.solvovex.utils.LayerComparator;
import com.solvovex.utils.LogService;
import com.solvovex.utils.arutils.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class VideoPlaybackRenderer implements GLSurfaceView.Renderer, MediaBufferingUpdateListener {

    private static final String TAG = "VideoPlaybackRenderer";

    /**
     * Samples an ordinary 2D texture for image layers and scales its alpha by fadein, so images
     * fade in together with the videos.
     */
    private static final String IMAGE_FRAGMENT_SHADER =
        "precision mediump float; \n" +
        "uniform sampler2D texSampler2D; \n" +
        "uniform float fadein; \n" +
        "varying vec2 texCoord; \n" +
        "void main() { \n" +
        "    vec4 color = texture2D(texSampler2D, texCoord); \n" +
        "    gl_FragColor = vec4(color.rgb, color.a * fadein); \n" +
        "} \n";

    /**
     * Indices into programs: three video shaders (plain, colour keying, mask) and the image
     * shader.
     */
    private static final int PLAIN = 0, KEYING = 1, MASK = 2, IMAGE = 3;
    /**
     * Caps one frame's fade step at 0.1 s, so after a 2 s stall the fade still advances by only
     * 0.1.
     */
    private static final long MAX_FADE_STEP_NANOS = 100000000L;
    /**
     * While every video plays, fading from 0 to 1 takes one second.
     */
    private static final float FADE_IN_NANOS = 1000000000f;

    /**
     * A quad from -1 to 1 in x and y at z 0, with corners counter-clockwise from the bottom left;
     * the model matrix sizes and places it.
     */
    private static final FloatBuffer QUAD_VERTICES = floatBuffer(new float[]{-1f, -1f, 0f, 1f, -1f, 0f, 1f, 1f, 0f, -1f, 1f, 0f});
    // video frames start at the bottom left, the SurfaceTexture matrix is applied on top
    private static final float[] VIDEO_TEX_COORDS = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
    // decoded images start with their top row
    private static final FloatBuffer IMAGE_TEX_COORDS = floatBuffer(new float[]{0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f});
    /**
     * The triangles (0,1,2) and (0,2,3) cover the quad; the six shorts need 12 bytes.
     */
    private static final ShortBuffer QUAD_INDICES = ByteBuffer.allocateDirect(12).order(ByteOrder.nativeOrder())
        .asShortBuffer().put(new short[]{0, 1, 2, 0, 2, 3});

    static {
        // put left the position at the end; glDrawElements must read from index 0.
        QUAD_INDICES.position(0);
    }

    private final MultiVideoPlayerHelper players;

    // set from other threads, read once a frame on the GL thread
    private volatile Content content;
    /**
     * The tracked target's model-view matrix, or null while there is none; it is stored as a copy,
     * so later writes to the caller's array don't reach a frame.
     */
    private volatile float[] pose;
    private volatile float[] projection;
    /**
     * Non-null while recording; drawToRecorder wraps it in an EGL window surface on the GL thread.
     */
    private volatile Surface recorderSurface;

    // GL thread only
    private final ShaderProgram[] programs = new ShaderProgram[4];
    /**
     * One external OES texture for each player slot, indexed like the player list.
     */
    private int[] videoTextureIds = new int[0];
    /**
     * Rewritten on each video draw with the quad's coordinates after the SurfaceTexture transform.
     */
    private final FloatBuffer videoTexCoords = floatBuffer(new float[8]);
    /**
     * Scratch matrices reused on every draw so that frames allocate nothing.
     */
    private final float[] stMatrix = new float[16], model = new float[16], modelView = new float[16], mvp = new float[16];
    /**
     * The content last drawn, whose image textures may be on the GPU; comparing it by identity
     * with content reveals a switch.
     */
    private Content drawnContent;
    /**
     * Snapshots of pose and projection taken at the start of a frame, so the screen pass and the
     * recorder pass use the same matrices even if a setter runs mid-frame.
     */
    private float[] framePose, frameProjection;
    private float fadeIn;
    /**
     * Updated only on visible frames, so the first step after a gap is bounded by
     * MAX_FADE_STEP_NANOS.
     */
    private long lastFrameTime;
    private int screenWidth, screenHeight;
    private EGLSurface recorderEglSurface;
    private Surface recorderEglSource;

    /**
     * Built fully in setContent and then published by one volatile write, so the GL thread never
     * sees it half-filled.
     */
    private static class Content {
        TypedVideo3D layers;
        LayerVector textures;
        boolean noFading;
        int[] order; // layer indices, back to front
        int[] playerOfLayer; // -1 for image layers
    }

    /**
     * A linked program and its locations. An id of 0 means compiling or linking failed, and
     * drawQuad then skips the program. A uniform the shader lacks has location -1, which GL
     * ignores.
     */
    private static class ShaderProgram {
        int id, vertexHandle, texCoordHandle, mvpHandle, samplerHandle, keyingColorHandle, threshHandle, fadeInHandle;
    }

    public VideoPlaybackRenderer(MultiVideoPlayerHelper players) {
        this.players = players;
    }

    /**
     * Null layers clear the content. Only non-null video layers get player indices, counted in
     * layer order: layers [video, image, null, video] get players [0, -1, -1, 1]. Null layers are
     * left out of the draw order.
     */
    public void setContent(final TypedVideo3D layers, LayerVector textures, boolean noFading) {
        if (layers == null) {
            content = null;
            return;
        }
        Content next = new Content();
        next.layers = layers;
        next.textures = textures;
        next.noFading = noFading;
        next.playerOfLayer = new int[layers.size()];
        List<Integer> order = new ArrayList<>();
        int videoCount = 0;
        for (int i = 0; i < layers.size(); i++) {
            next.playerOfLayer[i] = -1;
            if (layers.get(i) == null) continue;
            if (layers.isVideoLayer(i)) next.playerOfLayer[i] = videoCount++;
            order.add(i);
        }
        final LayerComparator byDepth = new LayerComparator();
        // Sorts the kept indices by their layers' depth, lowest first, so later entries are drawn
        // over earlier ones. Collections.sort is stable, so equal depths keep their layer order.
        Collections.sort(order, (a, b) -> byDepth.compare(layers.get(a), layers.get(b)));
        next.order = new int[order.size()];
        for (int i = 0; i < order.size(); i++) next.order[i] = order.get(i);
        content = next;
    }

    public void setTrackedPose(float[] modelViewMatrix) {
        pose = modelViewMatrix == null ? null : modelViewMatrix.clone();
    }

    public void setProjectionMatrix(float[] projectionMatrix) {
        projection = projectionMatrix == null ? null : projectionMatrix.clone();
    }

    /**
     * The GL thread picks the surface up on its next frame.
     */
    public void startRecording(Surface surface) {
        recorderSurface = surface;
    }

    /**
     * The next frame destroys the EGL surface made for the old target.
     */
    public void stopRecording() {
        recorderSurface = null;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogService.log(TAG, "Buffering update: " + percent + "%");
    }

    /**
     * Runs on the GL thread for every new context: it builds the programs, gives each player a
     * fresh external texture for its SurfaceTexture, and forgets ids from the old context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        programs[PLAIN] = createProgram(VideoPlaybackShaders.VIDEO_PLAYBACK_FRAGMENT_SHADER, "texSamplerOES");
        programs[KEYING] = createProgram(VideoPlaybackShaders.VIDEO_PLAYBACK_FRAGMENT_SHADER_TRANSP, "texSamplerOES");
        programs[MASK] = createProgram(VideoPlaybackShaders.VIDEO_PLAYBACK_FRAGMENT_SHADER_TRANSP_MASK, "texSamplerOES");
        programs[IMAGE] = createProgram(IMAGE_FRAGMENT_SHADER, "texSampler2D");
        VideoPlayerHelper[] playerList = players.getPlayerList();
        // The player count at this moment fixes how many video textures exist; drawScene skips
        // players beyond that count.
        videoTextureIds = new int[playerList.length];
        GLES20.glGenTextures(videoTextureIds.length, videoTextureIds, 0);
        for (int i = 0; i < playerList.length; i++) {
            bindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTextureIds[i]);
            // A null player slot still gets a texture id but no SurfaceTexture.
            if (playerList[i] != null && !playerList[i].setupSurfaceTexture(videoTextureIds[i])) {
                LogService.log(TAG, "Could not set up the video texture of player " + i);
            }
        }
        // a new context: the image textures and the recorder surface of the old one are gone
        releaseTextures(drawnContent, false);
        releaseTextures(content, false);
        // With no drawn content, the next frame treats the current content as new and restarts its
        // fade.
        drawnContent = null;
        recorderEglSurface = null;
        recorderEglSource = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept so the recorder pass can reuse the screen's viewport.
        screenWidth = width;
        screenHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each volatile is read once, so the whole frame works on one consistent content, pose and
        // projection.
        Content current = content;
        framePose = pose;
        frameProjection = projection;
        if (current != drawnContent) {
            // Switching content resets the fade. The old content's GPU textures are deleted unless
            // the new content shares the same LayerVector, whose uploaded textures are then kept
            // for reuse.
            if (current == null || drawnContent == null || drawnContent.textures != current.textures) {
                releaseTextures(drawnContent, true);
            }
            drawnContent = current;
            fadeIn = 0f;
        }
        // Content is shown only when content, pose and projection are all present; otherwise the
        // fade resets, so the content fades in again when it reappears.
        boolean visible = current != null && framePose != null && frameProjection != null;
        if (visible) {
            updateVideos(current);
        } else {
            fadeIn = 0f;
        }
        // The screen pass runs first, then the same content is drawn into the recorder.
        drawScene(visible ? current : null);
        drawToRecorder(visible ? current : null);
    }

    /**
     * Pulls new video frames and advances the fade. The fade waits until every player used by the
     * content reports PLAYING; layers without a player don't hold it back.
     */
    private void updateVideos(Content current) {
        VideoPlayerHelper[] playerList = players.getPlayerList();
        boolean allPlaying = true;
        for (int layerIndex : current.order) {
            VideoPlayerHelper player = playerOf(playerList, current.playerOfLayer[layerIndex]);
            if (player == null) continue;
            if (player.isPlayableOnTexture()) player.updateVideoData();
            if (player.getStatus() != VideoPlayerHelper.MEDIA_STATE.PLAYING) allPlaying = false;
        }
        long now = System.nanoTime();
        if (current.noFading) {
            fadeIn = 1f;
        } else if (allPlaying) {
            // With fadeIn at 0.4 and 16 ms since the last frame, the new value is 0.416; the
            // result never exceeds 1.
            fadeIn = Math.min(1f, fadeIn + Math.min(now - lastFrameTime, MAX_FADE_STEP_NANOS) / FADE_IN_NANOS);
        }
        // Updated even while waiting for playback, so waiting time never counts toward the fade.
        lastFrameTime = now;
    }

    private void drawScene(Content current) {
        // Clears to transparent black even when nothing is visible, so a lost target leaves an
        // empty frame.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (current == null) return;
        // Overlap is decided by draw order alone, with alpha blending over the layers drawn
        // before.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        VideoPlayerHelper[] playerList = players.getPlayerList();
        for (int layerIndex : current.order) {
            int playerIndex = current.playerOfLayer[layerIndex];
            if (playerIndex >= 0) {
                VideoPlayerHelper player = playerOf(playerList, playerIndex);
                if (player != null && playerIndex < videoTextureIds.length) drawVideo(player, videoTextureIds[playerIndex]);
            } else if (current.textures != null) {
                drawImage(current.textures.getByLayerIndex(layerIndex));
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawVideo(VideoPlayerHelper player, int textureId) {
        // Nothing is drawn until the player can render to its texture and knows the video's size.
        if (!player.isPlayableOnTexture() || player.getVideoWidth() <= 0 || player.getVideoHeight() <= 0) return;
        TransformationParams params = player.getTransformationParams();
        // A mask value of 1 takes precedence over keying; without params the plain shader is used.
        boolean mask = params != null && params.getTransparencyMask() == 1;
        ShaderProgram program = programs[mask ? MASK : (params != null && params.isTransparent() ? KEYING : PLAIN)];
        // Only half of a masked frame's width counts toward its shape: 1280x360 gives 640 and an
        // aspect of 360/640 = 0.5625.
        float visibleWidth = mask ? player.getVideoWidth() / 2f : player.getVideoWidth();
        // apply the SurfaceTexture matrix (column-major) to the quad's texture coordinates
        player.getSurfaceTextureTransformMatrix(stMatrix);
        // In column-major order, s' = m0·s + m4·t + m12 and t' = m1·s + m5·t + m13; a vertical
        // flip (m5 = -1, m13 = 1) maps t = 0 to 1.
        for (int i = 0; i < 4; i++) {
            float s = VIDEO_TEX_COORDS[2 * i], t = VIDEO_TEX_COORDS[2 * i + 1];
            videoTexCoords.put(2 * i, stMatrix[0] * s + stMatrix[4] * t + stMatrix[12]);
            videoTexCoords.put(2 * i + 1, stMatrix[1] * s + stMatrix[5] * t + stMatrix[13]);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        drawQuad(program, params, player.getVideoHeight() / visibleWidth, videoTexCoords);
    }

    /**
     * Uploads the pixels on the first draw in a context and reuses the id afterwards. An id of 0
     * means "not uploaded", so once releaseTextures resets it, the next draw uploads again.
     */
    private void drawImage(Texture texture) {
        if (texture == null || texture.mWidth <= 0 || texture.mHeight <= 0) return;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (texture.mTextureID[0] == 0) {
            if (texture.mData == null) return;
            GLES20.glGenTextures(1, texture.mTextureID, 0);
            bindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
            // GL reads from the buffer's position, so it must start at 0.
            texture.mData.rewind();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.mWidth, texture.mHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.mData);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
        drawQuad(programs[IMAGE], texture.mTransformationParams, (float) texture.mHeight / texture.mWidth, IMAGE_TEX_COORDS);
    }

    /**
     * The model matrix is translate · rotX · rotY · rotZ · scale, with rotations in degrees. The
     * aspect stretches y so the unit quad keeps the media's proportions: 1920x1080 gives 0.5625.
     */
    private void drawQuad(ShaderProgram program, TransformationParams params, float aspect, FloatBuffer texCoords) {
        if (program == null || program.id == 0) return;
        float[] position = params == null ? null : params.getPosition();
        float[] rotation = params == null ? null : params.getRotation();
        float[] scale = params == null ? null : params.getScale();
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, valueAt(position, 0, 0f), valueAt(position, 1, 0f), valueAt(position, 2, 0f));
        Matrix.rotateM(model, 0, valueAt(rotation, 0, 0f), 1f, 0f, 0f);
        Matrix.rotateM(model, 0, valueAt(rotation, 1, 0f), 0f, 1f, 0f);
        Matrix.rotateM(model, 0, valueAt(rotation, 2, 0f), 0f, 0f, 1f);
        Matrix.scaleM(model, 0, valueAt(scale, 0, 1f), valueAt(scale, 1, 1f) * aspect, valueAt(scale, 2, 1f));
        Matrix.multiplyMM(modelView, 0, framePose, 0, model, 0);
        // mvp = projection · pose · model, using the frame's snapshots.
        Matrix.multiplyMM(mvp, 0, frameProjection, 0, modelView, 0);

        GLES20.glUseProgram(program.id);
        GLES20.glVertexAttribPointer(program.vertexHandle, 3, GLES20.GL_FLOAT, false, 0, QUAD_VERTICES);
        GLES20.glVertexAttribPointer(program.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(program.vertexHandle);
        GLES20.glEnableVertexAttribArray(program.texCoordHandle);
        GLES20.glUniformMatrix4fv(program.mvpHandle, 1, false, mvp, 0);
        GLES20.glUniform1i(program.samplerHandle, 0);
        // Keying uniforms are set only when params exist; the keying and mask programs are chosen
        // only in that case.
        if (params != null) {
            GLES20.glUniform3f(program.keyingColorHandle, params.getColorTransparentRed(),
                params.getColorTransparentGreen(), params.getColorTransparentBlue());
            GLES20.glUniform1f(program.threshHandle, params.getThresholdTransparent());
        }
        // The same fade applies to every layer of the content.
        GLES20.glUniform1f(program.fadeInHandle, fadeIn);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, QUAD_INDICES);
    }

    /**
     * Draws the scene again into the recorder's Surface through a second EGL surface on the same
     * context, then makes the screen surfaces current again so the GLSurfaceView swap still
     * reaches the screen.
     */
    private void drawToRecorder(Content current) {
        Surface target = recorderSurface;
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        // When the target changes or recording stops, the old target's EGL surface is destroyed
        // before any new one is made.
        if (recorderEglSurface != null && recorderEglSource != target) {
            EGL14.eglDestroySurface(display, recorderEglSurface);
            recorderEglSurface = null;
            recorderEglSource = null;
        }
        if (target == null) return;
        EGLContext context = EGL14.eglGetCurrentContext();
        // Saved so they can be made current again at the end.
        EGLSurface screenDraw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface screenRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        if (recorderEglSurface == null) {
            try {
                // The window surface uses the context's own config, which eglMakeCurrent requires.
                recorderEglSurface = EGL14.eglCreateWindowSurface(display, currentConfig(display, context), target,
                    new int[]{EGL14.EGL_NONE}, 0);
            } catch (RuntimeException e) {
                LogService.log(TAG, "Invalid recorder surface: " + e);
            }
            if (recorderEglSurface == null || recorderEglSurface.equals(EGL14.EGL_NO_SURFACE)) {
                LogService.log(TAG, "Could not create the recorder surface, EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
                recorderEglSurface = null;
                // The target is cleared only if it hasn't been replaced since this frame read it.
                if (recorderSurface == target) recorderSurface = null; // don't retry every frame
                return;
            }
            recorderEglSource = target;
        }
        // On failure the screen surface stays current, and this frame is missing from the
        // recording.
        if (!EGL14.eglMakeCurrent(display, recorderEglSurface, recorderEglSurface, context)) {
            LogService.log(TAG, "Could not make the recorder surface current, EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }
        // The screen's viewport is reused, so the recording gets the same framing as the screen.
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        drawScene(current);
        // Stamps the frame with the monotonic clock before it is queued to the recorder.
        EGLExt.eglPresentationTimeANDROID(display, recorderEglSurface, System.nanoTime());
        EGL14.eglSwapBuffers(display, recorderEglSurface);
        EGL14.eglMakeCurrent(display, screenDraw, screenRead, context);
    }

    /**
     * Finds the config the context was created with by querying its config ID and choosing the
     * single config with that ID.
     */
    private static EGLConfig currentConfig(EGLDisplay display, EGLContext context) {
        int[] configId = new int[1];
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
        int[] attributes = {EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE};
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        return configs[0];
    }

    private static VideoPlayerHelper playerOf(VideoPlayerHelper[] playerList, int playerIndex) {
        // A player index of -1 or one past the list gives null.
        return playerIndex >= 0 && playerIndex < playerList.length ? playerList[playerIndex] : null;
    }

    // forgets the GL ids of a content's image textures, deleting them first while their context is alive
    private static void releaseTextures(Content released, boolean delete) {
        if (released == null || released.textures == null) return;
        for (int i = 0; i < released.textures.size(); i++) {
            Texture texture = released.textures.get(i);
            if (texture == null || texture.mTextureID[0] == 0) continue;
            // Deleting is possible only while the context that owns the ids is alive; after a
            // context loss the ids are only reset.
            if (delete) GLES20.glDeleteTextures(1, texture.mTextureID, 0);
            texture.mTextureID[0] = 0;
        }
    }

    private static void bindTexture(int target, int textureId) {
        GLES20.glBindTexture(target, textureId);
        // Linear filtering with no mipmaps and clamp-to-edge wrapping let non-power-of-two sizes
        // work in GLES 2.0.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * A failed compile or link returns a program with id 0, which drawQuad skips, so one bad
     * shader hides only the layers that use it.
     */
    private static ShaderProgram createProgram(String fragmentSource, String samplerName) {
        ShaderProgram program = new ShaderProgram();
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VideoPlaybackShaders.VIDEO_PLAYBACK_VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) return program;
        int id = GLES20.glCreateProgram();
        GLES20.glAttachShader(id, vertexShader);
        GLES20.glAttachShader(id, fragmentShader);
        GLES20.glLinkProgram(id);
        // The shaders are only flagged here; GL frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            LogService.log(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(id));
            GLES20.glDeleteProgram(id);
            return program;
        }
        program.id = id;
        program.vertexHandle = GLES20.glGetAttribLocation(id, "vertexPosition");
        program.texCoordHandle = GLES20.glGetAttribLocation(id, "vertexTexCoord");
        program.mvpHandle = GLES20.glGetUniformLocation(id, "modelViewProjectionMatrix");
        program.samplerHandle = GLES20.glGetUniformLocation(id, samplerName);
        program.keyingColorHandle = GLES20.glGetUniformLocation(id, "keying_color");
        program.threshHandle = GLES20.glGetUniformLocation(id, "thresh");
        program.fadeInHandle = GLES20.glGetUniformLocation(id, "fadein");
        return program;
    }

    /**
     * Returns the shader id, or 0 after logging the compile error.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == GLES20.GL_TRUE) return shader;
        LogService.log(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        return 0;
    }

    /**
     * A null or short array falls back per component: scale [2, 2] gives z = 1.
     */
    private static float valueAt(float[] values, int index, float fallback) {
        return values != null && values.length > index ? values[index] : fallback;
    }

    /**
     * A direct, native-order buffer with its position reset to 0, as glVertexAttribPointer
     * expects.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
