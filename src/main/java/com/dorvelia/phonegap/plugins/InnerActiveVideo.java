/*
 * Plugin that, for the "play" action, shows a dialog holding an ad view and a button that stays
 * disabled for five seconds and then opens the given video URL in an external player. One AdDialog
 * is created on first use and reused for later plays, and each show refreshes the ad and restarts
 * the countdown.
 */
package com.dorvelia.phonegap.plugins;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.dorvelia.R;
import com.innerActive.ads.InnerActiveAdView;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class InnerActiveVideo extends Plugin {
	private AdDialog adDialog;
	
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = null;
		try {
			if (action.equals("play")) {
				if (adDialog == null) {
					adDialog = new AdDialog(ctx);
				}
				// A missing first argument makes getString throw JSONException, which is reported
				// as JSON_EXCEPTION; an empty URL shows nothing but still returns OK.
				adDialog.show(args.getString(0));
				result = new PluginResult(PluginResult.Status.OK);	
			}
		}
		catch (JSONException e) {
			result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
		return result;
	}

	@Override
	public boolean isSynch(String action) {
		return true;
	}
	
	private class AdDialog extends Dialog implements View.OnClickListener {
		private final Button adButton;
		private final Context context;
		private String videoUrl;
		/**
		 * Runs 5000 ms and ticks every 1000 ms; onTick shows whole seconds left, e.g. 3400 ms left
		 * shows 3, and onFinish restores the label and enables the button.
		 */
		private CountDownTimer timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				adButton.setText(context.getString(R.string.ad_button_wait, millisUntilFinished / 1000));
			}
			
			@Override
			public void onFinish() {
				adButton.setText(R.string.ad_button);
				adButton.setEnabled(true);
			}
		};
		
		public AdDialog(Context context) {
			super(context);
			this.context = context;
			setContentView(R.layout.inner_active_video);
			setTitle(R.string.ad_title);
						
			adButton = (Button) findViewById(R.id.ad_button);
			adButton.setOnClickListener(this);
		}
		
		public void show(String url) {
			// videoUrl is set only here, so the dialog, and with it the button, appears only once
			// a non-empty URL is stored.
			if (url != null && !url.equals("")) {
				this.videoUrl = url;
				InnerActiveAdView ad = (InnerActiveAdView)findViewById(R.id.ad_view);
				ad.refreshAd();
				adButton.setEnabled(false);
				// Cleared so the previous play's label does not show before the first tick.
				adButton.setText(null);
				timer.start();
				super.show();
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ad_button) {
				dismiss();				
				// The URL is opened with type "video/mp4" so that an app able to play that type
				// handles it.
				getContext().startActivity(
					new Intent(Intent.ACTION_VIEW)
						.setDataAndType(Uri.parse(videoUrl), "video/mp4"));
			}			
		}		
	}
}
