/*
 * Wraps the fadeout program. loadShaders reads the vertex and fragment sources from assets, links
 * them, and then caches the position attribute and alpha uniform locations. setAlpha writes a
 * uniform, so the program must be in use when it is called.
 */
package torrozo.software.spaceblobs.views.shaders;

import android.content.Context;
import android.opengl.GLES20;

import torrozo.software.gl.shader.FragmentShader;
import torrozo.software.gl.shader.ShaderProgram;
import torrozo.software.gl.shader.VertexShader;

public class FadeoutShader extends ShaderProgram {



    /**
     * Stays -1 if any loading step fails.
     */
    private int positionAttr = -1;
    private int alphaLocation = -1;
    private VertexShader vertexShader = new VertexShader();
    private FragmentShader fragmentShader = new FragmentShader();

    public int getPositionAttribute() {
        return positionAttr;
    }

    public void setAlpha(float alpha) {
        GLES20.glUniform1f(alphaLocation, alpha);
    }




    /**
     * Stops at the first failing step, and looks up locations only after a successful link. The
     * return value reports whether all steps succeeded.
     */
    public boolean loadShaders(Context ctx) {
        boolean success = vertexShader.readAsset("fadeout.vertex", ctx);
        if (success) {
            success = fragmentShader.readAsset("fadeout.fragment", ctx);
            if (success) {
                success = super.link(vertexShader, fragmentShader);
                if (success) {
                    positionAttr = getAttribLocation("aPosition");
                    alphaLocation = getUniformLocation("uAlpha");
                }
            }
        }

        return success;
    }
}
