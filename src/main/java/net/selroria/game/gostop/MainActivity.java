/*
 * Starts with the game and builds the Kakao plugin and the purchase module in onCreate. Each
 * activity result goes first to the purchase module, then to the plugin, then to the superclass,
 * and stops at the first one that claims it. onDestroy tears both down before the superclass runs.
 */
package net.selroria.game.gostop;

import android.content.Intent;
import android.os.Bundle;

import net.selroria.game.gostop.ageauth.BaseActivity;
import net.selroria.game.kakaoplugin.KakaoPlugin;

/*
* Unity 가 띄우는 시작 Activity: Kakao 플러그인과 결제 모듈을 만든다
* */
public class MainActivity extends BaseActivity {
    KakaoPlugin mKakaoPlugin;
    public PurchaseModule mPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKakaoPlugin = new KakaoPlugin(this);
        mPurchase = new PurchaseModule();
        // The game hands its store key in with setEncodedPublicKey before initPurchase.
        mPurchase.init(this, "", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The order matters: a result the purchase module claims never reaches Kakao or the
        // superclass.
        if (mPurchase.handleActivityResult(requestCode, resultCode, data))
            return;
        if (mKakaoPlugin.onActivityResult(requestCode, resultCode, data))
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mKakaoPlugin.onDestroy();
        mPurchase.destroy();
        super.onDestroy();
    }
}
