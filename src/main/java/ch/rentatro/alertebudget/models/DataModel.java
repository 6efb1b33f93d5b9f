/*
 * Base class for serializable models that adds Observee support. Observers sit in a lazily created
 * list that serialization skips, and each one is notified with the model itself.
 */
package ch.rentatro.alertebudget.models;

import android.util.Log;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DataModel implements Serializable, Observee {
	
	private static final String TAG = "DataModel";
	/**
	 * Copy-on-write, so onUpdate may add or remove observers without breaking the loop. Transient,
	 * so the list is null after deserialization until addObserver runs.
	 */
	protected transient CopyOnWriteArrayList<Observer> observers;

	@Override
	public boolean addObserver(Observer observer) {
		if(observers==null){
			observers = new CopyOnWriteArrayList<Observer>();
		}
		return observers.add(observer);
	}

	@Override
	public boolean removeObserver(Observer observer) {
		if(observers != null)
			return observers.remove(observer);
		Log.d(TAG, "Tried to remove an observer when there aren't any.");
		return false;
	}

	@Override
	public void updateObservers() {
		if(observers != null){
			for(Observer observer : observers){
				observer.onUpdate(this);
			}
		} 
	}
	
}
