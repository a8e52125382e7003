/*
 * Shows the legal notice in a dialog and records acceptance as true in default shared preferences
 * under legal_notice_accept_key. Once that flag is set, the confirm button is hidden, so the
 * notice can be read again without accepting again. Dismissing the dialog also finishes the host
 * activity when that host is a LegalInformationActivity.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.LegalInformationActivity;

public class LegalNoticeDialogFragment extends DialogFragment
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The style has to be set here, before onCreateDialog builds the dialog.
		this.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.legal_warning_title);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.legal_notice, container, false);
		
		Button button = (Button) view.findViewById(R.id.confirm_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LegalNoticeDialogFragment.this.getActivity());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(LegalNoticeDialogFragment.this.getString(R.string.legal_notice_accept_key), true);
				// commit writes synchronously, so the flag is stored before dismiss leads to
				// onDismiss.
				editor.commit();
				
				LegalNoticeDialogFragment.this.dismiss();
			}
		});
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		boolean alreadyReaded = preferences.getBoolean(this.getString(R.string.legal_notice_accept_key), false);
		// The flag defaults to false, so the button shows until the notice is accepted once.
		if (alreadyReaded)
		{
			button.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		
		// Other host activities stay open after the dialog closes.
		if (this.getActivity() instanceof LegalInformationActivity)
		{
			this.getActivity().finish();
		}
	}
}
