/*
 * Returns the dominant color of an image to React Native as {secondary: {r, g, b, a}}. Each result
 * is cached as JSON in the application's shared preferences under a key built from the image URI.
 * On a cache miss it loads the bitmap with Glide, lets Palette pick the dominant swatch
 * asynchronously, stores the map and then answers the callback. A failed load answers with a fixed
 * fallback color and stores nothing, so the image is tried again next time.
 */
package cn.valnevel.saas.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;

import cn.valnevel.saas.MainApplication;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.Map;

/**
 * 获取图片的主体颜色
 */

public class ImageColorManager extends ReactContextBaseJavaModule {

    public ImageColorManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String PREF_SWATCH_COLOR_KEY = "PREF_SWATCH_COLOR_";

    @Override
    public String getName() {
        return ImageColorManager.class.getSimpleName();
    }


    @ReactMethod
    public void getImageColorsWithPath(final String uri, final Callback callback) {
        final SharedPreferences shaPref = MainApplication.getInstance().getPreferences();
        String colorJson = shaPref.getString(getKey(uri), "");

        // Only a stored value containing "secondary" counts as a cache hit; anything else is
        // recomputed and overwritten.
        if (!TextUtils.isEmpty(colorJson) && colorJson.contains("secondary")) {

            Map colorMap = JSON.parseObject(colorJson);
            callback.invoke(Arguments.makeNativeMap(colorMap));
        } else {
            // Glide's into() must be called on the main thread, so the load is posted through the
            // application's handler.
            MainApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getReactApplicationContext())
                            .load(uri)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    WritableMap wMap = Arguments.createMap();
                                    wMap.putMap("secondary", colorToRGBA(null));
                                    callback.invoke(wMap);
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Palette.Builder builder = new Palette.Builder(resource);

                                    builder.generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {

                                            Palette.Swatch swatch = palette.getDominantSwatch();
                                            WritableMap wMap = Arguments.createMap();
                                            wMap.putMap("secondary", colorToRGBA(swatch));

                                            // The map is cached before the callback, so a repeat
                                            // request for the same URI is served from preferences.
                                            shaPref.edit().putString(getKey(uri), JSON.toJSONString(wMap.toHashMap())).apply();

                                            callback.invoke(wMap);
                                        }
                                    });
                                }
                            });
                }
            });

        }


    }

    private String getKey(String path) {
        // Each URI gets its own entry by appending its encoded form to the fixed prefix.
        return AppUtils.formatString("%s%s", PREF_SWATCH_COLOR_KEY, KeyEncoder.encode(path));
    }

    /**
     * A null swatch, from a failed load or an image with no dominant color, falls back to #8fd1e5,
     * giving r=143, g=209, b=229; alpha is always the integer 1, not a 0 to 255 value.
     */
    private WritableMap colorToRGBA(Palette.Swatch swatch) {
        int color;
        if (swatch != null) {
            color = swatch.getRgb();
        } else {
            color = Color.parseColor("#8fd1e5");
        }
        WritableMap wMap = Arguments.createMap();
        wMap.putInt("r", Color.red(color));
        wMap.putInt("g", Color.green(color));
        wMap.putInt("b", Color.blue(color));
        wMap.putInt("a", 1);
        return wMap;
    }

}
