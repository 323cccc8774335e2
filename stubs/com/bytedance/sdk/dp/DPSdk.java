package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ByteDance DP content SDK entry point (the SDK is not served). init marks the
 * SDK ready and reports success to the config's init listener on the main thread; factory()
 * builds the news widget, a plain list of articles shown in a support Fragment.
 */
public final class DPSdk {

    private static volatile boolean initSuccess = false;

    private static final IDPWidgetFactory FACTORY = new IDPWidgetFactory() {
        @Override
        public IDPWidget createNewsTabs(DPWidgetNewsParams params) {
            final DPNewsFragment fragment = DPNewsFragment.create(params);
            return new IDPWidget() {
                @Override
                public android.support.v4.app.Fragment getFragment() {
                    return fragment;
                }
            };
        }
    };

    private DPSdk() {
    }

    /**
     * Marks the SDK as initialised, then calls config's init listener with true on the main
     * thread (posted, so it runs after the caller returns). configName is not used.
     */
    public static void init(Context context, String configName, DPSdkConfig config) {
        initSuccess = true;
        final DPSdkConfig.InitListener listener = config == null ? null : config.getInitListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInitComplete(true);
                }
            });
        }
    }

    /** True once init has been called. */
    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** The widget factory; it works whether or not init was called. */
    public static IDPWidgetFactory factory() {
        return FACTORY;
    }
}
