/*
 * Click handler for a dialog's cancel button: it runs the callback first and then dismisses the
 * dialog, so the callback executes while the dialog is still showing.
 */
package app.permission;

import android.app.AlertDialog;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class NegativeClickListener implements View.OnClickListener {

	public NegativeClickListener(Function0 callback, AlertDialog dialog){
		this.callback = callback;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(View it) {
        this.callback.invoke();
        dialog.dismiss();
    }

    public final Function0 callback;
    public final AlertDialog dialog;
}
