/*
 * Wraps the follow-indicator program, which takes a 2D position attribute and uniforms for angle,
 * scale and position offset. loadShaders reads both shader sources from assets, links them, and
 * then caches the locations. The setters write uniforms of the current program, so use() must come
 * first.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.ShaderProgram;
import torrozo.software.gl.shader.VertexShader;

public class FollowIndicatorShader extends ShaderProgram {

    /**
     * Location fields stay -1 when loading fails before they are looked up.
     */
    private int positionAttr = -1;
    private int angleLocation = -1;
    private int scaleLocation = -1;
    private int offsetLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    public void setAngle(float angle) {
        GLES20.glUniform1f(angleLocation, angle);
    }

    public void setScale(float x, float y) {
        GLES20.glUniform2f(scaleLocation, x, y);
    }

    /**
     * Writes the uniform named uPosition, not one named after "offset".
     */
    public void setOffset(float x, float y) {
        GLES20.glUniform2f(offsetLocation, x, y);
    }

    /**
     * Stops at the first failing read or link; locations are looked up only after a successful
     * link.
     */
    public boolean loadShaders(Context ctx) {
        boolean success = vertexShader.readAsset("followindicator.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("followindicator.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    angleLocation = getUniformLocation("uAngle");
                    scaleLocation = getUniformLocation("uScale");
                    offsetLocation = getUniformLocation("uPosition");
                }
            }
        }

        return success;
    }
}
