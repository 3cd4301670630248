/*
 * Wraps a 4x4 float matrix in the Android OpenGL Matrix layout, starting at identity. Scale,
 * translate and rotate each build a fresh transform in scratch and post-multiply it onto the
 * current matrix, while lookAt and perspective replace the matrix outright. transformPoint applies
 * the result to a Vector3 in place, and getMatrix exposes the live array.
 */
package torrozo.software.matrix;

import android.opengl.Matrix;

import torrozo.software.mesh.Vector3;

public class Matrix2
{
    public Matrix2()
    {
        Matrix.setIdentityM(matrix, 0);
    }

    public void scale(float inValue)
    {
        scale(inValue, inValue, inValue);
    }

    /**
     * Post-multiplication means the most recent call acts on points first: translate(5,0,0)
     * followed by scale(2) maps (1,0,0) to (2,0,0) and then to (7,0,0).
     */
    public void scale(float inX, float inY, float inZ)
    {
        Matrix.setIdentityM(scratch, 0);
        Matrix.scaleM(scratch, 0, inX, inY, inZ);
        multiply(scratch);
    }

    public void translate(Vector3 inPosition)
    {
        translate(inPosition.x, inPosition.y, inPosition.z);
    }

    public void translate(float inX, float inY, float inZ)
    {
        Matrix.setIdentityM(scratch, 0);
        Matrix.translateM(scratch, 0, inX, inY, inZ);
        multiply(scratch);
    }

    public void rotate(float inAngleDegrees,
                       Vector3 inAxis)
    {
        rotate(inAngleDegrees, inAxis.x, inAxis.y, inAxis.z);
    }

    public void rotate(float inAngleDegrees, float inX, float inY, float inZ)
    {
        Matrix.setIdentityM(scratch, 0);
        Matrix.rotateM(scratch, 0, inAngleDegrees, inX, inY, inZ);
        multiply(scratch);
    }

    public void lookAt(float inEyeX, float inEyeY, float inEyeZ,
                       float inCenterX, float inCenterY, float inCenterZ,
                       float inUpX, float inUpY, float inUpZ)
    {
        Matrix.setLookAtM(matrix, 0,
                inEyeX, inEyeY, inEyeZ,
                inCenterX, inCenterY, inCenterZ,
                inUpX, inUpY, inUpZ);
    }

    public void perspective(float inAngleOfView, float inAspectRatio,
                            float inNearPlane, float inFarPlane)
    {
        Matrix.perspectiveM(matrix, 0,
                inAngleOfView, inAspectRatio, inNearPlane, inFarPlane);
    }

    public void setIdentity()
    {
        Matrix.setIdentityM(matrix, 0);
    }

    public void copyFrom(Matrix2 inMatrix)
    {
        System.arraycopy(inMatrix.matrix, 0, matrix, 0, 16);
    }

    public void transformPoint(Vector3 inPoint)
    {
        // The point is treated as a position (w = 1), so translation applies.
        vector[0] = inPoint.x;
        vector[1] = inPoint.y;
        vector[2] = inPoint.z;
        vector[3] = 1;

        Matrix.multiplyMV(scratch, 0, matrix, 0, vector, 0);

        // The w result in scratch[3] is dropped with no divide, so this gives plain positions only
        // for affine matrices.
        inPoint.x = scratch[0];
        inPoint.y = scratch[1];
        inPoint.z = scratch[2];
    }

    /**
     * The product is written to temp and then copied back, because multiplyMM must not write into
     * one of its own inputs; the result is matrix times inMatrix.
     */
    public void multiply(float[] inMatrix)
    {
        Matrix.setIdentityM(temp, 0);
        Matrix.multiplyMM(temp, 0, matrix, 0, inMatrix, 0);
        System.arraycopy(temp, 0, matrix, 0, 16);
    }

    public final float[] getMatrix()
    {
        return matrix;
    }

    /**
     * This is public and is also what getMatrix returns, so outside writes change this transform
     * directly.
     */
    public float matrix[] = new float[16];
    private float scratch[] = new float[16];
    private float temp[] = new float[16];
    private float vector[] = new float[4];
}
