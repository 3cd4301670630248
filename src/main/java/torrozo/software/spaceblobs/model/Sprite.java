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
    public Vector3 position = new Vector3();
    public float radius = 0;
    public float angle = 0;
    public float scale = 0;

    // particle data
    public BlobColor color = BlobColor.NONE;
}
