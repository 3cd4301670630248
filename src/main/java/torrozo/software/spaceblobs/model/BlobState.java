/*
 * Blob lifecycle stages; Blob.reset puts each reused blob back in GROWING.
 */
package torrozo.software.spaceblobs.model;

public enum BlobState
{
    GROWING,
    SHRINKING,
    GONE
}
