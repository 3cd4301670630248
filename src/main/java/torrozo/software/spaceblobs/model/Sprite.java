/*
 * Mutable sprite record with public fields; UP is one shared up vector, while each sprite gets its
 * own axis object.
 */
package torrozo.software.spaceblobs.model;

import torrozo.software.mesh.Vector3;

public class Sprite
{
    //=======
    // FIELDS
    //=======

    // constant
    public static final Vector3 UP = new Vector3(0.0f, 1.0f, 0.0f);

    // setup
    public boolean active = false;
    public Vector3 axis = new Vector3();
    public float tilt = 0;
    public float width = 0;
    public float age = 0;

    // particle data
    public BlobColor color = BlobColor.NONE;
}
