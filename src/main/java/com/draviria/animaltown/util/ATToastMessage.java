/*
 * Shows a long toast with the given text, using the context and handler the device app supplies;
 * does nothing while no device app is set.
 */
package com.draviria.animaltown.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.draviria.animaltown.KiwiGame;

/**
 * Short messages shown over the game as Android toasts, posted to the activity's thread.
 */
public class ATToastMessage {
	public static void displayMessage(final String message) {
		if (KiwiGame.deviceApp == null)
			return;
		final Context context = (Context) KiwiGame.deviceApp.getContextObject();
		Handler handler = (Handler) KiwiGame.deviceApp.getHandlerObject();
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		};
		// With a handler the toast is posted to that handler's thread; without one it runs at once
		// on the calling thread.
		if (handler != null)
			handler.post(show);
		else
			show.run();
	}
}
