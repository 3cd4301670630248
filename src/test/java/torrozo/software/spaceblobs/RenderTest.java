/*
 * Drives the game view's renderer with no GL context and checks the sphere buffers it builds and
 * the packing of the font atlas. The first test runs one frame and expects it to throw from the
 * HUD. It then reads the buffers that frame left in the shared game state. The second test builds
 * them through g.firstFrame() and checks how seam vertices are copied. Every GL argument is null,
 * so only Java-side results can be checked.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import torrozo.software.mesh.Vertex;
import torrozo.software.spaceblobs.views.GameView;

@RunWith(RobolectricTestRunner.class)
public class RenderTest extends GameTest
{
	@Test
	public void firstFrameBuildsSphereBuffersAndStopsInHud() throws Exception
	{
		g = new Games();
		GameView view = (GameView) g.main.findViewById(R.id.gameView);
		// Null GL objects are passed because the checks read only Java-side buffers; 1080 by 1920
		// is the surface size.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 1080, 1920);
		// The frame is expected to fail partway, so the exception is caught and kept for the
		// checks below instead of ending the test.
		RuntimeException hud = null;
		try
		{
			view.onDrawFrame(null);
		}
		catch (RuntimeException e)
		{
			hud = e;
		}
		// the HUD font's glyph set is hidden in the code, so the first frame's init ends there
		assertNotNull(hud);
		// A HudView frame on the stack shows the failure came from the HUD, and the checks below
		// show the sphere buffers were already built by then.
		assertTrue(Arrays.stream(hud.getStackTrace()).anyMatch(f -> f.getClassName().endsWith("HudView")));
		int vertices = g.state.mesh.vertices.size();
		// There is one mirror slot per mesh vertex, indexed by Vertex.index.
		assertEquals(vertices, g.state.mirrorIndex.length);
		assertNotNull(g.state.colorBuffer);
		assertNotNull(g.state.tallyBuffer);
	}

	@Test
	public void seamVerticesGetOneDuplicateEachPastTheMeshVertices() throws Exception
	{
		g = new Games();
		g.firstFrame();
		int vertices = g.state.mesh.vertices.size();
		int duplicates = 0;
		for (Vertex v : g.state.mesh.vertices)
		{
			// A value of -1 marks a vertex with no copy.
			short mirror = g.state.mirrorIndex[v.index];
			if (mirror != -1)
			{
				// Copies are numbered after the original vertices, so with 100 vertices every copy
				// index is 100 or more.
				assertTrue(mirror >= vertices);
				duplicates++;
				// a vertex at the u seam (atan2 = ±π) is the one that gets a copy
				assertTrue(v.texCoord.u < 0.25f || v.texCoord.u > 0.75f);
			}
		}
		assertTrue(duplicates > 0);
		// The color buffer holds four entries per drawn vertex, copies included: 100 vertices and
		// 10 copies give a capacity of 440.
		assertEquals(4 * (vertices + duplicates), g.state.colorBuffer.capacity());
		// The count of distinct targets equals the copy count, so no two vertices share one copy.
		assertEquals(duplicates, Arrays.stream(box(g.state.mirrorIndex)).filter(m -> m != -1).distinct().count());
	}

	/**
	 * Native graphics mode makes Paint measure real glyph sizes, which the packing depends on.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void fontAtlasGrowsUntilEveryGlyphFits()
	{
		android.graphics.Paint paint = new android.graphics.Paint();
		paint.setTextSize(72);
		// These are character codes 32 through 255, 224 in all.
		char[] glyphs = new char[224];
		for (int i = 0; i < glyphs.length; i++)
			glyphs[i] = (char) (32 + i);
		torrozo.software.gl.FontAtlas atlas = new torrozo.software.gl.FontAtlas(null, paint, null, 72, glyphs);
		// The atlas is indexed by char code, and entry 3 of each glyph's uvs must stay within 1 on
		// both axes.
		for (char c : glyphs)
			assertTrue(c + " lies outside the texture", atlas.uvs[c][3].u <= 1 && atlas.uvs[c][3].v <= 1);
	}

	/**
	 * Boxes the values because Arrays.stream has no short[] overload.
	 */
	private static Short[] box(short[] values)
	{
		Short[] boxed = new Short[values.length];
		for (int i = 0; i < values.length; i++)
			boxed[i] = values[i];
		return boxed;
	}
}
