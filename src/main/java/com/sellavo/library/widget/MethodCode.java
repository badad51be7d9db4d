package com.sellavo.library.widget;

import android.view.View;

/**
 * Small helpers for adapters.
 */
public class MethodCode {

    /** The view with this id inside an adapter row, typed as the caller's field. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getAdapterView(View convertView, int id) {
        return (T) convertView.findViewById(id);
    }
}
