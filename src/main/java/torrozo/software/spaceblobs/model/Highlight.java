package torrozo.software.spaceblobs.model;

import java.io.Serializable;

public class Highlight implements Serializable
{
    //=======
    // FIELDS
    //=======

    // highlight data
    public boolean active = false;
    public int x = 0;
    /**
     * y starts at 1, not 0.
     */
    public int y = 1;
    public BlobColor color;
    
    //=======
    // CONSTRUCTOR
    //=======

    public Highlight()
    {
        // do nothing
    }

    //=======
    // METHODS
    //=======

    public void clear()
    {
        // deactivate highlight
        this.active = false;
    }
    
    /**
     * Sets the location and color and activates the highlight in one step.
     */
    public void set(int x, int y, BlobColor color)
    {
        // set
        this.x = x;
        this.y = y;
        this.color = color;
        this.active = true;
    }
}
