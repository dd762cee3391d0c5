/*
 * Comparator that orders the resign screen's LinearLayouts by ascending view id.
 */
package cn.velrimex.activity;

import android.widget.LinearLayout;

import java.util.Comparator;

class ConfirmResignLayoutComparator implements Comparator {
    final ConfirmResignActivity activity;

    ConfirmResignLayoutComparator(ConfirmResignActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns 1 only when o1's id is larger; equal or smaller ids give -1, and 0 is never
     * returned.
     */
    public int compareLayouts(LinearLayout o1, LinearLayout o2) {
        if (o1.getId() > o2.getId()) {
            return 1;
        } else {
            return -1;
        }
    }

    public int compare(Object o1, Object o2) {
        return compareLayouts((LinearLayout) o1, (LinearLayout) o2);
    }
}
