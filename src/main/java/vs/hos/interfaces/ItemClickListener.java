/*
 * Callback for a click on a view at a list position, with a long-click flag.
 */
package vs.hos.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
