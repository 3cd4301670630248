/*
 * Draws a full clip-space square with FadeoutShader, using state.endProgress as its alpha. init
 * uploads four corner vertices once into a static buffer. bind sets up the attribute, turns
 * blending on and turns depth test and culling off, so the quad lies over the whole scene.
 * drawFade must be called between bind and unbind.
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
import torrozo.software.spaceblobs.views.shaders.FadeoutShader;

/**
 * Draws a quad over the whole clip space, blended with state.endProgress, on top of everything else.
 */
public class FullScreenQuad
{
	private static boolean initialized = false;
	public static FadeoutShader shader;
	private static int[] buffer;

	public static void bind()
	{
		shader.use();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		GLES20.glVertexAttribPointer(shader.getPositionAttribute(), 2, GLES20.GL_FLOAT, false, 8, 0);
		GLES20.glEnableVertexAttribArray(shader.getPositionAttribute());
		GlState.setCullFace(false);
		GlState.setBlend(true);
		GlState.setDepthTest(false);
		GlState.setDepthMask(false);
	}

	public static void init(Context context)
	{
		if (initialized)
			return;

		shader = new FadeoutShader();
		shader.loadShaders(context);

		// 32 bytes: four vertices of two floats, four bytes each.
		FloatBuffer fb = ByteBuffer.allocateDirect(8 * 2 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();

		Vector2Buffer[] vertices = new Vector2Buffer[4];
		buffer = new int[1];

		// With the order bottom-left, bottom-right, top-left, top-right, the triangle strip gives
		// triangles (0,1,2) and (1,2,3), which cover the square. Culling is off in bind, so the
		// winding of each triangle does not matter.
		vertices[0] = new Vector2Buffer(new Vector2(-1.0F, -1.0F));
		vertices[1] = new Vector2Buffer(new Vector2(1.0F, -1.0F));
		vertices[2] = new Vector2Buffer(new Vector2(-1.0F, 1.0F));
		vertices[3] = new Vector2Buffer(new Vector2(1.0F, 1.0F));

		for (int i = 0; i < vertices.length; i++)
			fb.put(vertices[i].toFloatBuffer());

		GLES20.glGenBuffers(1, buffer, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffer[0]);
		// put moved the position to the end, so it is rewound before the upload reads from it.
		fb.position(0);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 2 * 2, fb, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		initialized = true;

		GlUtil.checkError("FadeOutView.Initialize");
	}

	public static void drawFade(GameState state)
	{
		shader.setAlpha(state.endProgress);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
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
