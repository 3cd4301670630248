/*
 * Render passes; SphereShader.setMode sends the ordinal, so the order matters.
 */
package torrozo.software.spaceblobs.views.shaders;

 public enum DrawPass {
    DRAW_FRONT,
    DRAW_FRONT_BLOBS,
    DRAW_BACK_BLOBS,
    DRAW_BURN,
    DRAW_HAZE;
}
