/*
 * Holds one GL shader object. loadFromAssets reads an asset as text and passes it to create, which
 * makes, sources and compiles the shader and logs the info log on failure. handle stays -1 until
 * create runs and a second create is refused, so each instance compiles at most once; subclasses
 * supply the shader type.
 */
package torrozo.software.gl.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.IntBuffer;

public class ShaderObject 
{
	/**
	 * -1 means no shader has been created yet; ShaderProgram reads this to attach the shader.
	 */
	int handle = -1;
	
	private String readAssetText(String file, Context context)
	{
		String text = "";
		// Any read failure is logged and yields null, which loadFromAssets treats as failure
		// without creating a shader.
		try (InputStream is = context.getResources().getAssets().open(file);
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader breader = new BufferedReader(isr))
		{
	    String line;
	    while((line = breader.readLine()) != null) 
        text += line + "\n";	
		}
		catch(Exception e)
		{
			Log.e(getClass().getName(), "Exception occured while loading program from assets: " + e.getMessage());
			text = null;
		}
		
		return text;
	}
	
	public boolean isCompiled()
	{
		IntBuffer result = IntBuffer.allocate(1);
		GLES20.glGetShaderiv(this.handle, GLES20.GL_COMPILE_STATUS, result);
		return (result.get(0) == GLES20.GL_TRUE);
	}
		
	protected boolean create(String source, int type)
	{
		boolean valid = false;
		
		if(handle != -1)
		{
			Log.e(getClass().getName(), "Call to Create after program was already created.");
			return valid;
		}
		
		handle = GLES20.glCreateShader(type);
		GLES20.glShaderSource(this.handle, source);
		GLES20.glCompileShader(this.handle);
	
		if(!isCompiled())
		{
			String info = GLES20.glGetShaderInfoLog(this.handle);
			Log.e(getClass().getName(), "Shader compilation failed.\n" + info);
			valid = false;
		}
		else
			valid = true;
		
		return valid;
	}
	
	protected boolean loadFromAssets(String file, Context context, int type)
	{
		String text = readAssetText(file, context);
	  return text != null ? create(text, type) : false;
	}
}
