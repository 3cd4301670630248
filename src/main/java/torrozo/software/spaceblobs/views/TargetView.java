/*
 * Draws the target indicator quads with TargetShader from QuadBuffer's vertex buffer. initialize
 * creates the quad buffer and then loads the shader. Each frame, beginDraw binds the program and
 * buffer and sets blend state, drawTargetIndicator issues the draws, and endDraw unbinds. The
 * next-piece marker is drawn on every call. While the game is not IDLE, a rotated cross is also
 * drawn during capture cooldown, and otherwise a centered quad in the player color. All members
 * are static.
 */
package torrozo.software.spaceblobs.views;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.gl.GlState;
import torrozo.software.gl.GlUtil;
import torrozo.software.gl.QuadBuffer;
import torrozo.software.spaceblobs.model.GameState;
import torrozo.software.spaceblobs.model.GameState2;
import torrozo.software.spaceblobs.views.shaders.TargetShader;

public class TargetView extends QuadBuffer {

    public static void beginDraw() {
        targetShader.use();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIds[0]);
        // Each vertex is two floats, an 8-byte stride, starting at offset 0 of bufferIds[0].
        GLES20.glVertexAttribPointer(targetShader.getPositionLocation(), 2, GLES20.GL_FLOAT, false, 2 * 4, 0);
        GLES20.glEnableVertexAttribArray(targetShader.getPositionLocation());

        GlState.setCullFace(false);
        GlState.setBlend(true);
        GlState.setDepthTest(false);
        GlState.setDepthMask(false);
    }

    public static void endDraw() {
        // Undoes beginDraw's attribute enable and buffer binding, in reverse order.
        GLES20.glDisableVertexAttribArray(targetShader.getPositionLocation());
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public static TargetShader targetShader;

    public static void initialize(Context ctx) {
        QuadBuffer.init();

        targetShader = new TargetShader();
        targetShader.loadShaders(ctx);

        // Sets the initialized flag inherited from QuadBuffer.
        initialized = true;
        GlUtil.checkError("TargetView.Initialize");
    }

    public static void drawTargetIndicator(GameState game, RenderState state) {
        // The quad is 10% of the scaled viewport on each axis. It is sent as the size scale while
        // the position scale stays 1.
        float pieceWidth = state.scaleX * 0.1f;
        float pieceHeight = state.scaleY * 0.1f;
        targetShader.setSizeScale(pieceWidth, pieceHeight);
        targetShader.setScale(1, 1);

        targetShader.setMode(TargetStyle.NORMAL.ordinal());
        // In landscape the marker is centered horizontally; in portrait it sits at 0.16*scaleX.
        targetShader.setOffset(state.landscape ? 0.5f - pieceWidth/2 : 0.16f * state.scaleX, 0.0f);
        targetShader.setColor(GameView.COLORS[game.getPieceColor().ordinal()]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        if (game.mode != GameState2.IDLE) {
            if (game.captureCooldown > 0) {
                // draw a cross from two quads rotated by +45 and -45 degrees
                targetShader.setMode(TargetStyle.INCORRECT_PIECE.ordinal());
                targetShader.setOffset(0, 0);
                targetShader.setColor(GameView.COLORS[game.playerColor().ordinal()]);
                targetShader.setAngle((float)Math.toRadians(45));
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                targetShader.setAngle((float)Math.toRadians(-45));
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            else {
                // Centers the quad: each offset is 0.5 minus half the quad size. The mode uniform
                // is not set here, so it stays NORMAL from the first draw of this call.
                targetShader.setOffset(0.5f - pieceWidth/2, 0.5f - pieceHeight/2);
                targetShader.setColor(GameView.COLORS[game.playerColor().ordinal()]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
    }

    /**
     * Releases only the shared quad buffer; targetShader is not touched here.
     */
    public static void release() {
        QuadBuffer.release();
    }
}
