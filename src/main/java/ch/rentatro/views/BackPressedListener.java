package ch.rentatro.views;

/**
 * Simple listener to react to the back pressed event on the phone
 */
public interface BackPressedListener {
	/**
	 * React to the back being pressed
	 * 
	 * @return true if no further action should be taken, false otherwise
	 */
	public boolean onBackPress();
}
