package com.my.target.common;

import android.app.Activity;

// Stand-in for myTarget's full-screen ad activity.
public class MyTargetActivity extends Activity {
}
