/*
 * Shader program for the target indicator, built on Vec2UniformProgram. loadShaders reads both
 * sources from assets, links them, and then fills the base class's position, offset, scale and
 * size-scale locations along with its own color, mode and angle locations. TargetView calls
 * setSizeScale, setScale and setOffset from the base class together with the setters here. Every
 * setter writes a uniform, so use() must come first.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.graphics.Color2;
import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.Vec2UniformProgram;
import torrozo.software.gl.shader.VertexShader;

public class TargetShader extends Vec2UniformProgram {


    /**
     * Stay -1 if loading fails.
     */
    private int colorLocation = -1;
    private int modeLocation = -1;
    private int angleLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();


    /**
     * Angle in radians; TargetView passes Math.toRadians(±45).
     */
    public void setAngle(float angle) {
        GLES20.glUniform1f(angleLocation, angle);
    }

    /**
     * Takes a raw int; TargetView passes TargetStyle ordinals, 0 or 1.
     */
    public void setMode(int mode) {
        GLES20.glUniform1i(modeLocation, mode);
    }

    /**
     * Sends RGBA, including alpha.
     */
    public void setColor(Color2 color) {
        GLES20.glUniform4f(colorLocation, color.red, color.green, color.blue, color.alpha);
    }

    /**
     * After a successful link it assigns the base class's location fields as well as this class's,
     * so the inherited setters work only after this returns true.
     */
    public boolean loadShaders(Context ctx) {
        boolean success =  vertexShader.readAsset("target.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("target.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionLocation = getAttribLocation("aPosition");
                    offsetLocation = getUniformLocation("uPositionOffset");
                    scaleLocation = getUniformLocation("uPositionScale");
                    sizeScaleLocation = getUniformLocation("uSizeScale");
                    colorLocation = getUniformLocation("uColor");
                    modeLocation = getUniformLocation("uMode");
                    angleLocation = getUniformLocation("uAngle");
                }
            }
        }

        return success;
    }
}
