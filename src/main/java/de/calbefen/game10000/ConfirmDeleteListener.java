/*
 * Runs when the "yes" button of the delete-account dialog is pressed. It calls deletePlayer with
 * the activity's selectedUserId and deviceId, writes the delete-done text to the status view, then
 * resets the activity's user, group and email fields and clears groupEntries before closing the
 * dialog.
 */
package de.calbefen.game10000;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        final DeleteAccountListener accountListener;
        ConfirmDeleteListener(DeleteAccountListener listener) {
            accountListener = listener;
        }
        @Override
        public void onClick(DialogInterface dialog, int which){
            Spiel10000Activity dAct = accountListener.activity;
            dAct.deletePlayer(dAct.selectedUserId,dAct.deviceId);
            dAct.joinMessage = dAct.getString(R.string.delete_usr_done);
            accountListener.statusView.setText(dAct.joinMessage);
            dAct.selectedUserId = "-1";
            dAct.userName = "";
            dAct.groupId = "";
            dAct.groupName = "";
            dAct.statusMessage = dAct.joinMessage;
            dAct.email = "";
            dAct.groupEntries.clear();
            // Without this call the list bound to groupAdapter would keep showing the entries that
            // were just cleared.
            dAct.groupAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
