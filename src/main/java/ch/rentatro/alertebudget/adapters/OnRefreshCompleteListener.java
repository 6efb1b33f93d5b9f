package ch.rentatro.alertebudget.adapters;

/**
 * Callback invoked when an asynchronous data refresh has completed.
 */
public abstract class OnRefreshCompleteListener {

    /**
     * Runs on the UI thread, after the adapter has replaced its data and notified the list.
     */
    public abstract void onRefreshComplete();
}
