package com.dratavia.kidreading.basic.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * A dialog showing one layout: when created it sets the layout, then bindViews(), then
 * setupListeners().
 */
public abstract class BaseDialog extends Dialog {
    private final int layoutId;

    public BaseDialog(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        bindViews();
        setupListeners();
    }

    protected abstract void bindViews();

    protected abstract void setupListeners();
}
