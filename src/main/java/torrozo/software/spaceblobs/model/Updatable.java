/*
 * Contract for objects advanced by a no-argument update() call.
 */
package torrozo.software.spaceblobs.model;

public interface Updatable
{
    //=======
    // METHODS
    //=======

    public void update();
}
