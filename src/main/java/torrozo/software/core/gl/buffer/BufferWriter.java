package torrozo.software.core.gl.buffer;

import java.nio.FloatBuffer;

import torrozo.software.core.math.linear.Matrix2;
import torrozo.software.core.math.linear.Vector2;

public class BufferWriter
{
    public Matrix2 matrix;
    public Vector2 vector;

    public BufferWriter()
    {
        this.matrix = new Matrix2();
        this.vector = new Vector2();
    }

    public BufferWriter(Matrix2 matrix, Vector2 vector)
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
