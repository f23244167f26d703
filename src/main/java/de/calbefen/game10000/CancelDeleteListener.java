/*
 * Handles the "no" button of the delete-account confirmation dialog by closing the dialog, with no
 * change to activity state.
 */
package de.calbefen.game10000;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DeleteAccountListener accountListener;
    CancelDeleteListener(DeleteAccountListener listener) {
        accountListener = listener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
