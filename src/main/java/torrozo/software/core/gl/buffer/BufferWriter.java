package torrozo.software.core.gl.buffer;

import java.nio.FloatBuffer;

import torrozo.software.mesh.Vector3;
import torrozo.software.mesh.Vector2;

public class BufferWriter
{
    public Vector3 matrix;
    public Vector2 vector;

    public BufferWriter()
    {
        this.matrix = new Vector3();
        this.vector = new Vector2();
    }

    public BufferWriter(Vector3 matrix, Vector2 vector)
    {
        this.matrix = matrix;
        this.vector = vector;
    }

    /**
     * Writes at the buffer's current position and leaves it advanced, matrix first, then vector;
     * the caller handles position and capacity.
     */
    public void writeTo(FloatBuffer buffer)
    {
        buffer.put(matrix.toArray());
        buffer.put(vector.toArray());
    }
}
