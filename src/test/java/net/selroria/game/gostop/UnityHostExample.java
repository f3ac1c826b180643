package net.selroria.game.gostop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.selroria.game.kakaoplugin.KakaoPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part at the game's start and prints what reached the game. Run it with
 * mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void startAsTheGameDoes() {
		PurchaseModuleTest.installStore();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		KakaoPlugin.export_checkSessionOpened();
		System.out.println("export_isSessionOpened() = " + KakaoPlugin.export_isSessionOpened());
		System.out.println("export_getKAHeader() = " + KakaoPlugin.export_getKAHeader());
		System.out.println("initPurchase = " + activity.mPurchase.initPurchase("[\"gem_100\",\"gem_500\"]"));
		// Runs what those calls posted to the main looper, so the messages they queue are logged
		// before the log is read.
		shadowOf(Looper.getMainLooper()).idle();

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("to the game: " + item.msg);
		}
	}
}
