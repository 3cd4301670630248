package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import torrozo.software.matrix.Matrix2;
import torrozo.software.mesh.Vector2;
import torrozo.software.mesh.Vector3;
import torrozo.software.core.gl.buffer.BufferWriter;
import torrozo.software.gl.GlState;
import torrozo.software.gl.GlUtil;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.views.shaders.SkyboxShader;

/**
 * Static holder for the sky cube, its six face textures and the offscreen framebuffer used for the
 * blur trail. All GL handles belong to the current GL context and are rebuilt only after reset().
 */
public abstract class SkyboxView
	{
	//BUFFERS
	protected static int[] vertexBuffer,skyboxTextures,framebuffers,fboTexture;
	protected static SkyboxShader skyboxShader;
	
	//KEEP TRACK OF TRANSFORM APPLIED TO RENDER SKY PROPERLY
	private static Matrix2 transform;
	
	//KEEP TRACK WHETHER RUNNING FOR FIRST FRAME
	private static boolean firstFrame;
	/**
	 * Brightness offset passed to the shader each frame. It eases toward 1 in draw(); spawn
	 * effects set it to 2.5 and death effects set it to 0.
	 */
	private static float fadeAmount;
		
	//BLOOM SPECIFIC VALUES
	protected static float[] blurOffsets = new float[]{0.6f,0.3f,0.15f,0.075f,0.0375f};
	/**
	 * Weight of the newest sky frame when blending into the framebuffer; 1 means no trail. Any
	 * value below 1 keeps the blur path running until it grows back to 1 or more.
	 */
	protected static float blurScale = 1;

	//CHECK IF NEEDS TO RELOAD SHADERS/BUFFERS AND WHETHER READY TO DRAW
	protected static boolean initialized = false;

	/**
	 * Enables shader, vertex attributes and texture unit, disables depth test and enables face culling so can be ready to draw
	 */
	public static void enableAttributes()
		{
		// Must follow initialize(), since the shader and buffer handles are null until then.
		skyboxShader.use();
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
	    // Each vertex is 5 floats (x,y,z,u,v), so the stride is 20 bytes and texture coordinates
	    // start 12 bytes in.
	    GLES20.glVertexAttribPointer(skyboxShader.getPositionAttribute(), 3, GLES20.GL_FLOAT, false, 5*4, 0);
	    GLES20.glVertexAttribPointer(skyboxShader.getTextureAttribute(), 2, GLES20.GL_FLOAT, false, 5*4, 3*4);

	    GLES20.glEnableVertexAttribArray(skyboxShader.getPositionAttribute());
	    GLES20.glEnableVertexAttribArray(skyboxShader.getTextureAttribute());

        // draw() binds every face texture on unit 0, which matches sampler 0 set below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
        
        skyboxShader.setSampler(0);
        
        // The sky is drawn without depth testing so it never hides the scene drawn after it.
        // disableAttributes() restores only the depth mask.
        GlState.setDepthTest(false);
        GlState.setCullFace(true);    
		}
	
	/**
	 * Initializes shader, textures, vertex buffer and the framebuffer used for bloom
	 * 
	 * @param context Application's context
	 */
	protected static void initialize(Context context, RenderState renderState) 
		{
		
		// Runs once per GL context. reset() clears the flag so handles are recreated after the
		// context is lost.
		if(!initialized)
			{    
		    skyboxShader = new SkyboxShader();
		    skyboxShader.loadShaders(context);
			
			// 24 vertices, four per face, in the order forward, left, right, back, top, bottom.
			// draw() relies on this order to draw face n from vertex 4*n with skyboxTextures[n].
			// Within a face the vertex order suits a triangle strip.
			BufferWriter[] cubeVertices = new BufferWriter[] 
			{
					
	        		//FORWARD
	                new BufferWriter(new Vector3(-1,-1,-1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3( 1,-1,-1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3(-1,1,-1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3( 1,1,-1),new Vector2(1,0) ),

	                //LEFT
	                new BufferWriter(new Vector3(-1,-1,1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3(-1,-1,-1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3( -1,1,1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3( -1,1,-1),new Vector2(1,0) ),

	                //RIGHT
	                new BufferWriter(new Vector3(1,-1,-1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3(1,-1,1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3( 1,1,-1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3( 1,1,1),new Vector2(1,0) ),
	                
	                //BACK
	                new BufferWriter(new Vector3(1,-1,1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3( -1,-1,1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3( 1,1,1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3( -1,1,1),new Vector2(1,0) ),
	                
	                //TOP
	                new BufferWriter(new Vector3(-1,1,-1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3(1,1,-1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3(-1,1,1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3(1,1,1),new Vector2(1,0) ),
	                
	                //BOTTOM
	                new BufferWriter(new Vector3(-1,-1,1),new Vector2(0,1) ),
	                new BufferWriter(new Vector3(1,-1,1),new Vector2(1,1) ),
	                new BufferWriter(new Vector3(-1,-1,-1),new Vector2(0,0) ),
	                new BufferWriter(new Vector3(1,-1,-1),new Vector2(1,0) )	 
		    };
			
			//Create OpenGL buffers to write into
			final FloatBuffer triangleBuffer = ByteBuffer.allocateDirect(4 * cubeVertices.length * (3+2)).order(ByteOrder.nativeOrder()).asFloatBuffer();
			
			//Copies all skybox vertices
			for(int i = 0; i < cubeVertices.length; i++)
				{
				cubeVertices[i].writeTo(triangleBuffer);
				}

		    //Set buffer to 0 so reads/writes from same spot
		    triangleBuffer.position(0);

		    //Obtain buffer handles and fill them up
		    vertexBuffer = new int[1];
		    GLES20.glGenBuffers(1, vertexBuffer, 0);
		    
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
		    // 24 vertices * 5 floats * 4 bytes = 480 bytes. capacity() counts floats, hence the
		    // factor 4.
		    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, triangleBuffer.capacity() * 4,triangleBuffer, GLES20.GL_DYNAMIC_DRAW);         
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		    
		    //Load textures for skybox
	        skyboxTextures = new int[6];
	    	
	    	// Same order as the cube faces, so texture i belongs to vertices 4*i to 4*i+3.
	    	int[] textureReferences = new int[]{
	    			R.drawable.forward,
	    			R.drawable.left,
	    			R.drawable.right,
	    			R.drawable.back,
	    			R.drawable.top,
	    			R.drawable.bottom
	        };
	    	
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
	        
	    	//Done at same time to be more memory efficient
	    	GLES20.glGenTextures(skyboxTextures.length, skyboxTextures, 0);

	    	//Go through each texture reference and bind it
	    	for(int i = 0; i < skyboxTextures.length; i++)
	    		{
	    		 //Bind to texture object
	    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[i]);
	    			
	    		//Set filtering method for texture
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    		// Clamping stops linear filtering from pulling in texels from the opposite edge,
	    		// which would show as lines where faces meet.
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	    		
	    		// Create the bitmap
	   	            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), textureReferences[i]);
	   	            
			   	//Bind the actual texture
			   	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);
			   	
			   	//Recycle bitmap (no longer needed and can free up space)
			   	if(bitmap != null)
			   		bitmap.recycle();
	    		}
	    	
	    	//Used to flip axis for last skybox draw when blooming effects
	    	transform = new Matrix2();
			// Used instead of the view matrix for the final full-screen pass only.
			transform.matrix[5] = -1.0f;
			
			//Create framebuffers needed for bloom effect
			createRenderTarget(renderState);
		    
	    	//Report any error that occurred during initialization
		    GlUtil.checkError("SkyboxView");
	    	
		    //Start off not overriding blur effect on first frame
		    firstFrame = true;
		    
		    // Starts at 0 so the sky fades in from dark. With deltaTime 1/60 the first frames give
		    // 0.025, then about 0.049.
		    fadeAmount = 0;
	    	initialized = true;
			}
		

		}
	
	/******************************************************automatic drawing method****************************************************************/
	
	/**
	 * Draws skybox with bloom and fading into scene effect
	 * 
	 * @param gameState State class containing all variables
	 * @param renderState RenderState class containing fixed timestep
	 */
	public static void draw(GameState gameState, RenderState renderState)
		{
		// Applies to the six face draws only; the full-screen pass in the blur branch switches to
		// transform.
		skyboxShader.setMatrix(renderState.viewMatrix);
		
		// SphereView.drawHaze decrements the same frame counters, so a frame that runs both uses
		// up two counts.
		if(gameState.ownCapture > 0)
			{
			gameState.ownCapture--;
			fadeAmount = 2.5f;
			}
		
		if(gameState.threatCapture > 0)
			{
			gameState.threatCapture--;
			fadeAmount = 0;
			}
		
		// Exponential ease toward 1, scaled by frame time. With deltaTime 1/60, from 2.5 the step
		// is (1-2.5)*0.025 = -0.0375, giving 2.4625. If 1.5*deltaTime exceeds 1 the value
		// overshoots 1.
		fadeAmount += (1-fadeAmount)*1.5f*renderState.deltaTime;
		
		skyboxShader.setBrightnessOffset(fadeAmount);
		
		//Need to multi-pass render while blurring so can apply bloom to it
		if( (gameState.comboTimer > 0 && gameState.combo > 1) || blurScale < 1)
			{
			//Allow alpha blending so background color does not override previous blur
	        GlState.setBlend(true);
	        // Depth writes stay off so the sky leaves no depth behind for the scene.
	        GlState.setDepthMask(false);
        	// With this blend the framebuffer keeps (1 - blurScale) of what it already holds. At
        	// blurScale 0.3 each new frame contributes 30% and the older image 70%, which forms
        	// the trail.
        	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				{
				//DRAW INTO FRAME BUFFER OBJECT (FBO)
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);

				//If on first frame clear the framebuffer and start without blur
				if(firstFrame)
					{
					// The first blur frame starts from an empty target at full weight, so no stale
					// image from an earlier blur shows.
					firstFrame = false;
					blurScale = 1;
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					}
				else //blur amount taken from blur level while blurring, otherwise fades back out
					{
					// blurLevel 2 picks 0.3, and blurLevel 6 or more picks 0.0375. Once blurring
					// stops, blurScale grows 1.5x per frame, e.g. 0.0375, 0.05625, 0.084375, until
					// it reaches 1 or more and the plain branch takes over.
					if(gameState.comboTimer > 0 && gameState.combo > 1)
						blurScale = blurOffsets[Math.min(gameState.combo-1, 4)];
					else
						blurScale += blurScale/2.0f;
					
					//Remove default skybox color so can apply alpha blending for blur effect
					skyboxShader.setAlpha(blurScale);
					GLES20.glClear(0);
					}

				//Bind and draw each skybox textures 4 vertices as a triangle strip
				//negative z (in front of camera)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[0]);
			    // Each face is a 4-vertex strip starting at 4 times its texture index.
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			    //negative x (left camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[1]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 4, 4);

			    //positive x (right camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[2]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 8, 4);

			    //positive z (behind camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[3]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 12, 4);

			    //positive y (above camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[4]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 16, 4);

			    //negative y (below camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[5]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 20, 4);

			    // Blending is off so the full-screen copy replaces the screen contents instead of
			    // mixing with them.
			    GlState.setBlend(false);
			    
				//Allow these triangles to be rasterized if facing away (in case camera is inside the sky box)
				GLES20.glCullFace(GLES20.GL_FRONT);
					
			    //DRAW ACTUAL SCREEN
				skyboxShader.setMatrix(transform);
				
				skyboxShader.setAlpha(1.0f);
				
				// Switches back to the default framebuffer before clearing, so the clear hits the
				// screen and not the accumulated image.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
				
		        // glClear only clears depth while depth writes are on, so the mask is briefly
		        // enabled.
		        GlState.setDepthMask(true);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		        GlState.setDepthMask(false);
		        
				// Draws the forward face (vertices 0-3) with the accumulated framebuffer image.
				// transform negates one axis, which reverses the winding of this quad; that is why
				// front faces are culled for this pass.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture[0]);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				
				// Restores back-face culling for later draws.
				GLES20.glCullFace(GLES20.GL_BACK);
				}
			}
		else //no bloom, so normal drawing
			{
			if(!firstFrame)
				{
				// Re-arms the first-frame reset so the next blur starts from a cleared
				// framebuffer.
				firstFrame = true;
				}
			
	        // Same depth-mask rule as in the blur branch: depth is cleared only while writes are
	        // on.
	        GlState.setDepthMask(true);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	        GlState.setDepthMask(false);
	        
			skyboxShader.setAlpha(1.0f);
			
			GlState.setBlend(false);
			// Makes sure the plain sky lands on the screen even if a framebuffer was left bound.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);
				{
				//Bind and draw each skybox textures 4 vertices as a triangle strip
				//negative z (in front of camera)
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[0]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

			    //negative x (left camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[1]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 4, 4);

			    //positive x (right camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[2]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 8, 4);

			    //positive z (behind camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[3]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 12, 4);

			    //positive y (above camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[4]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 16, 4);

			    //negative y (below camera)
			    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyboxTextures[5]);
			    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 20, 4);
			    }
			}
		
	    //Report any error that occured with drawing
	    GlUtil.checkError("SkyboxView.Draw");
		}
	
	/*******************************************************Framebuffer methods*******************************************************************/
	
	/**
	 * Creates the framebuffer that can draw/resample itself on main draw call for an automatic bloom effect
	 **/
	public static void createRenderTarget(RenderState renderState)
		{
		//If first time drawing
		if(fboTexture == null)
			{
			//Create the FBO
			fboTexture = new int[1];
			// -1 means no handle has been made yet, so only a handle created earlier gets deleted.
			fboTexture[0] = -1;
			}
		else if(fboTexture[0] != -1)
			{
			// Also called after a size change; the old texture is deleted before one is made at
			// the new size.
			GLES20.glDeleteTextures(1, fboTexture, 0);
			}
		
		//Generate one texture pointer
		GLES20.glGenTextures(1, fboTexture, 0);
			
		//Bind and size it to the screen
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fboTexture[0]);
		// Null data allocates screenWidth x screenHeight RGBA storage with undefined contents.
		// draw() clears it on the first blur frame.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, renderState.screenWidth, renderState.screenHeight, 
				0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		
		//Nearest neighbor filtering method will speedup rendering at slight cost of quality (since always the same dimensions)
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
		
		//Done setting texture
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			
		//Create new framebuffer object for writing
		if(framebuffers == null)
			{
			framebuffers = new int[1];
			// Same -1 sentinel as for fboTexture.
			framebuffers[0] = -1;
			}
		else if(framebuffers[0] != -1)
			{
			GLES20.glDeleteFramebuffers(1, framebuffers, 0);
			}
		
		//Now create a frame buffer object to use with the texture
		GLES20.glGenFramebuffers(1, framebuffers, 0);
		
		//Bind our framebuffer object for writings/readings
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
		
		//Bind so that when drawing it will use the first texture specified
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,  GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fboTexture[0], 0);
	
		//Make sure can use FBO
		if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE)
			{
			// A failure is only logged; callers are not told.
			Log.d("SkyboxView","FBO setup failed");
			}
		
		//Go back to drawing to the screen
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);

		GlUtil.checkError("SkyboxView");
		}
	
	/***************************************************Finished with methods************************************************************************/
	
	/**
	 * Disable vertex attributes and re-enable depth mask when no longer drawing skybox to avoid drawing in wrong places
	 */
	public static void disableAttributes()
		{
		GLES20.glDisableVertexAttribArray(skyboxShader.getPositionAttribute());
	    GLES20.glDisableVertexAttribArray(skyboxShader.getTextureAttribute());	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	    
	    // Undoes the depth mask left off by draw() so later scene passes write depth.
	    GlState.setDepthMask(true);
		}
	
	/**
	 * Causes shaders to be loaded when GL context is first created
	 */
	public static void reset()
		{
		initialized = false;
		}
	}
