/*
 * Draws a lumpy grey sphere at each active trail's position. init builds an icosphere and scales
 * each vertex by a random factor from a fixed-seed Random. It gives each vertex a grey shade based
 * on its new radius, then uploads a short index buffer and one vertex buffer holding all positions
 * followed by all colours. draw places, spins and scales the mesh for each trail and issues an
 * indexed draw. bind must come before draw, and unbind after it.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import torrozo.software.gl.GlState;
import torrozo.software.graphics.Color2;
import torrozo.software.matrix.Matrix2;
import torrozo.software.mesh.Face;
import torrozo.software.mesh.Icosphere;
import torrozo.software.mesh.Vector3;
import torrozo.software.mesh.Vertex;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.Trail;
import torrozo.software.spaceblobs.views.shaders.MeteorShader;

public abstract class SphereRenderer
{
	protected static boolean initialized = false;
	protected static int[] vertexBuffer;
	protected static int[] indexBuffer;
	protected static int indexCount;
	protected static MeteorShader shader;

	private static Matrix2 modelMatrix;
	private static Matrix2 tempMatrix;
	private static int vertexCount = -1;
	private static Vector3 position;

	public static void bind()
	{
		shader.use();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0]);
		GLES20.glVertexAttribPointer(shader.getPositionAttribute(), 3, GLES20.GL_FLOAT, false, 4 * 3, 0);
		// The colour block starts after all positions, at byte offset vertexCount × 12, with a
		// 16-byte stride.
		GLES20.glVertexAttribPointer(shader.getColorAttribute(), 4, GLES20.GL_FLOAT, false, 4 * 4, vertexCount * 12);
		GLES20.glEnableVertexAttribArray(shader.getPositionAttribute());
		GLES20.glEnableVertexAttribArray(shader.getColorAttribute());

		GlState.setCullFace(true);
		GlState.setDepthTest(true);
		GlState.setDepthMask(true);
		GlState.setBlend(false);
	}

	protected static void init(Context context)
	{
		if (initialized)
			return;

		// Seed 0 makes every init, including one after invalidate, produce the same shape.
		Random r = new Random(0);

		Icosphere sphere = new Icosphere(3, false);

		shader = new MeteorShader();
		shader.loadShaders(context);

		vertexCount = sphere.vertices.size();

		indexBuffer = new int[1];
		GLES20.glGenBuffers(1, indexBuffer, 0);

		// Three unsigned-short indices per face, so each vertex index must fit in 16 bits.
		indexCount = sphere.faces.size() * 3;
		int size = indexCount * 2;

		ShortBuffer indices = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).asShortBuffer();

		for (Face f : sphere.faces)
		{
			Vertex a = f.vertices.get(0);
			Vertex b = f.vertices.get(1);
			Vertex c = f.vertices.get(2);

			indices.put(a.index);
			indices.put(b.index);
			indices.put(c.index);
		}
		indices.position(0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0]);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, size, indices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

		// positions (3 floats) followed by colors (4 floats) per vertex
		size = vertexCount * 12 + vertexCount * 16;

		FloatBuffer vertices = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).asFloatBuffer();

		for (int i = 0; i < sphere.vertices.size(); i++)
		{
			Vertex v = sphere.vertices.get(i);
			// The factor is 0.5 + r × 0.5, which lies in [0.5, 1.0). It changes the icosphere
			// vertex in place, so the colour loop below reads the scaled position.
			v.position.scale(0.5f + r.nextFloat() * 1.0f / 2.0f);

			vertices.put(v.position.toArray());
		}

		for (int i = 0; i < sphere.vertices.size(); i++)
		{
			Vertex v = sphere.vertices.get(i);

			// The shade is the radius minus 0.6, clamped at 0. A radius of 0.9 gives grey 0.3, and
			// any radius below 0.6 gives black.
			float c = v.position.length() - .6f;

			if (c < 0)
				c = 0;

			vertices.put(c);
			vertices.put(c);
			vertices.put(c);
			vertices.put(1.0f);
		}
		vertices.position(0);

		vertexBuffer = new int[1];
		GLES20.glGenBuffers(1, vertexBuffer, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, vertices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		modelMatrix = new Matrix2();
		tempMatrix = new Matrix2();

		initialized = true;
	}

	public static void draw(GameState state, RenderState renderState)
	{
		for (int i = 0; i < state.trails.length; i++)
		{
			Trail t = state.trails[i];

			if (!t.active)
				continue;

			// normalize gives a unit direction, so the distance from the centre comes from the
			// scale below alone.
			position = new Vector3(t.face.getCenter()).normalize();
			// Places the sphere at distance 2 - t.fall along the face's normalized centre; fall
			// 0.3 gives 1.7.
			position.scale(1.0f - t.fall + 1.0f);

			tempMatrix.setIdentity();
			tempMatrix.translate(position);
			tempMatrix.rotate(t.spin, t.spinAxis);
			// Radii stay under 1 after the jitter, so each drawn sphere stays under 0.085 in
			// radius.
			tempMatrix.scale(0.085f);

			modelMatrix.copyFrom(renderState.projection);
			modelMatrix.multiply(tempMatrix.getMatrix());
			shader.setMatrix(modelMatrix);

			Color2 c = GameView.COLORS[t.color.ordinal()];
			shader.setBlobColor(c);

			// Offset 0 refers to the element buffer bound in bind.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
		}
	}

	public static void unbind()
	{
		GLES20.glDisableVertexAttribArray(shader.getPositionAttribute());
		GLES20.glDisableVertexAttribArray(shader.getColorAttribute());
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	public static void invalidate()
	{
		initialized = false;
	}
}
