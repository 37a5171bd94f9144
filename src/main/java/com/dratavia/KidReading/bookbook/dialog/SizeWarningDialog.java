/*
 * Shows a storage warning as an AlertDialog whose title, message, button label and blocking flag
 * travel in the fragment's argument Bundle, so they survive the fragment being recreated. show()
 * packs the arguments and sets cancelability before showing, and onCreateDialog reads them back to
 * build the dialog.
 */
package com.dratavia.KidReading.bookbook.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dratavia.kidreading.basic.utils.AppUtils;

/**
 * Tells that the device is short of storage. Its button dismisses it; a blocking one cannot be
 * dismissed otherwise, and its button exits the app.
 */
public class SizeWarningDialog extends DialogFragment {
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String BUTTON = "button";
    private static final String BLOCK = "block";

    public static void show(FragmentManager fm, String title, String content, String button, boolean isBlock) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        args.putString(BUTTON, button);
        args.putBoolean(BLOCK, isBlock);
        SizeWarningDialog dialog = new SizeWarningDialog();
        dialog.setArguments(args);
        // A blocking dialog is made non-cancelable, so back presses and outside touches leave it
        // up and its button is the way out.
        dialog.setCancelable(!isBlock);
        dialog.show(fm, "SizeWarningDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean block = args.getBoolean(BLOCK);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(CONTENT))
                .setPositiveButton(args.getString(BUTTON), (dialog, which) -> {
                    // block comes from the arguments rather than from a field, so a recreated
                    // dialog still exits the app.
                    if (block) {
                        AppUtils.exitApp();
                    }
                })
                .create();
    }
}
