package com.sellavo.library.widget.dialog.progress;

import android.app.Dialog;
import android.content.Context;

import com.sellavo.library.R;

/**
 * The busy indicator shown while a request runs: a spinning progress in a small dialog that a
 * touch outside doesn't close.
 */
public class SpotsDialog extends Dialog {

    public SpotsDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }
}
