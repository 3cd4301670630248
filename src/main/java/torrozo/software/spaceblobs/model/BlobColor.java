/*
 * Enumerates blob colors, NONE first; ALL caches values() once, since each values() call returns a
 * new array.
 */
package torrozo.software.spaceblobs.model;

public enum BlobColor
{
    NONE,
    RED,
    GREEN,
    BLUE,
    YELLOW,
    TEAL,
    MAGENTA,
    WHITE;

    //=======
    // FIELDS
    //=======

    public static final BlobColor[] ALL = BlobColor.values();

    //=======
    // QUERIES
    //=======

    public static int count()
    {
        return BlobColor.ALL.length;
    }
}
