/*
 * Records each resumed activity as the shared current activity through GlobalApplication and in
 * the static self field; on pause or destroy, the shared reference is cleared only while it still
 * names this instance.
 */
package net.selroria.game.gostop.ageauth;

import android.app.Activity;
import android.util.Log;

/*
* 이 프로젝트의 기본 Activity
* */
public class BaseActivity extends Activity {
    protected static Activity self;		//자신의 instance 
    public static final String MY_TAG = "GOSTOP";
    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.setCurrentActivity(this);		//프로젝트 전체에서 사용하게 될 현재 activity를 설정
        self = this;
        Log.d(MY_TAG, "BaseActivity::onResume : "+ this.toString());
    }


    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
        Log.d(MY_TAG, "BaseActivity::onPause");

    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
        Log.d(MY_TAG, "BaseActivity::onDestroy");

    }


    private void clearReferences(){	//현재 activity를 관리하여 application 전체에서 사용
        Activity currActivity = GlobalApplication.getCurrentActivity();
        // The equality check keeps a newer activity, resumed before this one paused, from being
        // cleared.
        if (currActivity != null && currActivity.equals(this))
            GlobalApplication.setCurrentActivity(null);
        Log.d(MY_TAG, "BaseActivity::clearReferences");
    }

}
