package torrozo.software.spaceblobs.model;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.mesh.Face;
import torrozo.software.mesh.Vector3;

public class Trail implements Serializable
{
    //=======
    // FIELDS
    //=======

    // setup
    public float time;
    public boolean active = false;
    public BlobColor color = BlobColor.NONE;
    public float fall = 0;
    public Face face = null;
    public Vector3 spinAxis = new Vector3();
    public float spin = 0;
    /**
     * 180 slots of 7 floats at 4 bytes each gives 5040 bytes. The buffer is direct and in native
     * byte order. Each slot is written as offset, direction, then time.
     */
    public FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(7 * 180 * 4)           // use native byte order
                                                .order(ByteOrder.nativeOrder())
                                                .asFloatBuffer();

    // state
    public int headIndex = 0;
    /**
     * writeIndex is the next slot to write. count is the number of filled slots, capped at 180.
     */
    public int writeIndex = 0;
    public int count = 0;

    // temporary
    private Vector3 offset = new Vector3();
    private Vector3 direction = new Vector3();

    //=======
    // COMMANDS
    //=======

    public void reset()
    {
        // no buffer content
        this.headIndex = 0;
        this.writeIndex = 0;
        this.count = 0;
        this.time = 0;
    }

    /**
     * Writes 3 slots per call. face must be set first, since it starts null. writeIndex wraps
     * from 180 to 0 and overwrites the oldest slots.
     */
    public void advance(float elapsed)
    {
        // pass time for interpolation
        this.time += elapsed;

        // compute positions and store each in the ring buffer
        offset.set(face.getCenter());
        offset.scale(1.0f - fall + 1.0f);
        for(int i = 0; i < 3; i++)
        {
            // accumulate direction, clamp to unit length and scale down
            direction.add(Movement.direction);
            // Clamping to unit length before scaling keeps each stored direction at most 0.25
            // long.
            if(direction.length() > 1.0f)
                direction.normalize();
            direction.scale(0.25f);

            // The position is counted in floats, so slot 5 starts at float 35.
            this.vertexBuffer.position((this.writeIndex * 7));
            this.vertexBuffer.put(offset.toArray());
            this.vertexBuffer.put(direction.toArray());
            this.vertexBuffer.put(this.time);
            this.writeIndex++;
            if(writeIndex == 180)
                writeIndex = 0;
            if(this.count < 180)
                this.count++;
        }
    }
}
