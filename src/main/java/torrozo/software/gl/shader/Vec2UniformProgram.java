/*
 * Like TextureProgram but without texture coordinates or a sampler: it stores position, offset,
 * scale and size-scale locations, each -1 until a subclass assigns it, and sets the vec2 uniforms
 * on the current program.
 */
package torrozo.software.gl.shader;

import android.opengl.GLES20;

public abstract class Vec2UniformProgram extends ShaderProgram 
{
	protected int positionLocation = -1;
	protected int offsetLocation = -1;
	protected int scaleLocation = -1;
	protected int sizeScaleLocation = -1;

	public int getPositionLocation()
	{
		return this.positionLocation;
	}
	
	public void setOffset(float x, float y)
	{
		GLES20.glUniform2f(this.offsetLocation, x, y);
	}    

	public void setScale(float x, float y)
	{
		GLES20.glUniform2f(this.scaleLocation, x, y);
	}

	public void setSizeScale(float x, float y)
	{
		GLES20.glUniform2f(this.sizeScaleLocation, x, y);
	}
}
