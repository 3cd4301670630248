/*
 * Transition phases: none, starting or ending.
 */
package torrozo.software.spaceblobs.model;

public enum TransitionState
{
    NONE,
    STARTING,
    ENDING
}
