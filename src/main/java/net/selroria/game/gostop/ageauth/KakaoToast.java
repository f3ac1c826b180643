/*
 * Builds a toast from the given text and duration, shows it at once and returns it.
 */
package net.selroria.game.gostop.ageauth;

import android.content.Context;
import android.widget.Toast;

public class KakaoToast {

	//Toast 토스트를 간편하게 메시지 출력함.
	public static Toast makeToast(Context context, String strMsg, int nDuration) {
		Toast toast = Toast.makeText(context, strMsg, nDuration);
		toast.show();
		return toast;
	}
}
