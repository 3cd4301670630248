/*
 * Stores a mesh vertex's position, optional texture coordinate and index, along with the edges and
 * faces that register themselves on it.
 */
package torrozo.software.mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vertex implements Serializable
{
    public Vertex(Vector3 position, short index)
    {
        this.position = position;
        this.index = index;
    }

    /**
     * Copies the position and texture coordinate into new objects but leaves the edge and face
     * lists empty.
     */
    public Vertex(Vertex inVertex)
    {
        if (inVertex.position != null)
            position = new Vector3(inVertex.position);
        if (inVertex.texCoord != null)
            texCoord = new Vector2(inVertex.texCoord);
        index = inVertex.index;
    }

    /**
     * Builds a new list on each call, with one entry per edge.
     */
    public List getNeighbors()
    {
        List vertexList = new ArrayList();
        for (int n = 0; n < edges.size(); n++)
            vertexList.add(((Edge)edges.get(n)).getOtherVertex(this));
        return vertexList;
    }

    public Vector3 position;
    public Vector2 texCoord;
    public short index;
    public List edges = new ArrayList(6);
    public List<Face> faces = new ArrayList(6);
}
