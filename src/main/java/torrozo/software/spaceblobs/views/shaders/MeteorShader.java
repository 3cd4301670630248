/*
 * Wraps the meteor program, whose vertices carry a position and a color attribute and whose
 * uniforms are a 4x4 matrix and a blob color. loadShaders reads both sources from assets, links
 * them, and only then looks up the locations. Setters write uniforms of the program in use.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.graphics.Color2;
import torrozo.software.matrix.Matrix2;
import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.ShaderProgram;
import torrozo.software.gl.shader.VertexShader;

public class MeteorShader extends ShaderProgram {
    /**
     * These stay -1 if loading fails.
     */
    private int positionAttr = -1;
    private int colorAttr = -1;
    private int matrixLocation = -1;
    private int blobColorLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    public int getColorAttribute() { return colorAttr; }

    /**
     * Sends the RGBA color as a vec4.
     */
    public void setBlobColor(Color2 color) {
        GLES20.glUniform4f(blobColorLocation, color.red, color.green, color.blue, color.alpha);
    }

    /**
     * One untransposed 4x4 matrix; getMatrix must supply the 16 values in column-major order.
     */
    public void setMatrix(Matrix2 matrix) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getMatrix(), 0);

    }

    /**
     * Stops at the first failing read or link; the returned flag reports the outcome.
     */
    public boolean loadShaders(Context ctx) {
        boolean success =  vertexShader.readAsset("meteor.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("meteor.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    colorAttr = getAttribLocation("aColor");
                    matrixLocation = getUniformLocation("");
                    blobColorLocation = getUniformLocation("uBlobColor");
                }
            }
        }

        return success;
    }
}
