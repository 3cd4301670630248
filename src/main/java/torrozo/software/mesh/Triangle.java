/*
 * Holds three corner positions by reference; nothing here copies them.
 */
package torrozo.software.mesh;

public class Triangle
{
    public Triangle(Vector3 inP0, Vector3 inP1, Vector3 inP2)
    {
        p0 = inP0;
        p1 = inP1;
        p2 = inP2;
    }

    public Vector3 p0, p1, p2;
}
