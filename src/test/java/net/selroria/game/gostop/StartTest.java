/*
 * Checks what launching MainActivity sets up: the GlobalApplication class, the Kakao plugin
 * instance, the purchase module with no pending purchase request, the current activity tracked
 * through resume and pause, and KakaoToast returning the toast it shows.
 */
package net.selroria.game.gostop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.kakao.auth.Session;

import java.util.Arrays;

import net.selroria.game.gostop.ageauth.GlobalApplication;
import net.selroria.game.gostop.ageauth.KakaoToast;
import net.selroria.game.kakaoplugin.KakaoPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameHost {

	@Test
	public void mainActivityStartsThePluginAndThePurchaseModule() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
		assertNotNull(KakaoPlugin.s_instance);
		assertEquals("pstore", activity.mPurchase.getStoreID());
		assertFalse(activity.mPurchase.handleActivityResult(10001, 0, null));

		// destroying the activity detaches the plugin from the session
		KakaoPlugin.export_checkSessionOpened();
		controller.pause().stop().destroy();
		Session.getCurrentSession().accessToken = "token";
		Session.getCurrentSession().checkAndImplicitOpen();
		// Only one message, "false", reaches the game; opening the session after destroy adds no
		// further notification.
		assertEquals(Arrays.asList("false"), sent("LoginSceneManager", "onNotifyKakoSession"));
	}

	@Test
	public void currentActivityFollowsTheResumedOne() {
		assertSame(activity, GlobalApplication.getCurrentActivity());

		// setup resumes the second activity, so it becomes the current one even though the first
		// is still alive.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
		assertSame(second.get(), GlobalApplication.getCurrentActivity());
		// the first one going away leaves the newer one in place
		controller.pause().stop().destroy();
		assertSame(second.get(), GlobalApplication.getCurrentActivity());

		second.pause();
		// Pausing the current activity clears it to null, so tracking follows resume and pause
		// rather than creation.
		assertNull(GlobalApplication.getCurrentActivity());
		second.stop().destroy();
	}

	@Test
	public void toastIsShownAndReturned() {
		Toast toast = KakaoToast.makeToast(activity, "hello", Toast.LENGTH_SHORT);
		// makeToast both shows the toast and returns that same instance.
		assertSame(toast, ShadowToast.getLatestToast());
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
