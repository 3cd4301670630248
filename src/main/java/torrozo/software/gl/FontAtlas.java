package torrozo.software.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import torrozo.software.mesh.Vector2;

/**
 * Draws each given character into one square GL texture, in equal-width cells, and keeps each
 * character's width and texture corners indexed by char code. Needs a current GL context.
 */
public class FontAtlas 
{
	public float[] charWidths;
	public int[] textureIds;

	public Vector2[][] uvs;
	
	public int atlasSize;
	public int lineHeight;

  public FontAtlas(Context context, Paint paint, Paint overlayPaint, int pixelOffset, char[] text) 
  {
  	Paint.FontMetrics metrics = paint.getFontMetrics();

    // top is negative above the baseline and bottom positive below it, so adding their absolute
    // values gives the full glyph height.
    float glyphHeight = (float)Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));

    float maxWidth = 0.0f;
    float[] measuredWidths = new float[1];
    char[] ctext = new char[1];
    // The tables hold 256 entries indexed by char code, so every character in text must have a
    // code below 256. Characters not in text keep width 0.
    charWidths = new float[256];
    for(int i = 0; i < text.length; i++)
    {
    	ctext[0] = text[i];
    	paint.getTextWidths(ctext, 0, 1, measuredWidths);
    	charWidths[text[i]] = measuredWidths[0];

    	if(measuredWidths[0] > maxWidth) 
    		maxWidth = measuredWidths[0];
    }

    // The cell width is the widest glyph rounded up, so any glyph fits in any cell.
    int cellWidth = (int) Math.ceil(maxWidth);
    lineHeight = (int) Math.ceil(glyphHeight);

    // the larger of the glyph cell width and the line height decides the texture size needed
    if (cellWidth > lineHeight) {
      atlasSize = cellWidth;
    } else {
      atlasSize = lineHeight;
    }

    // Snaps to a power-of-two size by cell size; for example a 30-pixel cell gives 512. It then
    // doubles until the rows of cells hold every character.
    if(atlasSize <= 24) 
    	atlasSize = 256;
    else if(atlasSize <= 40) 
    	atlasSize = 512;
    else 
    	atlasSize = 1024;
    while(cellWidth > 0 && (atlasSize / cellWidth) * (atlasSize / lineHeight) < text.length)
    	atlasSize *= 2;

    Bitmap atlasBitmap = Bitmap.createBitmap(atlasSize, atlasSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(atlasBitmap);

    atlasBitmap.eraseColor(0x00000000);

    float x = 0.0f;
    // The first baseline sits descent above the bottom of the first row, so descenders stay inside
    // the cell.
    float y = lineHeight - metrics.descent;
    
    // glyphs are laid out left to right in fixed-width cells, wrapping to a new row at the texture edge
    for(int i = 0; i < text.length; i++)
    {
      ctext[0] = text[i];
      canvas.drawText(ctext, 0, 1, x, y, paint);

      if(overlayPaint != null)
      	canvas.drawText(ctext, 0, 1, x, y, overlayPaint);

      x += cellWidth;
      // Wraps when another cell would cross the edge; with 20-pixel cells in a 256 atlas, 12 cells
      // fit per row.
      if(x + cellWidth > atlasSize) 
      {
        x = 0.0f;
        y += lineHeight;
      }
    }

    textureIds = new int[1];
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glGenTextures(1, textureIds, 0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

    // Minification is nearest because no mipmaps are built.
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, atlasBitmap, 0);

    // The pixels were uploaded in the call above, so the bitmap can be recycled.
    atlasBitmap.recycle();
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

    // texture coordinates of each glyph's quad corners, following the same cell layout as above
    uvs = new Vector2[256][4];
    // This walk must step exactly like the drawing loop, or the coordinates miss their glyphs. y
    // starts at the top of the cell, not at the baseline.
    x = 0;
    y = 0;
    for(int i = 0; i < text.length; i++) 
    {
    	float width = charWidths[text[i]];

    	// The order is top-left, top-right, bottom-left, bottom-right. Width is the glyph's own
    	// width, not the cell width.
    	uvs[text[i]][0] = new Vector2(x / atlasSize, y / atlasSize);
    	uvs[text[i]][1] = new Vector2((x + width) / atlasSize, y / atlasSize);
    	uvs[text[i]][2] = new Vector2(x / atlasSize, (y + lineHeight) / atlasSize);
    	uvs[text[i]][3] = new Vector2((x + width) / atlasSize, (y + lineHeight) / atlasSize);

      x += cellWidth;
      if(x + cellWidth > atlasSize) 
      {
        x = 0.0f;
        y += lineHeight;
      }
    }

    GlUtil.checkError("FontAtlas");
  }

  /**
   * Gives the sum of pixel widths. A character that was not in the atlas counts 0, and a code of
   * 256 or more throws.
   */
  public float measureText(String text) 
  {
    float width = 0;
    for (int i = 0; i < text.length(); i++) 
      width += charWidths[text.charAt(i)];

    return width;
  }
}
