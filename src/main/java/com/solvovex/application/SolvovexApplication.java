package com.solvovex.application;

import android.app.Application;
import android.content.Context;

import com.solvovex.utils.fileutils.FileHelper;
import com.danikula.videocache.HttpProxyCacheServer;

public class SolvovexApplication extends Application {

    private HttpProxyCacheServer proxy;

    /**
     * The one video cache of the app, kept in the folder that DownloadHelper prefetches into.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        SolvovexApplication app = (SolvovexApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(FileHelper.getVideoCacheDir(app));
        }
        return app.proxy;
    }
}
