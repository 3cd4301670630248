package torrozo.software.core.gl.buffer;

import java.nio.FloatBuffer;

import torrozo.software.mesh.Vector3;
import torrozo.software.mesh.Vector2;

public class BufferWriter
{
    public Vector3 position;
    public Vector2 texCoord;

    public BufferWriter()
    {
        this.position = new Vector3();
        this.texCoord = new Vector2();
    }

    public BufferWriter(Vector3 position, Vector2 texCoord)
    {
        this.position = position;
        this.texCoord = texCoord;
    }

    /**
     * Writes at the buffer's current position and leaves it advanced, position first, then
     * texCoord; the caller handles the buffer's position and capacity.
     */
    public void writeTo(FloatBuffer buffer)
    {
        buffer.put(position.toArray());
        buffer.put(texCoord.toArray());
    }
}
