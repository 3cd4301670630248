/*
 * A per-frame bag of camera, matrix and screen values. GameView fills it in place and passes it to
 * every renderer. It has no methods and all fields are public.
 */
package torrozo.software.spaceblobs.views;

import torrozo.software.matrix.Matrix2;
import torrozo.software.mesh.Vector3;

public class RenderState
{
	public Matrix2 projection = new Matrix2();
	public float zoom;
	public Vector3 cameraForward = new Vector3();
	public Vector3 cameraUp = new Vector3();
	public Vector3 origin = new Vector3();
	public Vector3 cameraOffset = new Vector3();
	public int screenWidth;
	public int screenHeight;
	public float aspect;
	public Matrix2 viewMatrix = new Matrix2();
	public boolean landscape;
	public float scaleX;
	public float scaleY;
	public double deltaTime;
	public float density;
}
