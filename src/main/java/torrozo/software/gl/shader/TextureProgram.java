/*
 * Holds the locations a textured program needs and sets its uniforms: offset, scale and size-scale
 * vec2s, plus the texture unit for the sampler. Subclasses assign the locations after linking and
 * each is -1 until then; the setters act on the program currently in use.
 */
package torrozo.software.gl.shader;

import android.opengl.GLES20;

public abstract class TextureProgram extends ShaderProgram 
{
	protected int positionLocation = -1;
	protected int texCoordLocation = -1;
	protected int offsetLocation = -1;
	protected int scaleLocation = -1;
	protected int sizeScaleLocation = -1;
	protected int samplerLocation = -1;

	public int getPositionLocation()
	{
		return this.positionLocation;
	}

	public void setOffset(float x, float y)
	{
		GLES20.glUniform2f(this.offsetLocation, x, y);
	}

	/**
	 * Takes a texture unit number, such as 0 for GL_TEXTURE0, not a texture name.
	 */
	public void setSampler(int sampler)
	{
		GLES20.glUniform1i(this.samplerLocation, sampler);
	}

	public int getTexCoordLocation()
	{
		return this.texCoordLocation;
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
