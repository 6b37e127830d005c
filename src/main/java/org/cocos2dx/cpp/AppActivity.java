package org.cocos2dx.cpp;

import android.app.Activity;

/**
 * The app's start. Stands in for the game engine's activity, which is not rebuilt here:
 * it only tells Alarm_one whether the game is in the foreground.
 */
public class AppActivity extends Activity {

    /** 1 while the activity is resumed, 0 otherwise. */
    public static int isInFront = 0;

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isInFront = 0;
    }
}
