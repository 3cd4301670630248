/*
 * Wraps the skybox program, whose vertices carry a position and a texture coordinate and whose
 * uniforms are a matrix, a sampler, an alpha and a brightness offset. loadShaders reads both
 * sources from assets, links them, and then caches all six locations. Callers use the attribute
 * getters to set vertex pointers, and the setters write uniforms on the program in use.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.matrix.Matrix2;
import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.ShaderProgram;
import torrozo.software.gl.shader.VertexShader;

public class SkyboxShader extends ShaderProgram {



    /**
     * All locations stay -1 if loading fails.
     */
    private int positionAttr = -1;
    private int textureAttr = -1;
    private int matrixLocation = -1;
    private int samplerLocation = -1;
    private int alphaLocation = -1;
    private int brightnessOffsetLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    /**
     * The value is a texture unit index, as GL samplers expect, not a texture object id.
     */
    public void setSampler(int sampler) {
        GLES20.glUniform1i(samplerLocation, sampler);
    }

    /**
     * Uploads one untransposed 4x4 matrix from getMatrix.
     */
    public void setMatrix(Matrix2 matrix) {
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getMatrix(), 0);

    }

    public void setAlpha(float alpha) {
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    /**
     * A single float uniform; what it does to the color depends on the fragment shader.
     */
    public void setBrightnessOffset(float brightnessOffset) {
        GLES20.glUniform1f(brightnessOffsetLocation, brightnessOffset);
    }


    /**
     * Stops at the first failing step and returns false; locations are looked up only after a
     * successful link.
     */
    public boolean loadShaders(Context ctx) {
        boolean success = vertexShader.readAsset("skybox.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("skybox.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    textureAttr = getAttribLocation("aTexture");
                    matrixLocation = getUniformLocation("");
                    samplerLocation = getUniformLocation("uSampler");
                    alphaLocation = getUniformLocation("uAlpha");
                    brightnessOffsetLocation = getUniformLocation("uBrightnessOffset");
                }
            }
        }

        return success;
    }

    /**
     * Location of the texture-coordinate attribute, or -1 if loading failed.
     */
    public int getTextureAttribute() {
        return textureAttr;
    }
}
