/*
 * Bridges a GLSurfaceView's render callbacks to a NativeRenderer and then to every registered
 * RendererListener, in that order for each callback. While separateRenderAndLogic is false, each
 * drawn frame also runs the update step on the GL thread. Once useSeparatedRenderAndLogicUpdates
 * is called, nothing turns that back on, so the caller must drive onUpdate. Pause and destroy run
 * the native call on a helper thread and block until it ends.
 */
package com.evvivo.common.rendering.internal;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Process;

import com.evvivo.common.rendering.RenderExtension;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, RenderExtension {

	/**
	 * Nulls are never added, so a null extension passed to the constructor is skipped.
	 */
	private List<RendererListener> listeners;
	private final NativeRenderer nativeRenderer;
	private final Context context;
	private boolean separateRenderAndLogic;

	public GlRenderer(final NativeRenderer nativeRenderer, final RenderExtension extension,
					  final Context context, final boolean separateRenderAndLogic) {
		this.context = context;
		this.separateRenderAndLogic = separateRenderAndLogic;
		this.listeners = new ArrayList<>();
		this.nativeRenderer = nativeRenderer;
		addListener(extension);
	}

	public NativeRenderer getNativeRenderer() {
		return nativeRenderer;
	}

	public void addListener(final RendererListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Returns only after the native destroy completes on its helper thread; an interrupt while
	 * waiting becomes a RuntimeException.
	 */
	public void destroy() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (nativeRenderer != null) {
					nativeRenderer.destroy();
				}
			}
		});
		try {
			t.start();
			if (t.isAlive()) {
				t.join();
			}
		} catch (final InterruptedException e) {
			throw new RuntimeException("Could not join pause/destroy thread in Evvivo SDK _renderService view, please check life-cycle calls");
		}
	}

	public void removeListener(final RendererListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClearDepthf(1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// With combined logic, this frame's update runs before the native draw, so the drawn state
		// is current.
		if(!separateRenderAndLogic)onUpdate();
		nativeRenderer.onDrawFrame();
		
		for (RendererListener listener: this.listeners) {
			listener.onDrawFrame(gl);
		}
	}

	@Override
	public void onPause() {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (nativeRenderer != null) {
					nativeRenderer.onPause();
				}
			}
		});
		t.start();
		try {
			if (t.isAlive()) {
				t.join();
			}
		} catch (final InterruptedException e) {
			// Unlike destroy, an interrupt here is only printed, and the native pause may still be
			// running when this returns.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		nativeRenderer.onResume();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// The context must be an Activity; its display rotation is passed along with the new size.
		nativeRenderer.onSurfaceChanged(width, height, ((Activity) context).getWindowManager().getDefaultDisplay().getRotation());

		for (RendererListener listener : listeners) {
			listener.onSurfaceChanged(gl, width, height);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Affects the calling thread, which is the GL thread when GLSurfaceView invokes this
		// callback.
		Process.setThreadPriority(1);
		nativeRenderer.onSurfaceCreated();

		for (RendererListener listener: listeners) {
			listener.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void onUpdate() {
		nativeRenderer.onUpdate();

		for (RendererListener listener: listeners) {
			listener.onUpdate();
		}
	}

	@Override
	public void useSeparatedRenderAndLogicUpdates() {
		this.separateRenderAndLogic = true;
	}
}
