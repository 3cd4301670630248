/*
 * A single, shared, static vector that any class may read or change.
 */
package torrozo.software.spaceblobs.model;

import torrozo.software.mesh.Vector3;

/**
 * Drift that trails add to their particles each step; nothing moves it, so it stays zero.
 */
public class Movement
{
	public static Vector3 direction = new Vector3();
}
