package torrozo.software.spaceblobs.model;

import java.io.Serializable;

/**
 * Holds at most one blob. clear drops the reference without resetting the blob.
 */
public class Holder implements Serializable
{
    //=======
    // FIELDS
    //=======

    // blob being held
    public Blob blob;

    //=======
    // CONSTRUCTOR
    //=======

    public Holder()
    {
        // do nothing
    }

    //=======
    // METHODS
    //=======

    public void clear()
    {
        // forget blob
        this.blob = null;
    }
}
