/*
 * Reads one pending GL error and logs it under the given tag, returning true when there was none
 * and false otherwise.
 */
package torrozo.software.gl;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

public class GlUtil 
{
	public static boolean checkError(String context)
	{
		boolean error = false;

		int e = GLES20.glGetError();
		if(e != GLES20.GL_NO_ERROR)
		{
	    Log.e(context, GLU.gluErrorString(e));
	    error = true;
		}

		return !error;
	}
}
