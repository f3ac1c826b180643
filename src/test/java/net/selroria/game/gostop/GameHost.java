package net.selroria.game.gostop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kakao.auth.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's host: launches MainActivity as the program starts and reads what reached the
 * game through UnityPlayer's log.
 */
public abstract class GameHost {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void launch() {
		// Cleared before launch so no test starts with a stored login. beforeLaunch runs after,
		// and may set its own state.
		Session.getCurrentSession().accessToken = null;
		beforeLaunch();
		// setup() runs create, start and resume, as happens when the program starts.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	protected void beforeLaunch() {
	}

	@After
	public void close() {
		// Only an activity the test left alive is torn down.
		if (!activity.isDestroyed()) controller.pause().stop().destroy();
	}

	/** The arguments that reached that game object's method, in order. */
	protected static List<String> sent(String object, String method) {
		List<String> arguments = new ArrayList<>();
		// Each Unity log line reads object|method|argument, and the argument is everything after
		// the second bar.
		String prefix = object + "|" + method + "|";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) arguments.add(item.msg.substring(prefix.length()));
		}
		return arguments;
	}

	/** The last argument that reached GlobalScriptManager's method, or null. */
	protected static String last(String method) {
		List<String> arguments = sent("GlobalScriptManager", method);
		return arguments.isEmpty() ? null : arguments.get(arguments.size() - 1);
	}

	/** Runs the main looper until the condition holds, while worker threads post to it. */
	protected static void await(BooleanSupplier condition) {
		// At most 500 rounds of about 10 ms, so roughly five seconds pass before the test fails.
		for (int i = 0; i < 500; i++) {
			// Runs what worker threads have posted to the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits until GlobalScriptManager's method is called, and gives its last argument. */
	protected static String await(String method) {
		await(() -> last(method) != null);
		return last(method);
	}
}
