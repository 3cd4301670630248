/*
 * Text shader program. init loads the text vertex and fragment assets, links them, and only on
 * success fills each attribute and uniform location, adding a colour uniform to those of
 * TextureProgram. If linking fails, every location stays -1.
 */
package torrozo.software.gl.shader;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.graphics.Color2;

public class TextProgram extends TextureProgram
{
  private int colorLocation = -1;
  
  private VertexShader vertexShader = new VertexShader();
  private FragmentShader fragmentShader = new FragmentShader();
  
	public void setColor(Color2 color)
	{
		// Uploads one vec4 from color.toArray(), read from index 0, to the program currently in
		// use.
		GLES20.glUniform4fv(this.colorLocation, 1, color.toArray(), 0);
	}
	
  public boolean init(Context context) 
	{
  	vertexShader.readAsset("text.vertex", context);
  	fragmentShader.readAsset("text.fragment", context);
  	
  	boolean valid = super.link(vertexShader, fragmentShader);

  	if(valid)
  	{
  		this.positionLocation = this.getAttribLocation("aPosition");
  		this.texCoordLocation = this.getAttribLocation("aTexture");
  		this.samplerLocation = this.getUniformLocation("uSampler");
  		this.offsetLocation = this.getUniformLocation("uPositionOffset");
  		this.scaleLocation = this.getUniformLocation("uPositionScale");
  		this.sizeScaleLocation = this.getUniformLocation("uSizeScale");
  		this.colorLocation = this.getUniformLocation("uColor");
  	}

  	return valid;
  }
}
