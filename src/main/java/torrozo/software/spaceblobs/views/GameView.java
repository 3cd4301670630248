/*
 * A GLSurfaceView that renders itself with GLES 2. onSurfaceCreated sets fixed GL state and clears
 * the init flag of each static renderer, so everything is rebuilt in the new context.
 * onSurfaceChanged works out the viewport, point size, projection and 2D scale factors and stores
 * them in renderState. onDrawFrame lazily initialises all renderers on the first frame that has a
 * running state. After that, each frame copies the camera from the shared GameState, draws the 3D
 * passes and then the 2D overlays. Every pass receives the same renderState.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import torrozo.software.graphics.Color2;
import torrozo.software.matrix.Matrix2;
import torrozo.software.spaceblobs.model.ControlMode;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Settings;
import torrozo.software.spaceblobs.model.Updatable;

public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	/**
	 * Looked up by the ordinal of a trail or sprite colour. Entry 0 is transparent black.
	 */
	public static final Color2[] COLORS = {new Color2(0, 0, 0, 0), new Color2(1f, .1f, .1f, 1f), new Color2(0, 1, 0, 1), new Color2(.2f, .2f, 1f, 1f), new Color2(.95f, 1f, .05f, 1f),
		new Color2(.1f, .9f, 1f, 1f), new Color2(.95f, .15f, 1f, 1f), new Color2(1, 1, 1, 1)};

	private GameState state;
	private Updatable loop;
	private RenderState renderState = new RenderState();

	/**
	 * projection holds only the perspective. view is a scratch matrix that each lookAt call
	 * overwrites.
	 */
	Matrix2 projection = new Matrix2();
	Matrix2 view = new Matrix2();

	private boolean initialized = false;
	private long lastFrameNanos = 0;

	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setupGl();
	}

	public GameView(Context context)
	{
		super(context);
		setupGl();
	}

	private void setupGl()
	{
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	/**
	 * Copies the shared camera fields under cameraLock, then builds both matrices from the copy
	 * alone.
	 */
	private void updateCamera()
	{
		long now = System.nanoTime();
		// Nanoseconds divided by 1e9 gives seconds.
		renderState.deltaTime = (double) (now - lastFrameNanos) / 1000000000.0D;
		lastFrameNanos = now;

		// The lock covers only the copy. All later maths uses renderState, so the game thread is
		// not held up during matrix building.
		state.cameraLock.lock();
		renderState.zoom = state.zoom;
		renderState.cameraForward.set(state.axisZ);
		renderState.origin.set(state.origin);
		renderState.cameraUp.set(state.axisX);
		state.cameraLock.unlock();

		// camera placed opposite the forward direction, scaled by zoom, looking at the origin
		renderState.cameraOffset.set(-renderState.cameraForward.x * renderState.zoom, -renderState.cameraForward.y * renderState.zoom, -renderState.cameraForward.z * renderState.zoom);

		view.lookAt(renderState.cameraOffset.x, renderState.cameraOffset.y, renderState.cameraOffset.z, 0, 0, 0, renderState.cameraUp.x, renderState.cameraUp.y, renderState.cameraUp.z);
		// renderState.projection is perspective times an orbiting view, used for world geometry.
		renderState.projection.copyFrom(projection);
		renderState.projection.multiply(view.getMatrix());

		// camera at the origin looking along the forward direction
		view.lookAt(0, 0, 0, renderState.cameraForward.x, renderState.cameraForward.y, renderState.cameraForward.z, renderState.cameraUp.x, renderState.cameraUp.y, renderState.cameraUp.z);
		// viewMatrix places the eye at the origin, so it has rotation only and no translation.
		renderState.viewMatrix.copyFrom(projection);
		renderState.viewMatrix.multiply(view.getMatrix());
	}

	public void setState(GameState state)
	{
		this.state = state;
	}

	public void setLoop(Updatable loop)
	{
		this.loop = loop;
	}

	@Override
	public void onDrawFrame(GL10 arg0)
	{
		if ((state == null) || (!state.running))
			return;

		if (!initialized)
		{
			// Called before the init calls because SkyboxView.initialize reads renderState.
			updateCamera();

			SphereView.initialize(getContext(), state);
			SkyboxView.initialize(getContext(), renderState);
			TargetView.initialize(getContext());
			HudView.loadResources(getContext());
			SphereRenderer.init(getContext());
			BlobRenderer.init(getContext());
			RingRenderer.init(getContext());
			TriangleRenderer.init(getContext());
			FullScreenQuad.init(getContext());

			initialized = true;
			state.surfaceReady = true;
			loop.update();
			// Resets the timer so the time spent initialising does not count toward the next
			// deltaTime. The updateCamera call above used lastFrameNanos = 0, which gave a
			// meaningless delta.
			lastFrameNanos = System.nanoTime();
		}

		// drawing
		updateCamera();
		SkyboxView.enableAttributes();
		SkyboxView.draw(state, renderState);
		SkyboxView.disableAttributes();

		SphereView.enableAttributes();
		SphereView.drawSphere(state, renderState);
		SphereView.disableAttributes();

		SphereRenderer.bind();
		SphereRenderer.draw(state, renderState);
		SphereRenderer.unbind();

		BlobRenderer.bind();
		BlobRenderer.draw(state, renderState);
		BlobRenderer.unbind();

		RingRenderer.bind();
		RingRenderer.draw(state, renderState);
		RingRenderer.unbind();

		SphereView.enableAttributes();
		SphereView.drawHaze(state, renderState);
		SphereView.disableAttributes();

		// In IDLE mode only the 3D scene is drawn.
		if (state.mode == GameState2.IDLE)
			return;

		// 2D drawing
		if ((Settings.getInstance().controlMode == ControlMode.FOLLOW) && (state.dragReset))
		{
			TriangleRenderer.bind();
			TriangleRenderer.draw(state, renderState);
			TriangleRenderer.unbind();
		}

		TargetView.beginDraw();
		TargetView.drawTargetIndicator(state, renderState);
		TargetView.endDraw();

		HudView.setupRenderState();
		HudView.drawHud(state, renderState);
		HudView.finishFrame();

		// The fade pass runs only when endProgress is non-zero.
		if (state.endProgress == 0.0f)
			return;

		FullScreenQuad.bind();
		FullScreenQuad.drawFade(state);
		FullScreenQuad.unbind();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		GLES20.glViewport(0, 0, width, height);

		renderState.screenWidth = width;
		renderState.screenHeight = height;
		renderState.landscape = (height > width);

		// query the supported point size range
		float[] v = new float[2];
		GLES20.glGetFloatv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, v, 0);

		// The factor is 1/360 of the height: 1080 gives 3.0 after rounding. The result is then
		// clamped into the point size range the GL reports.
		renderState.density = 0.0027777778f * height;
		renderState.density = Math.round(renderState.density);

		// clamp to the supported point size range
		if (renderState.density < v[0])
			renderState.density = (float) Math.ceil(v[0]);
		if (renderState.density > v[1])
			renderState.density = (float) Math.floor(v[1]);

		// setup projection
		renderState.aspect = (float) width / (float) height;

		// when the surface is taller than wide, derive the vertical fov so the horizontal fov stays at 36 degrees
		double fovVertical = renderState.landscape ? 2 * Math.toDegrees(Math.atan(Math.tan(Math.toRadians(18)) / renderState.aspect)) : 36;

		projection.perspective((float) fovVertical, renderState.aspect, 0.01f, 20.0f);

		// The shorter axis gets a factor below 1. For a 1080×1920 surface, scaleY = 1080/1920 =
		// 0.5625.
		if (renderState.landscape)
		{
			renderState.scaleX = 1;
			renderState.scaleY = (float) width / (float) height;
		}
		else
		{
			renderState.scaleX = (float) height / (float) width;
			renderState.scaleY = 1;
		}

		SkyboxView.createRenderTarget(renderState);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		Log.d("Extensions:", GLES20.glGetString(GLES20.GL_EXTENSIONS));
		String v = GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION);
		if ((v != null) && (v.length() > 0))
			Log.d("GLSL ES: ", v);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);

		// Frames are drawn continuously, not on request.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		SphereView.reset();
		SkyboxView.reset();
		TargetView.release();
		HudView.release();
		SphereRenderer.invalidate();
		BlobRenderer.invalidate();
		RingRenderer.invalidate();
		TriangleRenderer.invalidate();
		FullScreenQuad.invalidate();
	}
}
