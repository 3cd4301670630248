/*
 * Holds one engine's offset and velocity on both axes, all starting at zero; reset sets the same
 * four values back to zero.
 */
package torrozo.software.spaceblobs.engine;

class Motion {
	
	final GameEngine engine;
	
	float offsetX;
	float offsetY;
	
	float velocityX;
	float velocityY;
	
	Motion(GameEngine engine) {
		this.engine = engine;
		offsetX = 0.0f;
		offsetY = 0.0f;
		velocityX = 0.0f;
		velocityY = 0.0f;
	}
	
	/**
	 * Reset the motion to zero.
	 */
	public void reset() {
		offsetX = 0.0f;
		offsetY = 0.0f;
		velocityX = 0.0f;
		velocityY = 0.0f;
	}
}
