/*
 * Stateless static helpers for the media screens: time formatting, the app's version name, screen
 * size and orientation, and error or message dialogs and toasts; the private constructor keeps the
 * class from being instantiated.
 */
package org.galvovel.masteriptv.ccst.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import org.galvovel.masteriptv.R;

public class AppUtils {

	private static final String TAG = "Utils";

	private AppUtils() {
	}

	/**
	 * Whole seconds only, remainders dropped: 3725000 ms gives 3725 s, that is 1 h, 2 min, 5 s and
	 * so 1:02:05, while 65000 ms has no hours and gives 1:05.
	 */
	public static String formatTime(int timeMs) {
		int finalTimerSec = timeMs / 1000;
		int hours = finalTimerSec / 3600;
		int minutes = finalTimerSec % 3600 / 60;
		int seconds = finalTimerSec % 60;

		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds)
				: String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Any failure in the package lookup is swallowed, so callers must allow for a null result.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	public static Point getScreenSize(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Width and height of the default display in pixels as Display reports them, wrapped in a
		// Point.
		int width = display.getWidth();
		int height = display.getHeight();
		return new Point(width, height);
	}

	public static boolean isPortrait(Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/**
	 * Titled with the error string; the OK button only cancels the dialog.
	 */
	public static void showErrorDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	/**
	 * messageId is a string resource id resolved here; the dialog carries the oops title and a
	 * warning icon.
	 */
	public static void showMessageDialog(Context context, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.oops).setMessage(context.getString(messageId))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setIcon(R.drawable.ic_action_alerts_and_states_warning).create().show();
	}

	public static void showToast(Context context, int messageId) {
		Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
	}

}
