/*
 * Swaps two entries of an object array in place; equal indices leave the array unchanged.
 */
package torrozo.software.util;

public class ArrayUtils
{
    public static final void swap(Object array[], int index1, int index2)
    {
        Object temp = array[index1];
        array[index1] = array[index2];
        array[index2] = temp;
    }
}
