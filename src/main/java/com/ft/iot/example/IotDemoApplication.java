/*
 * Stores the running Application in a static field during onCreate so getApplication can return
 * it; the field is null until then.
 */
package com.ft.iot.example;

import android.app.Application;

public class IotDemoApplication extends Application {

    private static IotDemoApplication mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    public static IotDemoApplication getApplication(){
        return mContext;
    }

}
