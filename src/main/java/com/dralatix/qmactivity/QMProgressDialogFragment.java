/*
 * Builds its dialog from the fragment's arguments rather than from fields, so the message survives
 * the framework recreating the fragment.
 */
package com.dralatix.qmactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Indeterminate progress dialog showing a message. Screens launch it under its class simple name,
 * which is the tag they dismiss it by.
 */
public class QMProgressDialogFragment extends QMDialogFragment {

	private static final String TAG = QMProgressDialogFragment.class.getSimpleName();
	private static final String ARGUMENT_MESSAGE = "progressDialogMessage";

	/**
	 * The message is stored in the arguments bundle, which the framework keeps across recreation.
	 * Create instances through this factory, because onCreateDialog reads the arguments unguarded.
	 */
	public static QMDialogFragment newInstsance(String message) {
		QMProgressDialogFragment fragment = new QMProgressDialogFragment();
		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_MESSAGE, message);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the fragment's theme, so the dialog follows any style set on the fragment.
		ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString(ARGUMENT_MESSAGE));
		return dialog;
	}
}
