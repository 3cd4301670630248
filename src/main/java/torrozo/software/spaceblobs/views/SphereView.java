package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import torrozo.software.graphics.Color2;
import torrozo.software.mesh.Face;
import torrozo.software.mesh.Vertex;
import torrozo.software.gl.GlState;
import torrozo.software.gl.GlUtil;
import torrozo.software.spaceblobs.R;
import torrozo.software.spaceblobs.model.BlobColor;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.views.shaders.DrawPass;
import torrozo.software.spaceblobs.views.shaders.SphereShader;

/**
 * Static holder for the textured sphere mesh. For every vertex, including seam duplicates, the
 * vertex buffer holds position and UV, followed by a block of one RGBA color per vertex. The color
 * block is rewritten each frame from the GameState buffers.
 */
public abstract class SphereView
	{
	//BUFFERS,TEXTURES,AND SHADER
	protected static int[] vertexBuffer,indexBuffer,earthTexture;
	/**
	 * Three indices per face; each face is read as a triangle from its first three vertices.
	 */
	protected static int indexCount;
	
	//SHADER
	protected static SphereShader sphereShader;
		
	//EXTRA SPHERE HAZE VALUES
	protected static Color2 hazeColor;
	
	//TOTAL VERTEX COUNT (INCLUDING SPLIT SEAM VERTICES), COLORS ARE STORED AFTER ALL THE POSITION VERTICES
	private static int extraVertexCount = -1;

	//CHECK IF NEEDS TO RELOAD SHADERS/BUFFERS AND WHETHER READY TO DRAW
	protected static boolean initialized = false;

	/**
	 * Enables shader, vertex attributes and texture unit so can be ready to draw
	 */
	public static void enableAttributes()
		{
		// Must follow initialize(). Before that, extraVertexCount is -1 and the color offset below
		// would be negative.
		sphereShader.use();
		
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,vertexBuffer[0]);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0]);
	    GLES20.glVertexAttribPointer(sphereShader.getPositionAttribute(), 3, GLES20.GL_FLOAT, false, 5*4, 0);
	    GLES20.glVertexAttribPointer(sphereShader.getTextureAttribute(), 2, GLES20.GL_FLOAT, false, 5*4, 3*4);
	    // Colors sit after all position/UV data, at offset extraVertexCount * 5 floats * 4 bytes.
	    // For 600 vertices that is 12000 bytes. The stride of 16 bytes is one RGBA color.
	    GLES20.glVertexAttribPointer(sphereShader.getColorAttribute(),4, GLES20.GL_FLOAT, false, 4 * (3+1), extraVertexCount * 5 * 4);

	    GLES20.glEnableVertexAttribArray(sphereShader.getPositionAttribute());
	    GLES20.glEnableVertexAttribArray(sphereShader.getTextureAttribute());
	    GLES20.glEnableVertexAttribArray(sphereShader.getColorAttribute());
      
	    sphereShader.setSampler(0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		}
	
	/**
	 * Initializes shader, texture, index, vertex and color buffers
	 * 
	 * @param context Application's context
	 */
	protected static void initialize(Context context, GameState gameState) 
		{
		
		// Runs once per GL context. It also replaces gameState.mirrorIndex and both color
		// buffers.
		if(!initialized)
			{    
		    sphereShader = new SphereShader();
		    sphereShader.loadShaders(context);
		    
		    //At first they will all be treated as not needing shared vertices (so will fill in all the extra vertices created)
			extraVertexCount = gameState.mesh.vertices.size();
			
			//Mark them all as not being split yet
			gameState.mirrorIndex = new short[extraVertexCount];
			for(int i = 0; i < gameState.mirrorIndex.length; i++)
				{
				// -1 means the vertex is not split yet. A split vertex stores the index of its
				// duplicate so later faces reuse it.
				gameState.mirrorIndex[i] = -1;
				}

			List<Vertex> newVertices = new ArrayList<Vertex>();
			
			//Generate the vertex indexes
			indexBuffer = new int[1];
			GLES20.glGenBuffers(1, indexBuffer,0);

			//Calculate size to have proper capacity
			indexCount = 3*gameState.mesh.faces.size();
			
			//Create OpenGL buffers to write into
			final ShortBuffer triangleBuffer = ByteBuffer.allocateDirect(2 * indexCount).order(ByteOrder.nativeOrder()).asShortBuffer();
			
			Vertex extraVertex;
			Vertex vertexA,vertexB,vertexC;
			
			// A face that crosses the u=0/1 wrap gets one corner replaced by a duplicate whose u
			// is shifted by 1. Interpolation across the face then stays short instead of sweeping
			// back across the whole texture.
			for(Face face: gameState.mesh.faces)
				{
				extraVertex = null;
				
				vertexA = face.vertices.get(0);
				vertexB = face.vertices.get(1);
				vertexC = face.vertices.get(2);
				
				//Check if crosses the texture seam
				float diffAB = Math.abs(vertexA.texCoord.u - vertexB.texCoord.u);
				// A u gap above 0.5 means the edge straddles the wrap. If A is far from both B and
				// C, A is on the other side; if only from B, B is; if only from C, C is. At most
				// one corner per face is moved.
				float diffAC = Math.abs(vertexA.texCoord.u - vertexC.texCoord.u);
				
				//CASE 1 : A crosses map seam
				if(diffAB > .5f && diffAC > .5f)
					{
					//If the A vertex is needed to be split in UV coordinates, create it if hasn't been created yet
					if(gameState.mirrorIndex[vertexA.index] == -1)
						extraVertex = new Vertex(vertexA);
					
					//Now add indexes (if the vertex A wasn't created yet, the indexer will point to the first created vertex)
					triangleBuffer.put((short)(gameState.mirrorIndex[vertexA.index] == -1 ? extraVertexCount : gameState.mirrorIndex[vertexA.index]));
					triangleBuffer.put(vertexB.index);
					triangleBuffer.put(vertexC.index);
					} 
				//CASE 2 : B crosses map seam
				else if(diffAB > .5f)
					{
					//If the B vertex is needed to be split in UV coordinates, create it if hasn't been created yet
					if(gameState.mirrorIndex[vertexB.index] == -1)
						extraVertex = new Vertex(vertexB);
					
					//Now add indexes (if the vertex B wasn't created yet, the indexer will point to the first created vertex)
					triangleBuffer.put(vertexA.index);
					// extraVertexCount is the index the new duplicate receives below, so the index
					// written here matches the vertex appended later.
					triangleBuffer.put((short)(gameState.mirrorIndex[vertexB.index] == -1 ? extraVertexCount : gameState.mirrorIndex[vertexB.index]));
					triangleBuffer.put(vertexC.index);
					}
				//CASE 3 : C crosses map seam
				else if(diffAC > .5f)
					{
					//If the C vertex is needed to be split in UV coordinates, create it if hasn't been created yet
					if(gameState.mirrorIndex[vertexC.index] == -1)
						extraVertex = new Vertex(vertexC);
					
					//Now add indexes (if the vertex C wasn't created yet, the indexer will point to the first created vertex)
					triangleBuffer.put(vertexA.index);
					triangleBuffer.put(vertexB.index);
					triangleBuffer.put((short)(gameState.mirrorIndex[vertexC.index] == -1 ? extraVertexCount : gameState.mirrorIndex[vertexC.index]));
					}
				//CASE 4 : None of vertices cross map seam
				else
					{
					//No need to create an extra vertex since already in the list of common vertices
					triangleBuffer.put(vertexA.index);
					triangleBuffer.put(vertexB.index);
					triangleBuffer.put(vertexC.index);
					}
				
				// seamVertexIndices is keyed by extraVertex.index before that field is overwritten
				// with the new index; swapping those two steps would key it by the wrong index.
				// Shift example: u 0.95 becomes -0.05, and u 0.02 becomes 1.02.
				if(extraVertex != null)
					{
					//Move UV coordinate to next to where it was cut off at so there will be no seam
					if(extraVertex.texCoord.u > .5f)
						extraVertex.texCoord.u = extraVertex.texCoord.u-1.0f;
					else
						extraVertex.texCoord.u = extraVertex.texCoord.u+1.0f;
					
					//Mark the extra vertex as being the extra vertex in needs to point to so will be reused, instead of being recreated again
					gameState.mirrorIndex[extraVertex.index] = (short)extraVertexCount;
					//Update extra vertex index so it knows it changed
					extraVertex.index = (short)extraVertexCount;
					
					//Update info and increment vertex count
					newVertices.add(extraVertex); 
					// Indices are stored as shorts, so the total vertex count must fit that range.
					extraVertexCount++;
					}
				}
			
		    //Set buffer to 0 so reads/writes from same spot
		    triangleBuffer.position(0);

		    //Obtain buffer handles and fill them up
		    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer[0]);
		    // indexCount shorts at 2 bytes each.
		    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount*2, triangleBuffer, GLES20.GL_STATIC_DRAW);
		    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        
	        /*******************************************************TRIANGLE BUFFERS**********************************************************************/
			
			//Create OpenGL buffers to write into
			final FloatBuffer vertexBufferPos = ByteBuffer.allocateDirect(4 * extraVertexCount * (3+2+3+1)).order(ByteOrder.nativeOrder()).asFloatBuffer();
			
			//Positions and UV coordinates of the original vertices, then of the split seam vertices
			for(int i = 0; i < gameState.mesh.vertices.size(); i++)
				{
				// Original vertices come first in mesh order so their indices stay valid.
				// Duplicates follow in creation order, matching the indices handed out above.
				vertexBufferPos.put(gameState.mesh.vertices.get(i).position.toArray());
				vertexBufferPos.put(gameState.mesh.vertices.get(i).texCoord.toArray());
				}
			
			for(int i = 0; i < newVertices.size(); i++)
				{
				vertexBufferPos.put(newVertices.get(i).position.toArray());
				vertexBufferPos.put(newVertices.get(i).texCoord.toArray());
				}
			
			for(int i = 0; i < gameState.mesh.vertices.size(); i++)
				{
			    // Initial color block: 4 floats per vertex, so 5 + 4 = 9 floats per vertex in
			    // total, as allocated above. drawSphere overwrites this range before drawing.
			    vertexBufferPos.put(GameView.COLORS[0].toArray());
				}
			
			for(int i = 0; i < newVertices.size(); i++)
				{
			    vertexBufferPos.put(GameView.COLORS[0].toArray());
				}

		    //Set buffer to 0 so reads/writes from same spot
		    vertexBufferPos.position(0);

		    //Obtain buffer handles and fill them up
		    vertexBuffer = new int[1];
		    GLES20.glGenBuffers(1, vertexBuffer, 0);
	        
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
		    // Dynamic because the color range is replaced with glBufferSubData every frame.
		    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * extraVertexCount * (3+2+3+1), vertexBufferPos, GLES20.GL_DYNAMIC_DRAW);         
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		    
			/***************************************************END OF TRIANGLE BUFFER**********************************************************************/
	        
	    	//Load texture for sphere
	        earthTexture = new int[1];
	    	
	    	int[] textureReferences = new int[]{
	    			R.drawable.earth,
	        };
	    	
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   
	        
	    	//Done at same time to be more memory efficient
	    	GLES20.glGenTextures(earthTexture.length, earthTexture, 0);

	    	//Go through each texture reference and bind it
	    	for(int i = 0; i < earthTexture.length; i++)
	    		{
	    		 //Bind to texture object
	    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, earthTexture[i]);
	    			
	    		//Set filtering method for texture
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
	    		// Repeat wrapping lets seam coordinates shifted outside 0..1 sample the texture's
	    		// other edge.
	    		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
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
	    	
	    	//Report any error that occured during initialization
	        GlUtil.checkError("SphereView.Initialize");
			
			/****************************************************COLOR BUFFERS************************************************************************/
		    
		    FloatBuffer colorBuffer = ByteBuffer.allocateDirect(4*extraVertexCount * (3+1)).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Sized for every vertex including duplicates, since drawSphere uploads
			// extraVertexCount colors from it.
			FloatBuffer burnColorBuffer = ByteBuffer.allocateDirect(4*extraVertexCount * (3+1)).order(ByteOrder.nativeOrder()).asFloatBuffer();

			for(int i = 0; i < gameState.mesh.vertices.size(); i++)
				{
				colorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
				burnColorBuffer.put(GameView.COLORS[BlobColor.NONE.ordinal()].toArray());
				}
			
			// GameState now holds these buffers; drawSphere reads them under colorLock and
			// tallyLock.
			gameState.colorBuffer = colorBuffer;
			gameState.tallyBuffer = burnColorBuffer;
			
			/****************************************************END OF COLOR BUFFERS************************************************************************/
		    
			hazeColor = new Color2(0,0,0,0);
			
	    	initialized = true;  
			}
	
		}
	
	
	/******************************************************automatic drawing method****************************************************************/
	
	/**
	 * Draws sphere and overlays color for haze fading into screen
	 * 
	 * @param gameState State class containing all variables
	 * @param renderState RenderState class containing fixed timestep
	 */
	public static void drawHaze(GameState gameState, RenderState renderState)
		{
        // Depth test is on with writes off: haze is hidden behind nearer geometry but does not
        // block later draws.
        GlState.setDepthTest(true);
        GlState.setDepthMask(false);
        GlState.setBlend(true);
		
		//Create a fading color overlays for death/spawn for that cartoon "spawn/death" effect
		BlobColor nextRandomHazeColor = gameState.playerColor();

		//DRAW OVERLAY COLOR (if on spawn color)
        if(gameState.ownCapture > 0)
        	{
			// SkyboxView.draw decrements the same counters.
			gameState.ownCapture--;
			
			//Reset overlay color (to be black)
			hazeColor.set(0,0,0,5);
        	}
        
        //DRAW OVERLAY COLOR (if on death color)
        if(gameState.threatCapture > 0)
        	{
			gameState.threatCapture--;
			
			//Overlay halo over screen (instantly appears)
			hazeColor.alpha = 5;
        	}

        //Fade towards the target color (white if there is none)
		Color2 targetColor;
		
		// BlobColor.NONE maps to white.
		if(nextRandomHazeColor == BlobColor.NONE)
			targetColor = GameView.COLORS[BlobColor.WHITE.ordinal()];
		else
			targetColor = GameView.COLORS[nextRandomHazeColor.ordinal()];
		
		// Colors ease toward the target at 4.5 * deltaTime per frame. With deltaTime 1/60, each
		// frame closes 7.5% of the gap.
		hazeColor.red += (targetColor.red - hazeColor.red)*4.5f * renderState.deltaTime;
		hazeColor.green += (targetColor.green - hazeColor.green)*4.5f * renderState.deltaTime;
		hazeColor.blue += (targetColor.blue - hazeColor.blue)*4.5f * renderState.deltaTime;
		
		// Alpha eases toward 1 at 6 * deltaTime per frame. From the 5 set by spawn or death, with
		// deltaTime 1/60, it goes 5, 4.6, 4.24, so the overlay stays strong for a while.
		hazeColor.alpha += (1 - hazeColor.alpha) * 6 *  renderState.deltaTime;

		sphereShader.setHazeColor(hazeColor);
		sphereShader.setMode(DrawPass.DRAW_HAZE);
		
		// The source is weighted by its alpha and the destination by its own alpha. The standard
		// blend is restored right after.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA);
			
    		{
    	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,GLES20.GL_UNSIGNED_SHORT, 0);
    		}
		
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	/***************************************************Finished with general methods************************************************************************/
	
	/**
	 * Disable vertex attributes and buffers when no longer drawing sphere to avoid drawing in wrong places
	 */
	public static void disableAttributes()
		{
		GLES20.glDisableVertexAttribArray(sphereShader.getPositionAttribute());
	    GLES20.glDisableVertexAttribArray(sphereShader.getTextureAttribute());	
	    GLES20.glDisableVertexAttribArray(sphereShader.getColorAttribute());
	    
	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
	
	
	/**
	 * Draws sphere with its texture, blob colors and burn colors
	 * 
	 * @param gameState State class containing the color buffers
	 * @param renderState RenderState class containing needed OpenGL attributes
	 */
	public static void drawSphere(GameState gameState, RenderState renderState)
		{
		sphereShader.setMatrix(renderState.projection);
		sphereShader.setForward(renderState.cameraForward);
		
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, earthTexture[0]);
    	
    	//Ensure colors are not changed while being copied
    	gameState.colorLock.lock();
    	
		gameState.colorBuffer.position(0);
        // This writes into whichever GL_ARRAY_BUFFER is bound, so enableAttributes() must have
        // run. The lock is held only for the upload.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, extraVertexCount * 5 * 4, extraVertexCount * (3+1) * 4,gameState.colorBuffer);
    	
        gameState.colorLock.unlock();
		
		//Ensure triangles facing away are culled
		GlState.setCullFace(true);
        
        GlState.setDepthTest(true);
        // Only the textured pass writes depth.
        GlState.setDepthMask(true);
		GlState.setBlend(false);

		sphereShader.setMode(DrawPass.DRAW_FRONT);
			
        //Draw triangles
    	GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,GLES20.GL_UNSIGNED_SHORT, 0);
	        
		//Make sure can blend
        GlState.setDepthTest(false);
        // Blob passes draw without the depth test, so back faces that are normally hidden show
        // through, and front faces are then blended over them.
        GlState.setDepthMask(false);
        GlState.setBlend(true);
		
		//Draw back faces first
		GLES20.glCullFace(GLES20.GL_FRONT);
		
		//DRAW BACKFACES WITH COLOR FIRST AND COLOR ON
		sphereShader.setMode(DrawPass.DRAW_BACK_BLOBS);
		    
        //Draw triangles
    	GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,GLES20.GL_UNSIGNED_SHORT, 0);
    	    
		// Restores back-face culling for the front blob pass and later draws.
		GLES20.glCullFace(GLES20.GL_BACK);

		//DRAW FRONT FACE WITH COLOR ON
		sphereShader.setMode(DrawPass.DRAW_FRONT_BLOBS);
	        
        //Draw triangles
    	GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,GLES20.GL_UNSIGNED_SHORT, 0);
        
    	//Draw burn colors
		sphereShader.setMode(DrawPass.DRAW_BURN);
		
    	// Burn colors overwrite the same range the blob passes just used, so this upload must stay
    	// after those draws. The next frame uploads blob colors again.
    	gameState.tallyLock.lock();
    	
    	gameState.tallyBuffer.position(0);
    	GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, extraVertexCount * 5 * 4, extraVertexCount * (3+1) * 4,gameState.tallyBuffer);
    	
        gameState.tallyLock.unlock();

    	GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,GLES20.GL_UNSIGNED_SHORT, 0);
	        
	    //Report any error that occurred with drawing
	    GlUtil.checkError("SphereView.Draw");
		}
	
	/**
	 * Causes shaders to be loaded when GL context is first created
	 */
	public static void reset()
		{
		initialized = false;
		}
	}
