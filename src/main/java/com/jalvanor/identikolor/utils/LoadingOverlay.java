/*
 * Shows one shared full-screen loading dialog that the user cannot cancel. show builds it only
 * when none is held, so repeated calls do nothing until dismiss drops the reference.
 */
package com.jalvanor.identikolor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jalvanor.identikolor.R;

public class LoadingOverlay {

	private ProgressDialog progress;

    private static LoadingOverlay _instance = null;
	
	private LoadingOverlay() {
		super();
	}
	
	public final static LoadingOverlay getInstance() {
		if (_instance == null) {
			_instance = new LoadingOverlay();
		}
		return _instance;
	}
	
	public void show(Context context) {
		if (progress == null) {
			// The dialog belongs to the context of the first show call. onCreate swaps in the
			// loading_overlay layout and stretches the window to fill the screen.
			progress = new ProgressDialog(context, R.style.full_screen_dialog) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.loading_overlay);
					getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
			};
			progress.setCancelable(false);
			progress.show();
		}
	}
	
	public void dismiss() {
		// The reference is cleared even when the dialog no longer shows, so the next show opens a
		// new one.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		progress = null;
	}
}
