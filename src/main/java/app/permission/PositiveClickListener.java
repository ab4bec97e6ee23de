package app.permission;

import android.app.AlertDialog;
import android.view.View;

import j.p.c.a_2;

public final class PositiveClickListener implements View.OnClickListener {

	public PositiveClickListener(a_2 callback, AlertDialog dialog){
		this.callback = callback;
		this.dialog = dialog;
	}
	
    @Override
    public final void onClick(View it) {
        // The callback runs before dismiss. If it throws, the dialog stays open.
        this.callback.b();
        dialog.dismiss();
    }
    
    public final a_2 callback;
    public final AlertDialog dialog;
}
