/*
 * Holds a 2D texture coordinate as public u and v, with setters that return this for chaining.
 */
package torrozo.software.mesh;

import java.io.Serializable;

public class Vector2 implements Serializable
{
    public Vector2()
    {
        this(0, 0);
    }

    public Vector2(float x, float y)
    {
        u = x;
        v = y;
    }

    public Vector2(Vector2 inVector)
    {
        u = inVector.u;
        v = inVector.v;
    }

    public Vector2 set(float inU, float inV)
    {
        u = inU; v = inV;
        return this;
    }

    public Vector2 set(Vector2 inVector)
    {
        u = inVector.u;
        v = inVector.v;
        return this;
    }

    /**
     * Returns one shared two-element buffer that is refilled on each call, so copy it before
     * calling again.
     */
    public float[] toArray()
    {
        buffer[0] = u;
        buffer[1] = v;
        return buffer;
    }

    public float u, v;

    private float buffer[] = new float[2];
}
