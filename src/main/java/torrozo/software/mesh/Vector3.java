/*
 * Provides a mutable 3D float vector used for mesh positions and directions. Static helpers such
 * as subtract, cross and lerp return new vectors, and the Into variants write into a result the
 * caller supplies. Instance methods such as scale, add and normalize change this vector in place.
 */
package torrozo.software.mesh;

import java.io.Serializable;
import java.util.Random;

public class Vector3 implements Serializable
{
    public Vector3()
    {
        this(0, 0, 0);
    }

    public Vector3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 inVector)
    {
        x = inVector.x;
        y = inVector.y;
        z = inVector.z;
    }

    public Vector3(float inArray[])
    {
        x = inArray[0];
        y = inArray[1];
        z = inArray[2];
    }

    /**
     * Each component is uniform in [-1, 1), so the result lies in a cube, not on a sphere.
     */
    public static Vector3 random(Random inRandom)
    {
        return new Vector3(
                inRandom.nextFloat() * 2 - 1,
                inRandom.nextFloat() * 2 - 1,
                inRandom.nextFloat() * 2 - 1);
    }

    public static Vector3 subtract(Vector3 inVector0, Vector3 inVector1)
    {
        Vector3 result = new Vector3();
        result.x = inVector0.x - inVector1.x;
        result.y = inVector0.y - inVector1.y;
        result.z = inVector0.z - inVector1.z;
        return result;
    }

    /**
     * inResult may be one of the inputs, since each component is read before it is written.
     */
    public static void subtractInto(Vector3 inVector0, Vector3 inVector1, Vector3 inResult)
    {
        inResult.x = inVector0.x - inVector1.x;
        inResult.y = inVector0.y - inVector1.y;
        inResult.z = inVector0.z - inVector1.z;
    }

    /**
     * Skips the square root, which keeps distance comparisons the same at lower cost.
     */
    public static float distanceSquared(Vector3 inVector0, Vector3 inVector1)
    {
        float x = inVector0.x - inVector1.x;
        float y = inVector0.y - inVector1.y;
        float z = inVector0.z - inVector1.z;
        return (x * x + y * y + z * z);
    }

    public static double distance(Vector3 inVector0, Vector3 inVector1)
    {
        float x = inVector0.x - inVector1.x;
        float y = inVector0.y - inVector1.y;
        float z = inVector0.z - inVector1.z;
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static Vector3 cross(Vector3 inVector0, Vector3 inVector1)
    {
        Vector3 result = new Vector3();
        result.x = inVector0.y * inVector1.z - inVector0.z * inVector1.y;
        result.y = inVector0.z * inVector1.x - inVector0.x * inVector1.z;
        result.z = inVector0.x * inVector1.y - inVector0.y * inVector1.x;
        return result;
    }

    /**
     * inResult must be a different object from both inputs, because x is written before the y and
     * z lines read the inputs' x.
     */
    public static void crossInto(Vector3 inVector0, Vector3 inVector1, Vector3 inResult)
    {
        inResult.x = inVector0.y * inVector1.z - inVector0.z * inVector1.y;
        inResult.y = inVector0.z * inVector1.x - inVector0.x * inVector1.z;
        inResult.z = inVector0.x * inVector1.y - inVector0.y * inVector1.x;
    }

    public static float dot(Vector3 inVector0, Vector3 inVector1)
    {
        return inVector0.x * inVector1.x +
                inVector0.y * inVector1.y +
                inVector0.z * inVector1.z;
    }

    /**
     * inControlValue weights inVector0: 1 yields inVector0, 0 yields inVector1, and 0.5 gives the
     * midpoint either way.
     */
    public static Vector3 lerp(Vector3 inVector0, Vector3 inVector1, float inControlValue)
    {
        return new Vector3(
                inVector0.x * inControlValue + inVector1.x * (1 - inControlValue),
                inVector0.y * inControlValue + inVector1.y * (1 - inControlValue),
                inVector0.z * inControlValue + inVector1.z * (1 - inControlValue));
    }

    public void setAll(float inValue)
    {
        set(inValue, inValue, inValue);
    }

    public void set(float inX, float inY, float inZ)
    {
        x = inX;
        y = inY;
        z = inZ;
    }

    public float lengthSquared()
    {
        return dot(this);
    }

    public float length()
    {
        return (float)Math.sqrt(dot(this));
    }

    public void randomize(Random inRandom)
    {
        x = inRandom.nextFloat() * 2 - 1;
        y = inRandom.nextFloat() * 2 - 1;
        z = inRandom.nextFloat() * 2 - 1;
    }

    /**
     * A vector with length at or below 1e-7 is left unchanged rather than divided by near zero;
     * either way this is returned for chaining.
     */
    public Vector3 normalize()
    {
        float length = length();
        if (length > 0.0000001f)
        {
            float invLength = 1.0f / length;
            x *= invLength;
            y *= invLength;
            z *= invLength;
        }
        return this;
    }

    public float dot(Vector3 inVector)
    {
        return x * inVector.x +
                y * inVector.y +
                z * inVector.z;
    }

    /**
     * Returns radians from the acos of the normalised dot product; a zero-length vector gives NaN.
     */
    public float angle(Vector3 inVector)
    {
        return (float)Math.acos(dot(inVector) /
                (length() * inVector.length()));
    }

    public void scale(float inValue)
    {
        x *= inValue;
        y *= inValue;
        z *= inValue;
    }

    public void add(Vector3 inVector)
    {
        x += inVector.x;
        y += inVector.y;
        z += inVector.z;
    }

    public void add(float inX, float inY, float inZ)
    {
        x += inX;
        y += inY;
        z += inZ;
    }

    /**
     * Adds inVector times inScale; for example, (1,0,0) plus (0,2,0) scaled by 0.5 gives (1,1,0).
     */
    public void addScaled(Vector3 inVector, float inScale)
    {
        x += inVector.x * inScale;
        y += inVector.y * inScale;
        z += inVector.z * inScale;
    }

    public void set(Vector3 inVector)
    {
        x = inVector.x;
        y = inVector.y;
        z = inVector.z;
    }

    /**
     * Refills and returns one shared three-element buffer, so each call overwrites the previous
     * result.
     */
    public float[] toArray()
    {
        buffer[0] = x;
        buffer[1] = y;
        buffer[2] = z;
        return buffer;
    }

    public float x, y, z;

    private float buffer[] = new float[3];
}
