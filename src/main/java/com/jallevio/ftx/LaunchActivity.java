/*
 * Shows the SDK splash on white. When the splash stops, it opens GameClientActivity and finishes
 * itself, so Back does not return to the splash.
 */
package com.jallevio.ftx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.syroro.mangosdk.MangoSplashActivity;

public class LaunchActivity extends MangoSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() {
		Intent intent = new Intent(this, GameClientActivity.class);
        startActivity(intent);
        finish();
	}

}
