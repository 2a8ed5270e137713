package com.ralnolor.newsapplication.app;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ralnolor.newsapplication.util.PrefUtils;

import java.util.UUID;

public class App extends Application {

    //当前用户,启动时为游客
    public static AppInfo userInfo = new AppInfo();

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * 设备号: 首次调用时生成, 保存在偏好设置中.
     * Not named getDeviceId: Context.getDeviceId() (API 34) is an instance method a static one cannot hide.
     */
    public static String getDeviceUuid() {
        String deviceId = PrefUtils.getString(instance, "device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PrefUtils.putString(instance, "device_id", deviceId);
        }
        return deviceId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Java memory and transcoder, no native code: the same setup runs on a device and on the JVM.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
