/*
 * Click handler for the delete-account button. It reads the email field, and if the text is blank
 * after trimming it shows the no-email text in both the error view and the status view. Otherwise
 * it opens a yes/no confirmation dialog whose buttons are handled by ConfirmDeleteListener and
 * CancelDeleteListener, which reach the activity and status view through this listener's fields.
 */
package de.calbefen.game10000;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class DeleteAccountListener implements View.OnClickListener {
        final EditText emailField;
        final TextView emailErrorView;
        final TextView statusView;
        /**
         * Package-visible so the confirm listener can reach the activity's user and group state
         * and call deletePlayer on it.
         */
        final Spiel10000Activity activity;
        DeleteAccountListener(Spiel10000Activity act,final EditText text, final TextView emailErrorView,
                final TextView statusView) {
            activity = act;
            emailField = text;
            this.emailErrorView = emailErrorView;
            this.statusView = statusView;
        }
        @Override
       public void onClick(View v) {

            Log.i("delete_account but"," group="+activity.groupName);
            // The trimmed text is also stored on the activity, so input made only of blanks counts
            // as empty in the check below.
            activity.enteredEmail = emailField.getText().toString().trim();
            if ( activity.enteredEmail.equals("")) {
                Log.i("register_55", "enter email");
                emailErrorView.setText(activity.getString(R.string.no_email_selected));
                activity.joinMessage = activity.getString(R.string.no_email_selected);
                statusView.setText(activity.joinMessage);
            } else {
                // create alert-window, eg "are you sure" (dialog with buttons)
                DialogInterface.OnClickListener dialogClickListener = new ConfirmDeleteListener(this);
                DialogInterface.OnClickListener dialogClickListenerNo = new CancelDeleteListener(this);
                // The dialog is built on activity.appContext with AlertDialogStyle; show() returns
                // at once, and the deletion only happens later from the yes-button callback.
                AlertDialog.Builder alert = new AlertDialog.Builder(activity.appContext, R.style.AlertDialogStyle);
               alert.setMessage(activity.getString(R.string.delete_usr_msg))
                       .setPositiveButton("yes", dialogClickListener)
                       .setNegativeButton("no", dialogClickListenerNo)
                       .show();
            }
        }
    }
