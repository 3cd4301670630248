/*
 * Links a vertex and a fragment shader into one GL program and looks up its attribute and uniform
 * locations by name. handle is -1 until link runs, and a second link is refused. On failure the
 * link log is recorded. Location lookups query that handle, so subclasses call link first. use
 * makes the program current for later uniform and draw calls.
 */
package torrozo.software.gl.shader;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.IntBuffer;

public class ShaderProgram 
{
	protected int handle = -1;
	
	protected int getAttribLocation(String name)
	{
		int out = GLES20.glGetAttribLocation(handle, name);
		
		// GL returns -1 for a name missing from the program, including one removed as unused; it
		// is logged and returned as -1, and uniform calls at -1 are ignored by GL.
		if(out < 0)
		{
			Log.e(getClass().getName(), "Failed to locate attribute: " + name);
			out = -1;
		}
		
		return out;
	}

	protected int getUniformLocation(String name)
	{
		int out = GLES20.glGetUniformLocation(handle, name);

		if(out < 0)
		{
			Log.e(getClass().getName(), "Failed to locate uniform: " + name);
			out = -1;
		}

		return out;
	}

	public boolean isLinked()
	{
		IntBuffer result = IntBuffer.allocate(1);
		GLES20.glGetProgramiv(this.handle, GLES20.GL_LINK_STATUS, result);
		return (result.get(0) == GLES20.GL_TRUE);
	}
	
	protected boolean link(VertexShader vs, FragmentShader fs)
	{
		boolean valid = false;
		
		if(handle != -1)
		{
			Log.e(getClass().getName(), "Call to Create after program was already created.");
			return valid;
		}
		
		this.handle = GLES20.glCreateProgram();
		GLES20.glAttachShader(this.handle, vs.handle);
		GLES20.glAttachShader(this.handle, fs.handle);
		GLES20.glLinkProgram(this.handle);
	
		if(!isLinked())
		{
			String info = GLES20.glGetProgramInfoLog(this.handle);
			Log.e(getClass().getName(), "Shader linking failed.\n" + info);
			valid = false;
		}
		else
			valid = true;
		
		return valid;
	}
	
	public void use()
	{
		GLES20.glUseProgram(this.handle);
	}
}
