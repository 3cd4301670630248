/*
 * Holds an RGBA colour as four public float components, with a few preset colours and a
 * float-array export.
 */
package torrozo.software.graphics;

public class Color2
{
    /**
     * Presets are shared mutable instances, so calling set or copyFrom on one changes it for every
     * user; copy it into a new Color2 first.
     */
    public static final Color2 WHITE = new Color2(1, 1, 1, 1);

    public static final Color2 RED = new Color2(1.0f, 0.1f, 0.1f, 1);

    public static final Color2 GREEN = new Color2(0.0f, 1.0f, 0.0f, 1);

    public static final Color2 BLUE = new Color2(0.2f, 0.2f, 1.0f, 1);

    public static final Color2 YELLOW = new Color2(0.95f, 1.0f, 0.05f, 1);

    public static final Color2 CYAN = new Color2(0.1f, 0.9f, 1.0f, 1);

    public static final Color2 MAGENTA = new Color2(0.95f, 0.15f, 1.0f, 1);

    public Color2()
    {
        this(1, 1, 1, 1);
    }

    public Color2(float inRed, float inGreen, float inBlue, float inAlpha)
    {
        red = inRed;
        green = inGreen;
        blue = inBlue;
        alpha = inAlpha;
    }

    public void set(float inRed, float inGreen, float inBlue, float inAlpha)
    {
        red = inRed;
        green = inGreen;
        blue = inBlue;
        alpha = inAlpha;
    }

    public void copyFrom(Color2 inColor)
    {
        red = inColor.red;
        green = inColor.green;
        blue = inColor.blue;
        alpha = inColor.alpha;
    }

    /**
     * Fills and returns the same four-element array on each call, in the order red, green, blue,
     * alpha, so a later call overwrites what an earlier caller holds.
     */
    public float[] toArray()
    {
        components[0] = red;
        components[1] = green;
        components[2] = blue;
        components[3] = alpha;
        return components;
    }

    private float[] components = new float[4];

    public float red;
    public float green;
    public float blue;
    public float alpha;
}
