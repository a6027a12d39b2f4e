/*
 * Stand-in for the ad network's banner view: no ad service is rebuilt here. It shows a plain
 * placeholder box where the ad would be.
 */
package com.innerActive.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class InnerActiveAdView extends View {
	public InnerActiveAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void refreshAd() {
		invalidate();
	}
}
