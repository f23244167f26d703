package de.calbefen.game10000;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        final DeleteAccountListener navi;
        ConfirmDeleteListener(DeleteAccountListener listener) {
            navi = listener;
        }
        @Override
        public void onClick(DialogInterface dialog, int which){
            Spiel10000Activity dAct = navi.activity;
            dAct.deletePlayer(dAct.selectedUserId,dAct.deviceId);
            dAct.joinMessage = dAct.getString(R.string.delete_usr_done);
            navi.statusView.setText(dAct.joinMessage);
            dAct.selectedUserId = "-1";
            dAct.userName = "";
            dAct.groupId2 = "";
            dAct.groupName = "";
            dAct.statusMessage = dAct.joinMessage;
            dAct.email = "";
            dAct.groupEntries.clear();
            dAct.groupAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
