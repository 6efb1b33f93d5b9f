/*
 * Callback told which Observee changed when that object notifies its observers.
 */
package ch.rentatro.alertebudget.models;

public interface Observer {
	
	void onUpdate(Observee objectUpdated);

}
