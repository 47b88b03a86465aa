/*
 * Reads the loading dialog's title and message from string resources into static fields; init must
 * run before either is read.
 */
package co.drasalor;

import android.app.Activity;

/** Texts of the loading dialogs. */
final class AppConfig {
	static String loadingTitle, loadingMessage;

	static void init(Activity activity) {
		loadingTitle = activity.getString(R.string.loading_title);
		loadingMessage = activity.getString(R.string.loading_message);
	}
}
