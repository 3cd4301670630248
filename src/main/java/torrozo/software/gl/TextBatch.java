/*
 * Draws a string as textured quads sampled from a FontAtlas texture, one quad per character,
 * through a TextProgram shared by all instances. init builds that program once, then allocates a
 * vertex buffer of position and texture-coordinate pairs and an index buffer sized for a fixed
 * number of characters; setText rewrites the vertex data when the string changes. Drawing takes
 * bind, then draw calls with per-call offset, scale and colour, then unbind. After invalidate, the
 * next init builds a new program.
 */
package torrozo.software.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import torrozo.software.graphics.Color2;
import torrozo.software.core.gl.buffer.DualVector2Buffer;
import torrozo.software.gl.shader.TextProgram;
import torrozo.software.mesh.Vector2;

public class TextBatch 
{

  public String text = "";
  public float textWidth = 0;
  private FontAtlas atlas;
  /**
   * Four entries per character slot, at positions (x,1), (x+w,1), (x,0), (x+w,0), each paired with
   * the matching atlas corner.
   */
  private DualVector2Buffer[] glyphs;

  private FloatBuffer vertexData;
  private int[] vertexBufferIds;
  private int[] indexBufferIds;
  
  /**
   * Static, so one program serves every TextBatch; invalidate clears it so the next init creates
   * and links a new one.
   */
  private static boolean initialized = false;
  
  private static TextProgram program;
  public static void invalidate()
  {
  	initialized = false;
  }

  public void bind() 
  {
  	program.use();

  	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
  	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);

  	// Stride 16 bytes: two position floats, then two texture-coordinate floats starting at byte
  	// offset 8.
  	GLES20.glVertexAttribPointer(program.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 16, 0);
  	GLES20.glVertexAttribPointer(program.getTexCoordLocation(), 2, GLES20.GL_FLOAT, false, 16, 8);

  	GLES20.glEnableVertexAttribArray(program.getPositionLocation());
  	GLES20.glEnableVertexAttribArray(program.getTexCoordLocation());

  	GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
  	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureIds[0]);
  	program.setSampler(0);

  	// Culling must be off because the two triangles of each quad wind in opposite directions;
  	// (x,1),(x+w,1),(x,0) is clockwise and (x+w,1),(x,0),(x+w,0) is counterclockwise. Depth test
  	// and depth writes are also off, so text draws over the scene without touching the depth
  	// buffer.
  	GlState.setBlend(true);
  	GlState.setCullFace(false);
  	GlState.setDepthTest(false);
  	GlState.setDepthMask(false);
  }

  public void draw(float x, float y, float sx, float sy, float fx, float fy, Color2 color)
  {
  	program.setOffset(x, y);
  	program.setScale(sx, sy);
  	program.setSizeScale(fx, fy);
  	program.setColor(color);

  	// Six indices per character of the current text; the text must be no longer than the length
  	// passed to init.
  	GLES20.glDrawElements(GLES20.GL_TRIANGLES, text.length() * 6, GLES20.GL_UNSIGNED_SHORT, 0);
  }

  public void init(Context context, FontAtlas atlas, int length, boolean dynamic) 
  {
  	if(!initialized)
  	{
  		program = new TextProgram();
  		program.init(context);
  		
  		initialized = true;
  	}
  	
    this.atlas = atlas;
    vertexBufferIds = new int[1];
    
    GLES20.glGenBuffers(1, vertexBufferIds, 0);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);

    // Four vertices per character slot; a length of 10 gives 40 vertices, or 640 bytes at 16 bytes
    // each.
    glyphs = new DualVector2Buffer[length * 4];
    vertexData = ByteBuffer.allocateDirect(glyphs.length * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();

    // Fills the buffer with default vectors so the GPU allocation covers the whole capacity;
    // setText later overwrites it with glBufferSubData.
    for(int i = 0; i < length * 4; i++) 
    {
      glyphs[i] = new DualVector2Buffer(new Vector2(), new Vector2());
      vertexData.put(glyphs[i].toFloatBuffer());
    }

    vertexData.position(0);
    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, glyphs.length * 16, vertexData, dynamic ? GLES20.GL_DYNAMIC_DRAW : GLES20.GL_STATIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

    indexBufferIds = new int[1];
    GLES20.glGenBuffers(1, indexBufferIds, 0);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);

    // two triangles per glyph quad
    ShortBuffer indices = ByteBuffer.allocateDirect(length * 6 * 16 / 8).order(ByteOrder.nativeOrder()).asShortBuffer();
    // Vertices 4i to 4i+3 form triangles (0,1,2) and (1,2,3). At two bytes per short (16/8), a
    // length of 10 gives 60 indices in 120 bytes.
    for(int i = 0; i < length; i++) 
    {
      indices.put((short) ((i * 4) + 0));
      indices.put((short) ((i * 4) + 1));
      indices.put((short) ((i * 4) + 2));
      indices.put((short) ((i * 4) + 1));
      indices.put((short) ((i * 4) + 2));
      indices.put((short) ((i * 4) + 3));
    }

    indices.position(0);
    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, length * 6 * 16 / 8, indices, GLES20.GL_DYNAMIC_DRAW);
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
  }

  public void setText(String text) 
  {
  	// Skips all buffer work when the string is unchanged; a null text throws here.
  	if(this.text.compareTo(text) == 0) return;
  	
    this.text = text;
    textWidth = atlas.measureText(text);
    // The vertex data is rewritten from the start, so a shorter string overwrites only its own
    // slots.
    vertexData.position(0);

    float x = 0;

    // glyph widths are normalized to the line height; each quad spans y from 0 to 1
    for (int i = 0; i < text.length(); i++) 
    {
    	char ch = text.charAt(i);
    	// Width in line-height units: a 20-pixel glyph on a 40-pixel line gives 0.5. The char code
    	// must be below 256, the size of the atlas tables.
    	float width = atlas.charWidths[ch] / atlas.lineHeight;

      glyphs[(i * 4) + 0].first.set(x, 1.0f);
      glyphs[(i * 4) + 0].second.set(atlas.uvs[ch][0]);
      glyphs[(i * 4) + 1].first.set(x + width, 1.0f);
      glyphs[(i * 4) + 1].second.set(atlas.uvs[ch][1]);
      glyphs[(i * 4) + 2].first.set(x, 0.0f);
      glyphs[(i * 4) + 2].second.set(atlas.uvs[ch][2]);
      glyphs[(i * 4) + 3].first.set(x + width, 0.0f);
      glyphs[(i * 4) + 3].second.set(atlas.uvs[ch][3]);

      vertexData.put(glyphs[(i * 4) + 0].toFloatBuffer());
      vertexData.put(glyphs[(i * 4) + 1].toFloatBuffer());
      vertexData.put(glyphs[(i * 4) + 2].toFloatBuffer());
      vertexData.put(glyphs[(i * 4) + 3].toFloatBuffer());

      // Advances by the glyph's own width rather than the atlas cell width, so letters are spaced
      // proportionally.
      x += width;
    }

    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
    vertexData.position(0);
    // Uploads the whole capacity; slots past the current text keep their old values, but draw
    // indexes only the first text.length() quads.
    GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, glyphs.length * 16, vertexData);

  }

  public void unbind() 
  {
  	GLES20.glDisableVertexAttribArray(program.getPositionLocation());
  	GLES20.glDisableVertexAttribArray(program.getTexCoordLocation());
  	GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
  	GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
  }
}
