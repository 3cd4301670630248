/*
 * Enumerates the three blob events; ALL caches values() once and count() returns its length, 3.
 */
package torrozo.software.spaceblobs.model;

public enum BlobEvent
{
    BLOB_HIT,
    BLOB_INCORRECT_HIT,
    BLOB_SPAWN;

    //=======
    // FIELDS
    //=======

    public static final BlobEvent[] ALL = BlobEvent.values();

    //=======
    // QUERIES
    //=======

    public static int count()
    {
        return BlobEvent.ALL.length;
    }
}
