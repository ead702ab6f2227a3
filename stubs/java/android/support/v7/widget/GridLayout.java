// Stand-in for the support library's gridlayout-v7 GridLayout: the Maven registry serves no
// gridlayout-v7, so layouts and code get this thin subclass of the framework GridLayout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    /**
     * Unlike the library, only the inflation constructor exists.
     */
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
