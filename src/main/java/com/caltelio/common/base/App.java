/*
 * Starts the application's shared services once per process: it publishes the application as
 * static fields, sets up the router under a lock, then initializes the database, a locale-change
 * receiver, a background task, default parameters, activity lifecycle callbacks, the global config
 * and the map library, in that order. Later code reads the static fields, so they are only valid
 * after onCreate has run.
 */
package com.caltelio.common.base;

import app.sonar.binding.MultiTypeHolder;

import base.HostActivity;
import lifecycle.InitSubscriber;
import lifecycle.LifecycleCallbacks;

import tasks.ValueObserver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.caltelio.common.greendao.DbCore;
import com.caltelio.common.model.DefaultParameters;
import com.caltelio.common.model.GlobalConfigBean;
import com.caltelio.common.model.MultiTerminalMode;
import com.alibaba.android.arouter.facade.service.InterceptorService;

import app.router.ARouterHelper;
import app.router.ConnectTask;

import receiver.LocaleReceiver;

import io.reactivex.rxjava3.core.Observable;

import org.maplibre.android.MapLibre;

public class App extends Application {

    /**
     * Application-wide context, assigned first in onCreate so every step after it can use it; null
     * until then.
     */
    public static Context appContext;

    /**
     * Set together with appContext; other code reaches the application object through this field.
     */
    public static App instance;

    public static HostActivity sharedComponent;

    /** The resumed screen, kept by LifecycleCallbacks together with sharedComponent. */
    public static HostActivity currentActivity;


    @Override
    public final void onCreate() {
        super.onCreate();
        // Assigned before any other initialization step because those steps may reach the context
        // through these static fields.
        appContext = getApplicationContext();
        instance = this;
        //ARouter 初始化
        if (!ARouterHelper.initialized) {
            // The same logger object is shared by ConnectTask and ARouterHelper, so messages from
            // both end up in one log.
            ARouterHelper logger = ConnectTask.logger;
            ARouterHelper.logger = logger;
            logger.info("ARouter::", "ARouter init start.");
            // The ConnectTask fields are written under the class lock, so another thread locking
            // on ConnectTask sees the context, initialized flag and handler together.
            synchronized (ConnectTask.class) {
                ConnectTask.context = this;
                ConnectTask.init(this, ConnectTask.executor);
                logger.info("ARouter::", "ARouter init success!");
                ConnectTask.initialized = true;
                // The handler is bound to the main looper, so work posted through it runs on the
                // UI thread whatever thread posts it.
                ConnectTask.mainHandler = new Handler(Looper.getMainLooper());
            }
            ARouterHelper.initialized = true;
            // The interceptor service is looked up only after the initialized flag is set.
            if (ARouterHelper.initialized) {
                ARouterHelper.getInstance();
                ConnectTask.interceptorService = (InterceptorService) ARouterHelper.build("/arouter/service/interceptor").navigation();
            }
            logger.info("ARouter::", "ARouter init over.");
        }
        //数据库初始化
        DbCore.init(this);
        //语言变更广播
        LocaleReceiver localeReceiver = new LocaleReceiver();
        // Only ACTION_LOCALE_CHANGED is in the filter, so the receiver gets no other broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeReceiver, filter);

        // subscribeOn moves the work to the RxJava io scheduler, so onCreate returns without
        // waiting for it and the steps after this line may run before it finishes.
        Observable.create(new ValueObserver(2))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new InitSubscriber(0));
        //初始化默认配置
        DefaultParameters.init();
        //注册生命周期回调
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());

        //读取全局配置并关闭多终端模式
        GlobalConfigBean globalConfigBean = MultiTypeHolder.getInstance().getGlobalConfig();
        // Multi-terminal mode is forced to OFF on every start, whatever value the stored config
        // held.
        globalConfigBean.setMultiTerminalMode(MultiTerminalMode.OFF.getValue());
        MultiTypeHolder.getInstance().setGlobalConfig(globalConfigBean);

        //地图服务
        MapLibre.getInstance(appContext);
    }
}
