/*
 * Stand-in for the AppBrain ad banner (no ad network here): a plain placeholder strip that shows
 * the word "AppBrain" once an ad is requested.
 */
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AppBrainBanner extends TextView {

	public AppBrainBanner(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}

	public void requestAd() {
		setText("AppBrain");
	}
}
