/*
 * An Application subclass that adds nothing to the default startup.
 */
package com.game.falines;

import android.app.Application;

public class AndrowaterLinesApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
