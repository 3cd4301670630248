/*
 * Loads and compiles a vertex shader from a named app asset, returning whether compilation
 * succeeded.
 */
package torrozo.software.gl.shader;

import android.content.Context;
import android.opengl.GLES20;

public class VertexShader extends ShaderObject
{
	public boolean readAsset(String file, Context context)
	{
		return super.loadFromAssets(file, context, GLES20.GL_VERTEX_SHADER);
	}
}
