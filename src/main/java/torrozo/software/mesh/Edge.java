/*
 * Links two vertices and at most two faces in a mesh. Construction registers the edge in both
 * vertices' edge lists, and getOrCreate searches those lists so that a vertex pair shares one edge
 * in whichever order it is given.
 */
package torrozo.software.mesh;

import java.io.Serializable;

public class Edge implements Serializable
{
    public Edge(Vertex inVertex0, Vertex inVertex1)
    {
        vertices[0] = inVertex0;
        vertices[1] = inVertex1;
        inVertex0.edges.add(this);
        inVertex1.edges.add(this);
    }

    public Vertex getOtherVertex(Vertex inVertex)
    {
        return vertices[0] == inVertex ? vertices[1] : vertices[0];
    }

    /**
     * Fills faces[0] and then faces[1]; a third face throws, so the edge stays two-sided.
     */
    public void addFace(Face inFace)
    {
        if (faces[0] == null)
        {
            faces[0] = inFace;
        }
        else if (faces[1] == null)
        {
            faces[1] = inFace;
        }
        else
        {
            throw new RuntimeException("Cannot add third face to edge.");
        }
    }

    /**
     * Returns faces[0] when inFace is not on this edge, and returns null for a border edge whose
     * second slot is still empty.
     */
    public Face getOtherFace(Face inFace)
    {
        return faces[0] == inFace ? faces[1] : faces[0];
    }

    public static Edge getOrCreate(Vertex inVertex0, Vertex inVertex1)
    {
        for (int n0 = 0; n0 < inVertex0.edges.size(); n0++) {
            Edge edge = (Edge) inVertex0.edges.get(n0);
            for (int n1 = 0; n1 < edge.vertices.length; n1++) {
                if (edge.vertices[n1] == inVertex1)
                    return edge;
            }
        }

        for (int n0 = 0; n0 < inVertex1.edges.size(); n0++) {
            Edge edge = (Edge) inVertex1.edges.get(n0);
            for (int n1 = 0; n1 < edge.vertices.length; n1++) {
                if (edge.vertices[n1] == inVertex0)
                    return edge;
            }
        }
        return new Edge(inVertex0, inVertex1);
    }

    public Vertex vertices[] = new Vertex[2];
    public Face faces[] = new Face[2];
}
