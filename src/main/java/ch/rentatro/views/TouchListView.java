package ch.rentatro.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import ch.rentatro.alertebudget.R;

/**
 * A ListView whose rows can be dragged by their handle (the view with id handle, at the row's
 * left): a finger put down on it, moved and lifted over another row calls the DropListener with
 * both positions. Elsewhere the list scrolls, and a tap still reaches the row's own views.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;

	private int dragFrom = INVALID_POSITION;
	private float downY;
	private boolean isDragging = false;
	private int touchSlop;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (dropListener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Only remembers the row under the finger; the touch still goes to the row.
				dragFrom = pointToPosition((int) event.getX(), (int) event.getY());
				View handle = dragFrom == INVALID_POSITION ? null
						: getChildAt(dragFrom - getFirstVisiblePosition()).findViewById(R.id.handle);
				if (handle == null || event.getX() > handle.getRight()) {
					dragFrom = INVALID_POSITION;
				}
				downY = event.getY();
				isDragging = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && startDrag(event)) {
				// From here on the gesture is the list's, and the row gets a cancel.
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dropListener != null && dragFrom != INVALID_POSITION) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (isDragging || startDrag(event)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					int to = pointToPosition((int) event.getX(), (int) event.getY());
					int from = dragFrom;
					dragFrom = INVALID_POSITION;
					isDragging = false;
					if (to != INVALID_POSITION && to != from) {
						dropListener.drop(from, to);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				dragFrom = INVALID_POSITION;
				isDragging = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts the drag once the finger has moved further than the touch slop from where it went
	 * down. The list's own press and scroll are cancelled for the rest of the gesture.
	 */
	private boolean startDrag(MotionEvent event) {
		if (dragFrom == INVALID_POSITION || Math.abs(event.getY() - downY) <= touchSlop) {
			return false;
		}
		isDragging = true;

		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}
}
