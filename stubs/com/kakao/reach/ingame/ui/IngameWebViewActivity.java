package com.kakao.reach.ingame.ui;

import android.app.Activity;

/** Stand-in for the Kakao SDK, which is not rebuilt here: the ingame web page, an empty activity. */
public class IngameWebViewActivity extends Activity {
}
