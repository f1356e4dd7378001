/*
 * Starts the game. onCreate installs the crash reporter once, builds the storage and the localizer
 * that other code reads through statics, publishes the main-thread handler, then gives a Game to a
 * GLSurfaceView as its renderer. Touch-downs and the back key are passed into the Game, which runs
 * on the GL thread and sends requests back through AppGlobals.mainHandler. Storage needs the files
 * directory and assets set before the Localizer and the Game use it. onPause and onResume keep the
 * view and the game's paused flag in step.
 */
package com.lorlezo.mathsquare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorlezo.mathsquare.assets.AssetTextReader;
import com.lorlezo.mathsquare.assets.GameStorage;
import com.lorlezo.mathsquare.crash.CrashReporter;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.util.Localizer;
import com.lorlezo.mathsquare.util.Logger;

import java.util.Locale;

/**
 * The launcher: sets everything up and runs the game loop in a GLSurfaceView.
 */
public class MainActivity extends Activity {
	GLSurfaceView view;
	Game game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before it is installed, so it passes crashes on to the handler it replaces; once
		// a process, so a recreated Activity does not report a crash twice.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			CrashReporter reporter = new CrashReporter();
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
		GameStorage storage = new GameStorage(new Logger());
		storage.initDirectory(getFilesDir());
		storage.setAssets(getAssets());
		Strings.localizer = new Localizer(Locale.getDefault().toString(), new AssetTextReader(storage));
		// Messages can come from the GL thread; tying the handler to the main looper makes finish
		// and startActivity run on the UI thread. Any other code is ignored.
		AppGlobals.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == -1) {
					finish();
				} else if (message.what == 3) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, "MathSquare, the number puzzle game");
					startActivity(Intent.createChooser(share, null));
				} else if (message.what == 4) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
			}
		};
		game = new Game(storage);
		view = new GLSurfaceView(this);
		// Asks GL to keep its context, and with it the uploaded textures, across a pause.
		view.setPreserveEGLContextOnPause(true);
		view.setRenderer(game);
		view.setOnTouchListener((touched, event) -> {
			// Only touch-downs become moves; moves and ups are consumed and do nothing.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				game.touch(event.getX(), event.getY());
			}
			return true;
		});
		setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			game.pressBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		game.setPaused(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		game.setPaused(false);
	}
}
