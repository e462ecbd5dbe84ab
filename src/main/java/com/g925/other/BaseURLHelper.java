package com.g925.other;

import com.g925.R;
import com.g925.application.BaseApplication;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The server address. The code names its server under many host names; every request URL goes
 * through {@link #convertURL}, which keeps the path from "index/" on and puts it behind the current
 * site. The sites are the string-array R.array.sites shipped with the app; the first is current
 * until {@link #checkSites} picks one that answers.
 */
public class BaseURLHelper {

    private static volatile String sSite;

    private static String[] getSites() {
        return BaseApplication.getInstance().getResources().getStringArray(R.array.sites);
    }

    /**
     * "https://host/index/home/detail" -> current site + "index/home/detail". The path is kept as
     * written (e.g. "index//person/login" keeps its double slash). A URL without "index/" after
     * its host is returned unchanged.
     */
    public static String convertURL(String url) {
        int scheme = url.indexOf("://");
        int host = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
        int path = host < 0 ? -1 : url.indexOf("index/", host);
        if (path < 0) {
            return url;
        }
        if (sSite == null) {
            sSite = getSites()[0];
        }
        return sSite + url.substring(path);
    }

    /**
     * Off the main thread, tries the sites from startIndex on and keeps the first that answers
     * (any HTTP answer); then starts onDone, whether or not one answered.
     */
    public static void checkSites(final int startIndex, final Thread onDone) {
        final String[] sites = getSites();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = OkGo.getInstance().getOkHttpClient().newBuilder()
                        .connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build();
                for (int i = startIndex; i < sites.length; i++) {
                    try {
                        client.newCall(new Request.Builder().url(sites[i]).build()).execute().close();
                        sSite = sites[i];
                        break;
                    } catch (IOException | IllegalArgumentException e) {
                        // not answering: try the next one
                    }
                }
                onDone.start();
            }
        }).start();
    }
}
