package q7;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsanix.qhlxx.fview.FloatingMagnetView;

/**
 * Shows one {@link FloatingMagnetView} over an activity: the view is built from the layout given to
 * setLayout and placed by setLayoutParams in the container that getContainer returned (the
 * activity's content frame). Taps and drags go to the listener.
 */
public class FloatManager {
    private int layoutRes;
    private int size;
    private boolean autoAttach = true;
    private boolean dragEnabled = true;
    private FrameLayout.LayoutParams layoutParams;
    private FloatListener listener;
    private FrameLayout container;
    private FloatingMagnetView view;

    public void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /** The smallest width and height of the floating view, in px. */
    public void setSize(int size) {
        this.size = size;
        if (view != null) {
            view.setMinimumWidth(size);
            view.setMinimumHeight(size);
        }
    }

    /** Whether a released drag moves the view to the nearer side edge. */
    public void setAutoAttach(boolean autoAttach) {
        this.autoAttach = autoAttach;
        if (view != null) {
            view.setAutoAttach(autoAttach);
        }
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        if (view != null) {
            view.setDragEnabled(dragEnabled);
        }
    }

    /** Where the view is first placed in its container. */
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /** The activity's content frame; show() puts the view there. */
    public FrameLayout getContainer(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        return container;
    }

    /**
     * Adds the view to the container (once per container; a view left in an earlier container is
     * taken out and the new one keeps its place) and makes it visible.
     */
    public void show() {
        if (container == null) {
            return;
        }
        FrameLayout.LayoutParams params = layoutParams;
        if (view != null && view.getParent() != container) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            params = (FrameLayout.LayoutParams) view.getLayoutParams();
            view = null;
        }
        if (view == null) {
            view = new FloatingMagnetView(container.getContext());
            if (layoutRes != 0) {
                LayoutInflater.from(container.getContext()).inflate(layoutRes, view, true);
            }
            view.setMinimumWidth(size);
            view.setMinimumHeight(size);
            view.setAutoAttach(autoAttach);
            view.setDragEnabled(dragEnabled);
            view.setListener(listener);
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            container.addView(view, new FrameLayout.LayoutParams(params));
        }
        view.setVisibility(FrameLayout.VISIBLE);
    }

    public void setListener(FloatListener listener) {
        this.listener = listener;
        if (view != null) {
            view.setListener(listener);
        }
    }

    public FloatingMagnetView getView() {
        return view;
    }
}
