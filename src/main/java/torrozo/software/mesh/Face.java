/*
 * Represents a mesh triangle with its vertex and edge lists, plus lazily cached centroid, edge
 * neighbours and vertex neighbours. The three-vertex constructor registers the face in each
 * vertex's face list, but the caller attaches the edges. Each cache is built once on first request
 * and never refreshed, so the vertices and edges must be complete before any cache is read.
 */
package torrozo.software.mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Face implements Serializable
{
    public Face()
    {
    }

    public Face(Vertex inVertex0, Vertex inVertex1, Vertex inVertex2)
    {
        vertices.add(inVertex0);
        vertices.add(inVertex1);
        vertices.add(inVertex2);

        inVertex0.faces.add(this);
        inVertex1.faces.add(this);
        inVertex2.faces.add(this);
    }

    /**
     * Takes the normal from the first two edge vectors. If that normal points against the centroid
     * direction, it swaps the first two vertices to flip the winding. This suits meshes centred on
     * the origin, such as a sphere.
     */
    public void orient()
    {
        Vertex vertex0, vertex1, vertex2;

        vertex0 = vertices.get(0);
        vertex1 = vertices.get(1);
        vertex2 = vertices.get(2);

        Vector3 P1P0 =
                Vector3.subtract(vertex1.position, vertex0.position);
        Vector3 P2P0 =
                Vector3.subtract(vertex2.position, vertex0.position);

        Vector3 cross = Vector3.cross(P1P0, P2P0);
        float dot = Vector3.dot(cross, getCenter());

        if (dot < 0)
        {
            vertices.clear();
            vertices.add(vertex1);
            vertices.add(vertex0);
            vertices.add(vertex2);
        }
    }

    public Vector3 getCenter()
    {
        if (center == null)
        {
            Vertex vertex0, vertex1, vertex2;
            vertex0 = vertices.get(0);
            vertex1 = vertices.get(1);
            vertex2 = vertices.get(2);

            center = new Vector3(
                    (vertex0.position.x + vertex1.position.x + vertex2.position.x) / 3,
                    (vertex0.position.y + vertex1.position.y + vertex2.position.y) / 3,
                    (vertex0.position.z + vertex1.position.z + vertex2.position.z) / 3);
        }

        return center;
    }

    public List<Face> getAdjacentFaces()
    {
        if (adjacentFaces == null)
        {
            adjacentFaces = new ArrayList(3);
            for (int n = 0; n < edges.size(); n++)
                adjacentFaces.add(((Edge)edges.get(n)).getOtherFace(this));
        }

        return adjacentFaces;
    }

    /**
     * Collects every face that shares any of the three vertices, this face included, with the set
     * removing duplicates.
     */
    public HashSet<Face> getSurroundingFaces()
    {
        if (surroundingFaces == null)
        {
            surroundingFaces = new HashSet(12);
            for (int n = 0; n < vertices.size(); n++)
                surroundingFaces.addAll(vertices.get(n).faces);
        }

        return surroundingFaces;
    }

    public List<Vertex> vertices = new ArrayList(3);
    public List edges = new ArrayList(3);
    public Object userData;

    private Vector3 center = null;
    private List<Face> adjacentFaces;
    private HashSet<Face> surroundingFaces;
}
