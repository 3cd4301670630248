/*
 * Wraps the sphere program, whose vertices carry position, texture and color attributes. Its
 * uniforms cover a matrix, a forward vector, a draw-pass mode, a sampler and a haze color.
 * loadShaders reads both sources from assets, links them, and then caches all eight locations. A
 * caller picks the pass with setMode before drawing, and every setter writes a uniform of the
 * program in use.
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

public class SphereShader extends ShaderProgram {


    /**
     * All locations stay -1 until a successful link.
     */
    private int positionAttr = -1;
    private int textureAttr = -1;
    private int colorAttr = -1;
    private int matrixLocation = -1;
    private int forwardLocation = -1;
    private int modeLocation = -1;
    private int samplerLocation = -1;
    private int hazeColorLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    public int getTextureAttribute() {
        return textureAttr;
    }

    public int getColorAttribute() {
        return colorAttr;
    }


    /**
     * The value is a texture unit index, not a texture id.
     */
    public void setSampler(int sampler) {
        GLES20.glUniform1i(samplerLocation, sampler);
    }

    /**
     * Sends the haze color as RGBA, including alpha.
     */
    public void setHazeColor(Color2 haze) {
        GLES20.glUniform4f(hazeColorLocation, haze.red, haze.green, haze.blue, haze.alpha);
    }

    /**
     * One untransposed 4x4 matrix in the column-major order GL expects.
     */
    public void setMatrix(Matrix2 matrix) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getMatrix(), 0);

    }

    public void setForward(Vector3 forward) {
        GLES20.glUniform3f(forwardLocation, forward.x, forward.y, forward.z);
    }

    /**
     * Sends the DrawPass ordinal as an int, so reordering or inserting DrawPass constants changes
     * the values the shader receives.
     */
    public void setMode(DrawPass pass) {
        GLES20.glUniform1i(modeLocation, pass.ordinal());
    }


    /**
     * Stops at the first failing read or link; the returned flag reports success.
     */
    public boolean loadShaders(Context ctx) {
        boolean success =  vertexShader.readAsset("sphere.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("sphere.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    textureAttr = getAttribLocation("aTexture");
                    colorAttr = getAttribLocation("aColor");
                    matrixLocation = getUniformLocation("");
                    forwardLocation = getUniformLocation("uForward");
                    modeLocation = getUniformLocation("uMode");
                    samplerLocation = getUniformLocation("uSampler");
                    hazeColorLocation = getUniformLocation("uHazeColor");
                }
            }
        }

        return success;
    }
}
