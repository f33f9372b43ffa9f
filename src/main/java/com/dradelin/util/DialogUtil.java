/*
 * Builds and shows Android alert dialogs for the app's prompts, for connection requests from other
 * phones and for a share view. Two pieces of static state are shared across calls. The builder and
 * alert fields belong to createLowFlowDialog alone and gate whether it builds a new dialog. The
 * dialog field holds only what showReconnectWifiDialog showed, so that dismissDialog can close it
 * later. Dialogs that take an IOnDialogListener report the positive button as code 1 and the
 * negative button as code 2.
 */
package com.dradelin.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradelin.callback.IOnDialogListener;
import com.dradelin.conveyhelper.R;

public class DialogUtil {

	private static AlertDialog.Builder builder = null;

	/**
	 * Whether this alert is still showing decides if createLowFlowDialog may build another.
	 */
	private static AlertDialog alert = null;

	/**
	 * Set only by showReconnectWifiDialog, which replaces any earlier reference without dismissing
	 * it.
	 */
	private static Dialog dialog = null;

	// The builder and dialog are reused while the dialog shows; a later call builds them anew
	public static void createLowFlowDialog(Context context, String msg) {
		// Each call that finds no dialog showing builds and shows one for its own context and msg;
		// a call while it shows does nothing, so repeated calls don't stack the same dialog.
		if (alert == null || !alert.isShowing()) {
			builder = new AlertDialog.Builder(context);
			builder.setTitle("提示").setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// The dialog is not cancelable, so the back key and outside taps do
							// nothing and this button is the only way to close it.
							dialog.cancel();
						}
					});
			alert = builder.create();
			alert.show();
		}
	}

	public static void dismissDialog() {
		// If the dialog was closed some other way, this check fails and the stale reference stays
		// until the next reconnect dialog replaces it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void showDialog(Context context, String title, String msg,
			final IOnDialogListener listener) {
		// The listener is called without a null check, so it must be non-null. The dialog is not
		// stored, so only its own buttons close it.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								listener.onDialogClick(1, 0, null);
								dialog.dismiss();
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								listener.onDialogClick(2, 0, null);
								dialog.cancel();
								dialog.dismiss();
							}
						}).show();
	}

	public static void showLowFlowDialog(Context context, String title,
			String msg) {
		// This has no showing check, unlike createLowFlowDialog, so repeated calls stack dialogs,
		// and back or outside taps can close it.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
							}
						}).show();
	}

	public static void showReconnectWifiDialog(Context context, View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(null).setView(view);
		dialog = builder.show();
	}

	public static void showRequestLinkDialog(final Context context, View view,
			String data, final IOnDialogListener listener, int model) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);

		// data is "ip,mac,nickName,phoneModel"
		String[] requestInfo = data.split(",");
		// data needs at least four comma-separated fields; for "a,b,c" the split gives three, and
		// index 3 throws ArrayIndexOutOfBoundsException. Extra fields are ignored.
		final String ip = requestInfo[0];
		final String mac = requestInfo[1];
		final String nickName = requestInfo[2];
		final String phoneModel = requestInfo[3];

		// The view must contain these three ids, or findViewById returns null and setText throws.
		TextView textView = (TextView) view
				.findViewById(R.id.phone_model_tv_request_link);
		Button refuseBtn = (Button) view
				.findViewById(R.id.refuse_btn_request_link);
		Button agreeBtn = (Button) view
				.findViewById(R.id.agree_btn_request_link);
		textView.setText("手机型号: " + phoneModel);

		// The handlers capture this dialog so each button closes it after sending its answer. The
		// dialog has no builder buttons, so these in-view buttons are its only controls.
		final AlertDialog alertDialog = builder.show();

		refuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocketUtil.refuseRequestConnected(ip);
				alertDialog.dismiss();
			}
		});
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SocketUtil.agreeRequestConnected(context, ip, mac, nickName,
						phoneModel);
				alertDialog.dismiss();
			}
		});
	}

	public static void showSetFlowratePackageDialog(Context context,
			String title, View view, final IOnDialogListener listener) {
		// The listener gets only the codes, so it must read any input from its own reference to
		// the view.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								listener.onDialogClick(1, 0, null);
								dialog.dismiss();
							}

						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								listener.onDialogClick(2, 0, null);
								dialog.cancel();
								dialog.dismiss();
							}
						}).show();
	}

	public static void showShareConveyHelperDialog(Context context, String title, View view) {
		// The dialog stretches its own view to its width: the frame keeps the view at its size.
		FrameLayout frame = new FrameLayout(context);
		// addView throws IllegalStateException if the view already has a parent, such as a frame
		// from an earlier call.
		frame.addView(view);
		new AlertDialog.Builder(context).setTitle(title).setView(frame)
		.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

}
