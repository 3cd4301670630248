/*
 * Streams each active trail's particle ring into its own GL buffer and draws it as points with
 * MeteorParticleShader. init builds the shader and one buffer per trail. draw uploads only the
 * slots written since the previous frame, then moves headIndex up to writeIndex. GameView calls
 * bind, draw and unbind in that order every frame. invalidate clears the static flag so the next
 * init rebuilds everything in a new context.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.gl.GlState;
import torrozo.software.graphics.Color2;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Trail;
import torrozo.software.spaceblobs.views.shaders.MeteorParticleShader;

public abstract class BlobRenderer
{
	protected static boolean initialized = false;
	protected static int[] buffers;

	protected static MeteorParticleShader shader;

	public static void bind()
	{
		shader.use();

		GlState.setCullFace(true);
		GlState.setDepthTest(true);
		// Depth test is on but depth writes are off, so the spheres can hide particles while the
		// particles hide nothing.
		GlState.setDepthMask(false);
		GlState.setBlend(false);
	}

	protected static void init(Context context)
	{
		if (initialized)
			return;

		shader = new MeteorParticleShader();
		shader.loadShaders(context);

		buffers = new int[GameState.TRAIL_COUNT];

		GLES20.glGenBuffers(buffers.length, buffers, 0);
		for (int i = 0; i < buffers.length; i++)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[i]);
			// 5040 bytes is 180 vertices of 28 bytes each: 3 position floats, 3 velocity floats
			// and 1 timestamp float. Passing null only reserves the storage.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 5040, null, GLES20.GL_DYNAMIC_DRAW);
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		initialized = true;
	}

	public static void draw(GameState state, RenderState renderState)
	{
		shader.setMatrix(renderState.projection);
		shader.setParticleSize(renderState.density);

		// The lock is held for the whole loop, so headIndex, writeIndex and vertexBuffer are read
		// consistently with any code that takes the same lock.
		state.particleLock.lock();

		for (int i = 0; i < state.trails.length; i++)
		{
			Trail t = state.trails[i];
			if (!t.active)
				continue;

			// each trail is a ring of 180 vertices; upload only what was written since the last frame
			int off0 = t.headIndex;
			int cnt0;
			int off1;
			int cnt1;

			// Wrapped case, for example head 170 and write 10: the first range is slots 170 to 179
			// (10 slots) and the second is slots 0 to 9. Unwrapped case, head 20 and write 50: one
			// range of 30 slots, and off1 = -1 marks that there is no second range. If head equals
			// write, nothing is uploaded.
			if (t.writeIndex < t.headIndex)
			{
				cnt1 = t.writeIndex;
				cnt0 = 180 - off0;
				off1 = 0;
			}
			else
			{
				cnt0 = t.writeIndex - t.headIndex;
				cnt1 = 0;
				off1 = -1;
			}

			t.headIndex = t.writeIndex;

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[i]);
			GLES20.glVertexAttribPointer(shader.getPositionAttribute(), 3, GLES20.GL_FLOAT, false, 28, 0);
			GLES20.glVertexAttribPointer(shader.getVelocityAttribute(), 3, GLES20.GL_FLOAT, false, 28, 12);
			GLES20.glVertexAttribPointer(shader.getTimestampAttribute(), 1, GLES20.GL_FLOAT, false, 28, 24);
			GLES20.glEnableVertexAttribArray(shader.getPositionAttribute());
			GLES20.glEnableVertexAttribArray(shader.getVelocityAttribute());
			GLES20.glEnableVertexAttribArray(shader.getTimestampAttribute());

			// The buffer position counts floats (7 per vertex), but glBufferSubData offsets count
			// bytes (28 per vertex).
			t.vertexBuffer.position(off0 * 7);
			GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, off0 * 28, cnt0 * 28, t.vertexBuffer);

			if (off1 != -1)
			{
				t.vertexBuffer.position(off1 * 7);
				GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, off1 * 28, cnt1 * 28, t.vertexBuffer);
			}
			Color2 c = GameView.COLORS[t.color.ordinal()];
			shader.setBlobColor(c);
			shader.setCurrentTime(t.time);

			// All t.count points are drawn, not only the new ones. Slots uploaded in earlier
			// frames are still in the GL buffer.
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, t.count);

			GLES20.glDisableVertexAttribArray(shader.getPositionAttribute());
			GLES20.glDisableVertexAttribArray(shader.getVelocityAttribute());
			GLES20.glDisableVertexAttribArray(shader.getTimestampAttribute());
		}

		state.particleLock.unlock();
	}

	public static void unbind()
	{
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public static void invalidate()
	{
		initialized = false;
	}
}
