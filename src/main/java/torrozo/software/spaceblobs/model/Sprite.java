package torrozo.software.spaceblobs.model;

import torrozo.software.common.geometry.primitives.Matrix2;

public class Sprite
{
    //=======
    // FIELDS
    //=======

    // constant
    public static final Matrix2 UP = new Matrix2(0.0f, 1.0f, 0.0f);

    // setup
    public boolean active = false;
    public Matrix2 position = new Matrix2();
    public float radius = 0;
    public float angle = 0;
    public float scale = 0;

    // particle data
    public BlobColor color = BlobColor.NONE;
}
