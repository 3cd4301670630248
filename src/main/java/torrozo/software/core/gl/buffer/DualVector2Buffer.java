/*
 * Packs two Vector2 values, first then second, into one reusable direct float buffer in native
 * byte order, and returns that same buffer rewound to position 0, so each call overwrites what
 * earlier callers received.
 */
package torrozo.software.core.gl.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.mesh.Vector2;

public class DualVector2Buffer
{
    public Vector2 first, second;
    /**
     * 16 bytes hold four floats; more than that makes put throw.
     */
    FloatBuffer buffer = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public DualVector2Buffer()
    {
        this.first = new Vector2();
        this.second = new Vector2();
    }

    public DualVector2Buffer(Vector2 first, Vector2 second)
    {
        this.first = first;
        this.second = second;
    }

    public FloatBuffer toFloatBuffer()
    {
        ((Buffer) this.buffer).rewind();

        this.buffer.put(this.first.toArray());
        this.buffer.put(this.second.toArray());

        ((Buffer) this.buffer).rewind();

        return this.buffer;
    }
}
