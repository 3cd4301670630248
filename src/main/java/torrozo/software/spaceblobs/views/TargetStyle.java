/*
 * Modes passed by ordinal to TargetShader.setMode: NORMAL is 0, INCORRECT_PIECE is 1.
 */
package torrozo.software.spaceblobs.views;

enum TargetStyle {
    NORMAL,
    INCORRECT_PIECE,
}
