/*
 * Shows a two-button rating prompt as a DialogFragment. The positive button opens the app's own
 * store page through a market: URI, and the negative button only closes the prompt. Callers go
 * through showRating, which stores the dismiss listener before showing; onDismiss calls that
 * listener when the dialog closes, whichever way it closes.
 */
package com.draletro.flash.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.draletro.bright.purify.R;

public class RatingDialog extends DialogFragment
{
    private DismissListener dismissListener;

    public void showRating(FragmentManager fragmentManager, DismissListener listener) {
        // The listener is stored before show() because onDismiss calls it once the dialog goes
        // away.
        dismissListener = listener;
        show(fragmentManager, "rating");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 comes back to MainActivity.onActivityResult.
                        Uri storePage = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        // The store page is identified by the running package name, so it always
                        // points at this build's own listing.
                        getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, storePage), 0);
                    }
                })
                .setNegativeButton(R.string.later, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class's dismissal handling runs first, then the caller is told.
        super.onDismiss(dialog);
        dismissListener.onDismissed();
    }

    public interface DismissListener
    {
        void onDismissed();
    }
}
