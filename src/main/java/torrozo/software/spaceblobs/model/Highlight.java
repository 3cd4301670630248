package torrozo.software.spaceblobs.model;

import java.io.Serializable;

public class Highlight implements Serializable
{
    //=======
    // FIELDS
    //=======

    // highlight data
    public boolean active = false;
    public int points = 0;
    /**
     * combo starts at 1, not 0.
     */
    public int combo = 1;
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
     * Sets the points, combo and color and activates the highlight in one step.
     */
    public void set(int points, int combo, BlobColor color)
    {
        // set
        this.points = points;
        this.combo = combo;
        this.color = color;
        this.active = true;
    }
}
