/*
 * Turns GL capabilities on or off, issuing the enable or disable call only when the requested
 * state differs from the current one. Cull face, blend and depth test are queried from the context
 * on each call, while the depth mask is tracked in a static field.
 */
package torrozo.software.gl;

import android.opengl.GLES20;

public abstract class GlState 
{
	public static void setCullFace(boolean enabled)
	{
		if(GLES20.glIsEnabled(GLES20.GL_CULL_FACE) != enabled)
		{
			if(enabled) GLES20.glEnable(GLES20.GL_CULL_FACE);
			else GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
	}
	
	public static void setBlend(boolean enabled)
	{
		if(GLES20.glIsEnabled(GLES20.GL_BLEND) != enabled)
		{
			if(enabled) GLES20.glEnable(GLES20.GL_BLEND);
			else GLES20.glDisable(GLES20.GL_BLEND);
		}
	}

	public static void setDepthTest(boolean enabled)
	{
		if(GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST) != enabled)
		{
			if(enabled) GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			else GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
	}

	/**
	 * Starts true, matching the GL default, and stays accurate only while every depth-mask change
	 * goes through setDepthMask.
	 */
	private static boolean depthMask = true;
	public static void setDepthMask(boolean enabled) 
	{
		if(depthMask != enabled)
		{
			GLES20.glDepthMask(enabled);
			depthMask = enabled;
		}
	}
}
