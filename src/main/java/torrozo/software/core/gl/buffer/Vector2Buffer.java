/*
 * Copies one Vector2 into a reusable 8-byte direct float buffer in native byte order and returns
 * that same buffer rewound to position 0, so each call overwrites the last result.
 */
package torrozo.software.core.gl.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.mesh.Vector2;

public class Vector2Buffer
{
    public Vector2 vector;
    FloatBuffer buffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public Vector2Buffer()
    {this.vector = new Vector2();}

    public Vector2Buffer(Vector2 vector)
    {this.vector = vector;}

    public FloatBuffer toFloatBuffer()
    {
        ((Buffer) this.buffer).rewind();

        this.buffer.put(this.vector.toArray());

        ((Buffer) this.buffer).rewind();

        return this.buffer;
    }
}
