/*
 * Draws a translucent pillar for each active sprite from one static open-cylinder mesh. init
 * builds the mesh once. For each sprite, draw builds a model matrix (rotate, lift, scale),
 * multiplies it onto renderState.projection and draws the strip twice, culling first front faces
 * and then back faces. bind must come before draw, and unbind after it.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.gl.GlState;
import torrozo.software.matrix.Matrix2;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Sprite;
import torrozo.software.spaceblobs.views.shaders.PillarShader;

public abstract class RingRenderer
{
	protected static boolean initialized = false;
	protected static int[] buffers;
	protected static PillarShader shader;

	private static Matrix2 modelMatrix;
	private static Matrix2 tempMatrix;
	private static int vertexCount = -1;

	public static void bind()
	{
		shader.use();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
		GLES20.glVertexAttribPointer(shader.getPositionAttribute(), 3, GLES20.GL_FLOAT, false, 4 * 3, 0);
		GLES20.glEnableVertexAttribArray(shader.getPositionAttribute());

		GlState.setCullFace(true);
		GlState.setDepthTest(true);
		// Unlike the particle pass, this one writes depth while blending.
		GlState.setDepthMask(true);
		GlState.setBlend(true);
	}

	protected static void init(Context context)
	{
		if (initialized)
			return;

		shader = new PillarShader();
		shader.loadShaders(context);

		int k = 16;
		// 16 segments give 17 angle steps; the last step repeats the first to close the tube. Two
		// vertices per step gives 34 vertices, and 34 × 12 = 408 bytes.
		vertexCount = (k + 1) * 2;
		int size = vertexCount * 12;

		FloatBuffer vertices = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).asFloatBuffer();

		// open cylinder of unit radius and height as a triangle strip
		for (int i = 0; i <= k; i++)
		{
			// Each step writes a bottom vertex (y 0) and then a top vertex (y 1) at angle 2πi/16,
			// so the strip alternates between the two rims.
			vertices.put((float) Math.cos(i * Math.PI * 2 / k));
			vertices.put(0.0f);
			vertices.put((float) Math.sin(i * Math.PI * 2 / k));
			vertices.put((float) Math.cos(i * Math.PI * 2 / k));
			vertices.put(1.0f);
			vertices.put((float) Math.sin(i * Math.PI * 2 / k));
		}
		vertices.position(0);

		buffers = new int[1];
		GLES20.glGenBuffers(1, buffers, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, vertices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		modelMatrix = new Matrix2();
		tempMatrix = new Matrix2();

		initialized = true;
	}

	public static void draw(GameState state, RenderState renderState)
	{
		// The camera's forward direction is set once per frame, before the sprite loop.
		shader.setForward(renderState.cameraForward);

		for (int i = 0; i < state.sprites.length; i++)
		{
			Sprite s = state.sprites[i];

			if (!s.active)
				continue;

			tempMatrix.setIdentity();

			tempMatrix.rotate(s.tilt, s.axis);
			tempMatrix.translate(0, 0.85f, 0);
			// The unit cylinder is stretched 9 along its axis and by s.width across it, and lifted
			// 0.85.
			tempMatrix.scale(s.width, 9, s.width);

			modelMatrix.copyFrom(renderState.projection);
			modelMatrix.multiply(tempMatrix.getMatrix());
			shader.setMatrix(modelMatrix);
			shader.setColor(GameView.COLORS[s.color.ordinal()]);

			// inside faces first, then outside faces
			GLES20.glCullFace(GLES20.GL_FRONT);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			// This restores GL_BACK, the setting from onSurfaceCreated, which later passes rely
			// on.
			GLES20.glCullFace(GLES20.GL_BACK);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
		}
	}

	public static void unbind()
	{
		GLES20.glDisableVertexAttribArray(shader.getPositionAttribute());
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public static void invalidate()
	{
		initialized = false;
	}
}
