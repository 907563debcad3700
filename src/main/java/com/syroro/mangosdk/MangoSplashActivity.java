/*
 * Base splash screen that subclasses finish by supplying a background color and an onSplashStop
 * action. onCreate builds the asset name mango_splash_landscape or mango_splash_portrait from the
 * SDK's orientation and tries to load it as a PNG. If it loads, the image fills the window over
 * the background color and onSplashStop runs after a 3 * 1000 = 3000 ms delay. If not, the SDK's
 * own splash runs and its finish callback calls onSplashStop. All lifecycle events are forwarded
 * to the SDK, and onDestroy cancels a pending timer.
 */
package com.syroro.mangosdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syroro.mangosdk.callback.SplashCallback;

import java.io.InputStream;

/**
 * Splash Activity
 */
public abstract class MangoSplashActivity extends Activity {
    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Kept in one field so onDestroy can remove exactly the runnable that onCreate posted.
     */
    private Runnable splashCallback = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    /**
     * 获取闪屏界面背景颜色
     *
     * @return 返回背景颜色
     */
    public abstract int getBackgroundColor();

    /**
     * 闪屏结束事件
     */
    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MangoSdk.getInstance().onCreate(this);

        //获取屏幕方向
        boolean isLandscape = MangoSdk.getInstance().isLandscape();
        // With landscape on, the name is mango_splash_landscape, and getSplashBitmap opens
        // mango_splash_landscape.png from assets.
        String imageName = "mango_splash_" + (isLandscape ? "landscape" : "portrait");
        Bitmap bitmap = getSplashBitmap(imageName);
        // Null when the asset is missing or cannot be decoded; the SDK splash then runs and its
        // callback ends the splash instead of the timer.
        if (null == bitmap) {
            MangoSdk.getInstance().splash(this, new SplashCallback() {
                @Override
                public void onSplashFinish() {
                    onSplashStop();
                }
            });
        } else {
            //设置背景色
            View decorView = this.getWindow().getDecorView();
            // Fills whatever window area the image leaves uncovered, for example around a small
            // image under CENTER scaling.
            decorView.setBackgroundColor(this.getBackgroundColor());

            //添加闪屏内容
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            this.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //缩放
            ImageView.ScaleType scaleType = MangoSdk.getInstance().isScaleSplashImage() ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER;
            imageView.setScaleType(scaleType);

            //闪屏计时
            handler.postDelayed(splashCallback, 3 * 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MangoSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MangoSdk.getInstance().onDestroy(this);

        // If the timer already fired, this does nothing; otherwise it keeps onSplashStop from
        // running after the activity is destroyed.
        handler.removeCallbacks(splashCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MangoSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MangoSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MangoSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MangoSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MangoSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MangoSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /*
    * Get the bitmap of the assigned image
    * */
    private Bitmap getSplashBitmap(String imageName) {
        Bitmap bitmap = null;
        try {
            // open throws when the asset is missing, and the catch leaves bitmap null.
            InputStream ins = getApplication().getAssets().open(imageName + ".png");
            // decodeStream returns null for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(ins);
            ins.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        return bitmap;
    }
}
