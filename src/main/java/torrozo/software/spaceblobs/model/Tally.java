package torrozo.software.spaceblobs.model;

import torrozo.software.graphics.Color2;

/**
 * A number paired with a color. counter is created per instance, so tallies never share one.
 */
public class Tally
{
    //=======
    // FIELDS
    //=======

    // tally data
    public int value;
    public Color2 counter = new Color2();
}
