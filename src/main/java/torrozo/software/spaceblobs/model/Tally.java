package torrozo.software.spaceblobs.model;

import torrozo.software.graphics.Color2;

/**
 * A vertex index paired with a color. color is created per instance, so tallies never share one.
 */
public class Tally
{
    //=======
    // FIELDS
    //=======

    // tally data
    public int index;
    public Color2 color = new Color2();
}
