/*
 * Builds one static vertex buffer holding a unit square's corners (0,0), (1,0), (0,1), (1,1) as
 * eight floats for subclasses to draw from. init does nothing while initialized is set, and
 * release only clears that flag, so the next init generates a new buffer.
 */
package torrozo.software.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.core.gl.buffer.Vector2Buffer;
import torrozo.software.mesh.Vector2;

public abstract class QuadBuffer 
{
	protected static FloatBuffer vertexBuffer;
	protected static Vector2Buffer[] corners;
	protected static int[] bufferIds;
	
	protected static boolean initialized = false;
	
	protected static void init()
	{
		if(initialized) return;
		
		// 32 bytes hold four corners of two floats each at four bytes per float.
		vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		corners = new Vector2Buffer[4];
		bufferIds = new int[1];
		
    corners[0] = new Vector2Buffer(new Vector2(0, 0));
    corners[1] = new Vector2Buffer(new Vector2(1, 0));
    corners[2] = new Vector2Buffer(new Vector2(0, 1));
    corners[3] = new Vector2Buffer(new Vector2(1, 1));
    
    for(int i = 0; i < corners.length; i++)
      vertexBuffer.put(corners[i].toFloatBuffer());

    GLES20.glGenBuffers(1, bufferIds, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
    // The puts left the position at the end, so it is rewound for glBufferData to read from the
    // first corner.
    vertexBuffer.position(0);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 8 * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    
		initialized = true;
	}
	
	protected static void release()
	{
		initialized = false;
	}
}
