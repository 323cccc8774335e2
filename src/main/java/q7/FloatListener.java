package q7;

import com.evsanix.qhlxx.fview.FloatingMagnetView;

/**
 * What a {@link FloatingMagnetView} reports: a tap that did not drag it, and where a drag left it.
 */
public interface FloatListener {

    void onClick(FloatingMagnetView view);

    /** The view's left and top in its container after the drag (after it moved to an edge). */
    void onMoved(int x, int y);
}
