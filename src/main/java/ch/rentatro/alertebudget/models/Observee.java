/*
 * Contract for objects that register observers and notify them of changes.
 */
package ch.rentatro.alertebudget.models;

public interface Observee {

	boolean addObserver(Observer observer);
	boolean removeObserver(Observer observer);
	
	void updateObservers();
	
}
