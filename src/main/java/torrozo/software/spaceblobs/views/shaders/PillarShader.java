/*
 * Wraps the pillar program, which takes one position attribute and uniforms for a 4x4 matrix, a
 * forward vector and an RGB color. loadShaders reads both sources from assets, links them, and
 * then caches the locations. Setters act on the program in use.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.graphics.Color2;
import torrozo.software.matrix.Matrix2;
import torrozo.software.mesh.Vector3;
import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.ShaderProgram;
import torrozo.software.gl.shader.VertexShader;

public class PillarShader extends ShaderProgram {


    /**
     * Stay -1 until a successful link.
     */
    private int positionAttr = -1;
    private int matrixLocation = -1;
    private int forwardLocation = -1;
    private int colorLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    public void setColor(Color2 color) {
        // Only red, green and blue are sent; the Color2 alpha is ignored here.
        GLES20.glUniform3f(colorLocation, color.red, color.green, color.blue);
    }

    public void setMatrix(Matrix2 matrix) {
        // One untransposed 4x4 matrix, read from getMatrix starting at offset 0.
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getMatrix(), 0);
    }

    /**
     * Sends the vector's three components as a vec3.
     */
    public void setForward(Vector3 forward) {
        GLES20.glUniform3f(forwardLocation, forward.x, forward.y, forward.z);
    }

    /**
     * Each step runs only after the previous one succeeds; locations are looked up after linking.
     */
    public boolean loadShaders(Context ctx) {
        boolean success =  vertexShader.readAsset("pillar.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("pillar.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    matrixLocation = getUniformLocation("");
                    forwardLocation = getUniformLocation("uForward");
                    colorLocation = getUniformLocation("uColor");
                }
            }
        }

        return success;
    }
}
