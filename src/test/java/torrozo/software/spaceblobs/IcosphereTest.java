/*
 * Checks that a level-3 icosphere has the expected size and that findFace returns each face from
 * its own centre, starting from a distant face or from the face itself.
 */
package torrozo.software.spaceblobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import torrozo.software.mesh.Face;
import torrozo.software.mesh.Icosphere;

public class IcosphereTest
{
	@Test
	public void findFaceReturnsTheFaceNearestThePoint()
	{
		Icosphere sphere = new Icosphere(3, true);
		// 20 * 4^3 = 320 faces and 10 * 4^3 + 2 = 162 vertices.
		assertEquals(320, sphere.faces.size());
		assertEquals(162, sphere.vertices.size());
		Face far = sphere.faces.get(0);
		for (Face face : sphere.faces)
		{
			assertSame(face, sphere.findFace(face.getCenter(), far));
			assertSame(face, sphere.findFace(face.getCenter(), face));
		}
	}
}
