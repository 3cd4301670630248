/*
 * Builds a unit-sphere triangle mesh from an icosahedron by repeatedly splitting every triangle
 * into four and pushing each new midpoint out onto the sphere. It then answers nearest-vertex and
 * nearest-face queries by greedy walks over that mesh. Each pass copies the vertices, splits every
 * edge in splitEdge, and then rebuilds every face in splitFace from the half-edges that splitEdge
 * recorded. These steps use private working fields that exist only during build.
 */
package torrozo.software.mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Icosphere implements Serializable
{
    public Icosphere(int inSubdivisions, boolean inUVMapped)
    {
        build(inSubdivisions, inUVMapped);
    }

    private void build(int inSubdivisions, boolean inUVMapped)
    {
        vertices = new ArrayList(12);
        // Each of the twelve corner vertices takes its list position as its index, and later
        // passes keep that index.
        for (int n = 0; n < 12; n++)
            vertices.add(new Vertex(new Vector3(icosaVertices[n]), (short)n));

        faces = new ArrayList(20);
        edges = new ArrayList(30);
        // getOrCreate makes each shared edge only once, so the 20 faces yield 30 unique edges with
        // both faces attached; the contains checks keep repeats out of the edge list.
        for (int n = 0; n < 20; n++) {
            Vertex vertex0 = vertices.get(icosaFaces[n][0]);
            Vertex vertex1 = vertices.get(icosaFaces[n][1]);
            Vertex vertex2 = vertices.get(icosaFaces[n][2]);

            Face face = new Face(vertex0, vertex1, vertex2);
            faces.add(face);

            Edge edge0 = Edge.getOrCreate(vertex0, vertex1);
            Edge edge1 = Edge.getOrCreate(vertex1, vertex2);
            Edge edge2 = Edge.getOrCreate(vertex2, vertex0);

            face.edges.add(edge0);
            edge0.addFace(face);

            face.edges.add(edge1);
            edge1.addFace(face);

            face.edges.add(edge2);
            edge2.addFace(face);

            if (!edges.contains(edge0))
                edges.add(edge0);
            if (!edges.contains(edge1))
                edges.add(edge1);
            if (!edges.contains(edge2))
                edges.add(edge2);
        }

        // Runs inSubdivisions - 1 passes, so 0 or 1 gives the bare icosahedron. Each pass turns V,
        // E, F into V + E, 2E + 3F, 4F, for example 12, 30, 20 into 42, 120, 80.
        for (int n = 1; n < inSubdivisions; n++)
        {
            vertexMap = new HashMap(vertices.size());
            edgeMidpoints = new HashMap(faces.size());
            newVertices = new ArrayList(vertices.size() + edges.size());

            // Old vertices are copied into fresh Vertex objects that share the same position,
            // because the new level needs empty edge and face lists; vertexMap leads from each old
            // vertex to its copy.
            for (Iterator i = vertices.iterator(); i.hasNext(); )
            {
                Vertex vertex = (Vertex)i.next();
                Vertex newVertex = new Vertex(vertex.position, vertex.index);
                newVertices.add(newVertex);
                vertexMap.put(vertex, newVertex);
            }

            newFaces = new ArrayList(faces.size() * 4);
            newEdges = new ArrayList(edges.size() * 4);

            // Every edge must be split before any face, because splitFace reads the half-edges
            // that each split files per face.
            for (Iterator i = edges.iterator(); i.hasNext(); ) {
                Edge edge = (Edge) i.next();
                splitEdge(edge);
            }
            for (Iterator i = faces.iterator(); i.hasNext(); ) {
                Face face = (Face) i.next();
                splitFace(face);
            }

            vertices = newVertices;
            edges = newEdges;
            faces = newFaces;
        }

        // Re-winding is done once at the end, which also fixes the centre faces, whose vertex
        // order comes from a set.
        for (Iterator i = faces.iterator(); i.hasNext(); )
            ((Face)i.next()).orient();

        // Positions are unit length, so u = atan2(x, z) / 2π + 0.5 wraps longitude into 0 to 1. v
        // = 0.5 - asin(y) / π gives 0 at y = 1 and 1 at y = -1.
        if (inUVMapped)
        {
            for (Iterator i = vertices.iterator(); i.hasNext(); )
            {
                Vertex vertex = (Vertex) i.next();
                vertex.texCoord = new Vector2(0, 0);
                vertex.texCoord.u =
                        (float)(Math.atan2(vertex.position.x, vertex.position.z) / (2 * Math.PI) + 0.5);
                vertex.texCoord.v =
                        (float)(-Math.asin(vertex.position.y) / Math.PI + 0.5);
            }
        }

        vertexMap = null;
        edgeMidpoints = null;
        newVertices = null;
        newFaces = null;
        newEdges = null;
    }

    /**
     * Makes the midpoint vertex, indexed after every vertex already in newVertices, and two
     * half-edges from each mapped end to it. As a result, vertices[1] of each half-edge is the
     * midpoint, and splitFace relies on that order.
     */
    private void splitEdge(Edge inEdge)
    {
        Vector3 midpoint = Vector3.lerp(
                inEdge.vertices[0].position,
                inEdge.vertices[1].position, 0.5f);
        midpoint.normalize();

        Vertex newVertex = new Vertex(midpoint, (short) newVertices.size());
        newVertices.add(newVertex);

        Edge edge0 = new Edge((Vertex)vertexMap.get(inEdge.vertices[0]), newVertex);
        Edge edge1 = new Edge((Vertex)vertexMap.get(inEdge.vertices[1]), newVertex);

        newEdges.add(edge0);
        newEdges.add(edge1);

        // Both half-edges are filed under each face that borders the old edge, so every face ends
        // with six half-edges, two per corner.
        for (int n = 0; n < inEdge.faces.length; n++)
        {
            List list = (List)edgeMidpoints.get(inEdge.faces[n]);
            if (list == null) {
                list = new ArrayList(3);
                edgeMidpoints.put(inEdge.faces[n], list);
            }

            list.add(edge0);
            list.add(edge1);
        }
    }

    /**
     * For each old corner, the two half-edges that touch its copy give two midpoints, which form a
     * corner triangle and a new centre edge. The three centre edges then border the middle
     * triangle built from the collected midpoints.
     */
    private void splitFace(Face inFace)
    {
        Face centerFace = new Face();
        newFaces.add(centerFace);

        HashSet centerVertices = new HashSet(3);
        for (Iterator i = inFace.vertices.iterator(); i.hasNext(); )
        {
            Vertex oldVertex = (Vertex)i.next();
            Vertex newVertex = (Vertex)vertexMap.get(oldVertex);
            EdgePair edgePair = EdgePair.find(newVertex,
                    (List) edgeMidpoints.get(inFace));

            centerVertices.add(edgePair.first.getOtherVertex(newVertex));
            centerVertices.add(edgePair.second.getOtherVertex(newVertex));

            Edge centerEdge = new Edge(
                    edgePair.first.vertices[1], edgePair.second.vertices[1]);
            newEdges.add(centerEdge);

            Face newFace = new Face(newVertex,
                    edgePair.first.vertices[1], edgePair.second.vertices[1]);
            newFaces.add(newFace);

            // Each half-edge gets its other face from the neighbouring old face's split, so no
            // edge exceeds two faces.
            centerEdge.addFace(newFace);
            centerEdge.addFace(centerFace);
            centerFace.edges.add(centerEdge);

            edgePair.first.addFace(newFace);
            edgePair.second.addFace(newFace);

            newFace.edges.add(centerEdge);
            newFace.edges.add(edgePair.first);
            newFace.edges.add(edgePair.second);
        }
        centerFace.vertices.addAll(centerVertices);

        for (Iterator i = centerVertices.iterator(); i.hasNext(); )
            ((Vertex)i.next()).faces.add(centerFace);
    }

    /**
     * Greedily steps to the neighbour nearest inPoint, never going straight back to the previous
     * vertex, and records every vertex visited. It stops when the best neighbour is not closer and
     * the current vertex is not farther than the last one. It only stops after inMinWalkLength
     * vertices; before that it keeps moving, even away from the point.
     */
    public List walkVertices(
            Vector3 inPoint, Vertex inStartVertex, int inMinWalkLength)
    {
        List vertexList = new ArrayList();
        float lastDist, currDist = lastDist = (float)
                Vector3.distance(inPoint, inStartVertex.position);
        Vertex lastVertex = inStartVertex;
        Vertex currVertex = inStartVertex;
        Vertex bestVertex = inStartVertex;

        while (true)
        {
            vertexList.add(currVertex);

            float bestDist = Float.MAX_VALUE;

            for (Iterator v = currVertex.getNeighbors().iterator(); v.hasNext(); )
            {
                Vertex vertex = (Vertex)v.next();
                if (vertex == lastVertex)
                    continue;

                float dist = (float) Vector3.distance(inPoint, vertex.position);
                if (dist < bestDist)
                {
                    bestDist = dist;
                    bestVertex = vertex;
                }
            }

            // Stop once no step gets closer and the walk is long enough.
            if (!(bestDist < currDist) && !(lastDist < currDist) &&
                    vertexList.size() >= inMinWalkLength)
                return vertexList;

            lastDist = currDist;
            lastVertex = currVertex;
            currDist = bestDist;
            currVertex = bestVertex;
        }
    }

    public Face findFace(Vector3 inPoint)
    {
        return findFace(inPoint, null);
    }

    /**
     * The path's last entry is the neighbour that failed to get closer, so the second-to-last
     * entry is the face where the walk settled. With no start face given, the walk begins at the
     * first face.
     */
    public Face findFace(Vector3 inPoint, Face inStartFace)
    {
        List faceList = findFacePath(inPoint, inStartFace != null ?
                inStartFace : faces.get(0));

        return (Face)faceList.get(faceList.size() - 2);
    }

    /**
     * Walks across shared edges to whichever neighbour's centroid is nearest inPoint, excluding
     * the face just left. It compares squared distances, which order the same as true ones. If the
     * start face is already nearest, the list holds the start face plus one neighbour.
     */
    public List findFacePath(Vector3 inPoint, Face inStartFace)
    {
        List faceList = new ArrayList();
        faceList.add(inStartFace);

        float currFaceDist = Vector3.distanceSquared(
                inPoint, inStartFace.getCenter());

        Face lastFace = null;
        Face currFace = inStartFace;

        while (true)
        {
            float bestFaceDist = Float.MAX_VALUE;

            List adjFaces = currFace.getAdjacentFaces();
            Face bestFace = null;

            for (int n = 0; n < adjFaces.size(); n++)
            {
                Face face = (Face)adjFaces.get(n);
                if (face == lastFace)
                    continue;

                float dist = Vector3.distanceSquared(inPoint, face.getCenter());
                if (dist < bestFaceDist)
                {
                    bestFaceDist = dist;
                    bestFace = face;
                }
            }

            // The best neighbour is recorded even when it is not closer.
            faceList.add(bestFace);
            if (!(bestFaceDist < currFaceDist))
                return faceList;

            currFaceDist = bestFaceDist;
            lastFace = currFace;
            currFace = bestFace;
        }
    }

    public List<Vertex> vertices;
    public List<Face> faces;
    public List edges;

    private List newVertices;
    private List newFaces;
    private List newEdges;

    private HashMap vertexMap;
    private HashMap edgeMidpoints;

    final float shortCoord = 0.5257311f;
    final float longCoord = 0.8506508f;

    final float icosaVertices[][] =
    {
            { -shortCoord,  0,  longCoord },
            {  shortCoord,  0,  longCoord },
            { -shortCoord,  0, -longCoord },
            {  shortCoord,  0, -longCoord },
            {  0,  longCoord,  shortCoord },
            {  0,  longCoord, -shortCoord },
            {  0, -longCoord,  shortCoord },
            {  0, -longCoord, -shortCoord },
            {  longCoord,  shortCoord,  0 },
            { -longCoord,  shortCoord,  0 },
            {  longCoord, -shortCoord,  0 },
            { -longCoord, -shortCoord,  0 }
    };

    final int icosaFaces[][] =
    {
            { 0,4,1 },
            { 0,9,4 },
            { 9,5,4 },
            { 4,5,8 },
            { 4,8,1 },
            { 8,10,1 },
            { 8,3,10 },
            { 5,3,8 },
            { 5,2,3 },
            { 2,7,3 },
            { 7,10,3 },
            { 7,6,10 },
            { 7,11,6 },
            { 11,0,6 },
            { 0,1,6 },
            { 6,1,10 },
            { 9,0,11 },
            { 9,11,2 },
            { 9,2,5 },
            { 7,2,11 }
    };
}
