/*
 * Draws the follow-mode drag indicator in clip space. A row of outlined triangles runs from the
 * drag start toward the last touch point, spaced every 30 pixels. Two filled triangles sit at the
 * start, pointing along and against the accumulated drag direction. One static three-vertex buffer
 * is reused, and the shader receives the angle, scale and offset for each draw. bind must come
 * before draw, and unbind after it.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.gl.GlState;
import torrozo.software.gl.GlUtil;
import torrozo.software.core.gl.buffer.Vector2Buffer;
import torrozo.software.mesh.Vector2;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.views.shaders.FollowIndicatorShader;

public class TriangleRenderer
{
	private static boolean initialized = false;
	public static FollowIndicatorShader shader;
	private static int[] buffer;

	public static void bind()
	{
		shader.use();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		GLES20.glVertexAttribPointer(shader.getPositionAttribute(), 2, GLES20.GL_FLOAT, false, 8, 0);
		GLES20.glEnableVertexAttribArray(shader.getPositionAttribute());
		GlState.setCullFace(false);
		GlState.setBlend(false);
		GlState.setDepthTest(false);
		GlState.setDepthMask(false);
	}

	public static void init(Context context)
	{
		if (initialized)
			return;

		shader = new FollowIndicatorShader();
		shader.loadShaders(context);

		// 24 bytes: three vertices of two floats, four bytes each.
		FloatBuffer fb = ByteBuffer.allocateDirect(8 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();

		Vector2Buffer[] vertices = new Vector2Buffer[3];
		buffer = new int[1];

		// The apex is at (0,1) and the base runs from -0.5 to 0.5 on y = 0, so before rotation the
		// triangle points along +y.
		vertices[0] = new Vector2Buffer(new Vector2(0, 1));
		vertices[1] = new Vector2Buffer(new Vector2(-0.5F, 0F));
		vertices[2] = new Vector2Buffer(new Vector2(0.5F, 0f));

		for (int i = 0; i < vertices.length; i++)
			fb.put(vertices[i].toFloatBuffer());

		GLES20.glGenBuffers(1, buffer, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		fb.position(0);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 3, fb, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		initialized = true;

		GlUtil.checkError("FadeOutView.Initialize");
	}

	public static void draw(GameState state, RenderState renderState)
	{
		final float SZ = 0.04f;
		// The aspect factors from onSurfaceChanged keep the triangle from stretching on non-square
		// surfaces.
		float szx = SZ * renderState.scaleX;
		float szy = SZ * renderState.scaleY;

		// Example: a drag with dragAccumY 0 and positive dragAccumX gives an angle of -π/2.
		shader.setAngle((float) (-Math.atan2(state.dragAccumY, state.dragAccumX) - Math.PI * 0.5));
		shader.setScale(szx, szy);

		float sx = state.startX;
		float sy = state.startY;
		final float DOT = 30;
		float dx = state.lastX - sx;
		float dy = state.lastY - sy;
		float d = (float) Math.sqrt(dx * dx + dy * dy);
		// n counts whole 30-pixel steps, and the end point is snapped to n × 30 pixels along the
		// drag. A 95-pixel drag gives n = 3 and an end 90 pixels out. When d is 0, n is 0 and the
		// loop never reads the NaN end point.
		int n = (int) (d / DOT);
		float dx2 = sx + (dx / d) * n * DOT;
		float dy2 = sy + (dy / d) * n * DOT;

		shader.setScale(szx, szy);

		// dotted trail of outlined triangles between start and end, in screen pixels mapped to clip space
		for (int i = 1; i < n; i++)
		{
			// Example with n = 3: i = 1 gives t = 0.5 and i = 2 gives t = 1.0, so marks fall at 45
			// and 90 pixels.
			float t = i / (float) Math.max(1, (n - 1));

			// Converts pixels to clip space as 2x/width - 1, with y negated because screen y grows
			// downward. For example, x = 540 on a 1080-wide surface maps to 0.
			float x = 2 * (t * dx2 + (1 - t) * sx) / renderState.screenWidth - 1.0f;
			float y = -(2 * ((1 - t) * sy + t * dy2) / renderState.screenHeight - 1.0f);
			shader.setOffset(x, y);
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 3);
		}

		shader.setScale(szx, szy);
		shader.setOffset(2 * sx / renderState.screenWidth - 1.0f, -(2 * sy / renderState.screenHeight - 1.0f));
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
		// The angle differs from the first filled triangle by π, so the second one points the
		// opposite way.
		shader.setAngle((float) (-Math.atan2(state.dragAccumY, state.dragAccumX) + Math.PI * 0.5));
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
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
