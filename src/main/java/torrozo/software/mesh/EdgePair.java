/*
 * Finds, among a list of edges, the first two that also touch a given vertex.
 */
package torrozo.software.mesh;

import java.util.List;

class EdgePair
{
    EdgePair(Edge a, Edge b)
    {
        first = a;
        second = b;
    }

    /**
     * Scans the vertex's edges against the list: the first hit fills first, and the second fills
     * second and returns. Fewer than two hits return null, so callers need two matches to exist.
     */
    public static EdgePair find(Vertex inVertex, List inEdgeList)
    {
        EdgePair pair = null;

        for (int n0 = 0; n0 < inVertex.edges.size(); n0++) {
            Edge edge0 = (Edge) inVertex.edges.get(n0);
            for (int n1 = 0; n1 < inEdgeList.size(); n1++)
            {
                Edge edge1 = (Edge) inEdgeList.get(n1);
                if (edge0 == edge1) {
                    if (pair != null) {
                        pair.second = edge1;
                        return pair;
                    }
                    pair = new EdgePair(null, null);
                    pair.first = edge1;
                }
            }
        }
        return null;
    }

    Edge first;
    Edge second;
}
