/*
 * Boots libGDX once per JVM without a window, so tests can build stages, screens and the whole
 * game. File access and preferences are real, but GL is a Mockito mock that hands out object name
 * 1 and reports every shader compile and link as successful. Graphics and Input are mocks as well.
 * Tests drive the game by stubbing Headless.input and by reading back the stage that the code
 * installs as the input processor.
 */
package com.midenor.maze;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import java.nio.IntBuffer;
import org.mockito.stubbing.Answer;

/** Starts libGDX once without a window: real files, preferences and mock audio, a mocked GL and input on a 480 x 800 screen. */
public final class Headless {
    public static Input input;

    /**
     * The null check on input turns calls from each test's setup after the first into no-ops.
     * Being synchronized keeps two callers from booting twice.
     */
    public static synchronized void start() {
        if (input != null)
            return;
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = ".prefs-maze-test/";
        new HeadlessApplication(new ApplicationAdapter() {}, config);

        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        // For compile-status and link-status queries this writes 1 into the buffer's first slot,
        // so shaders look compiled and linked. Any other query leaves the buffer untouched.
        Answer<Void> compiled = call -> {
            int name = call.getArgument(1);
            if (name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS)
                call.<IntBuffer>getArgument(2).put(0, 1);
            return null;
        };
        doAnswer(compiled).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(compiled).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        Gdx.gl = Gdx.gl20 = gl;

        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(480);
        when(graphics.getHeight()).thenReturn(800);
        when(graphics.getDeltaTime()).thenReturn(1 / 30f);
        Gdx.graphics = graphics;
        input = mock(Input.class);
        // The one-slot array lets both lambdas share the last processor that was set, so
        // getInputProcessor returns whatever setInputProcessor stored. GameJobsTest.actor depends
        // on this.
        Stage[] processor = new Stage[1];
        doAnswer(call -> processor[0] = call.getArgument(0)).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(call -> processor[0]);
        Gdx.input = input;
    }
}
