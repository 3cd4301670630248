/*
 * Holds one blob's changing game state plus two helper collections sized by tilesPerRow, so a
 * single object can be reused across many blobs. The constructor creates the collections once, and
 * reset() stores a new color and restores every other field to its starting value before each
 * reuse.
 */
package torrozo.software.spaceblobs.model;

import java.io.Serializable;
import java.util.LinkedHashSet;

import torrozo.software.collections.IndexedSet;

public class Blob implements Serializable
{
    //=======
    // FIELDS
    //=======

    // dynamic
    public BlobState state;
    public float shrinkProgress;
    public float boost;
    public float boostGrowth;
    public float shrinkRate;
    public int age;

    // set on reset
    public BlobColor color;

    // helpers
    public IndexedSet buffer;
    public LinkedHashSet touched;

    //=======
    // CONSTRUCTOR
    //=======

    public Blob(int tilesPerRow)
    {
        // allocate buffer - prevent reallocation
        buffer = new IndexedSet(tilesPerRow);
        touched = new LinkedHashSet(tilesPerRow);
    }

    //=======
    // METHODS
    //=======

    // prepare blob for reuse
    public void reset(BlobColor color)
    {
        // store color
        this.color = color;

        // set defaults
        this.state = BlobState.GROWING;
        // Both helpers are emptied in place rather than recreated, so each reuse keeps the
        // collections made in the constructor.
        this.buffer.clear();
        this.touched.clear();
        this.shrinkProgress = 0;
        this.boost = 0;
        this.boostGrowth = 0;
        this.shrinkRate = 0;
        this.age = 0;
    }
}
