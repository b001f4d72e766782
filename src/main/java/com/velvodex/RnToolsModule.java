/*
 * Gives React Native JavaScript the device name and a check of location services that can open the
 * system location settings, and lets native code emit events to JavaScript. The
 * ReactApplicationContext is kept in a static field set by the constructor, so sendEvent and
 * isLocationEnabled depend on a module instance having been created first and use the most
 * recently created one.
 */
package com.velvodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnToolsModule extends ReactContextBaseJavaModule {

  /**
   * Static so sendEvent can run without an instance; a later constructor call replaces the value
   * for all callers.
   */
  private static ReactApplicationContext reactContext = null;
    public RnToolsModule(ReactApplicationContext context) {
      reactContext = context;
    }

    @Override
    public String getName() {
      return "rnTools";
    }

    @ReactMethod
    public void getDeviceName(Callback callback) {
        callback.invoke(Build.DEVICE);
    }

    @ReactMethod
        public void checkLocationEnabled(Callback callback) {
            boolean locationEnabled = isLocationEnabled();
            Log.d("RnToolsModule","checkLocationEnabled=="+locationEnabled);
			if(!locationEnabled)
			{
                PermissionChecker.checkPermission(reactContext, android.Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid(), reactContext.getPackageName());
				// When services are off, the user is sent to the system location settings screen
				// with request code 1; if there is no foreground activity, nothing opens.
				Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				 if (locationIntent.resolveActivity(reactContext.getPackageManager()) != null) {
					 Activity activity = reactContext.getCurrentActivity();
					 if (activity != null) activity.startActivityForResult(locationIntent, 1);
				  } else {
					Toast.makeText(reactContext, "该设备不支持位置服务",
                                    Toast.LENGTH_SHORT).show();
				  }
			}
            // The callback carries the value read before any settings screen opened, so JavaScript
            // gets false even if the user then turns location on.
            callback.invoke(locationEnabled);
        }

    /**
     * 检查位置服务是否开启
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;

        // From API 19 the single LOCATION_MODE setting decides; a missing setting or a null
        // context counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Context context = RnToolsModule.reactContext;
                if(context!=null)
                  locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                else
                  return false;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            Context context = RnToolsModule.reactContext;
            if(context!=null)
            {
                // Older releases store a list of allowed providers; any non-empty value means at
                // least one is on.
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                return !TextUtils.isEmpty(locationProviders);
            }
            else
              return  false;
        }

    }

  /**
   * 向js发送消息
   *
   * @param eventName 事件名
   * @param params 数据
   */
  public static void sendEvent(String eventName, WritableMap params) {
    if(reactContext != null) {
      Log.i("RnInteractionPackage", eventName);
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }
  }
}
