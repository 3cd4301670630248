package torrozo.software.spaceblobs.model;

// defines how player controls the game with the touchscreen
public enum ControlMode
{
    /**
     * Ordinals index the settings spinner, so the entries must keep this order.
     */
    DRAG,
    FOLLOW
}
