/*
 * Picasso request handler for http and https image URIs. e maps Picasso's network-policy flags to
 * a Cache-Control header, builds a request and runs it synchronously through the HTTP client's
 * dispatcher. Non-2xx responses are rejected. The source is classified as NETWORK or DISK
 * depending on whether a cache response exists, and for network loads with a known length the
 * downloaded byte count goes to the stats handler. The response body's source is returned to
 * Picasso. d returns a fixed 2, and f returns true when there is no NetworkInfo or the network is
 * connected.
 */
package com.squareup.picasso;

import android.net.NetworkInfo;
import android.os.Handler;

import java.io.IOException;

import okhttp3.e;

import unnamed.BaseRequestHandler;
import unnamed.CacheControlBuilder;
import unnamed.CacheControlHeader;
import unnamed.CallEventListener;
import unnamed.DownloadStats;
import unnamed.HttpCall;
import unnamed.HttpClient;
import unnamed.HttpDownloader;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpResponseBody;
import unnamed.ImageRequest;
import unnamed.PlatformSupport;
import unnamed.RequestResult;

public final class d extends BaseRequestHandler {
    public final HttpDownloader a;
    public final DownloadStats b;

    public d(HttpDownloader client, DownloadStats stats) {
        this.a = client;
        this.b = stats;
    }

    @Override
    public final int d() {
        return 2;
    }

    @Override
    public final boolean b(ImageRequest data) {
        String scheme = data.uri.getScheme();

        return ("http".equals(scheme) || "https".equals(scheme));
    }

    @Override
    public final RequestResult e(ImageRequest request, int networkPolicy) throws IOException {
        CacheControlHeader cacheControl = null;
        // A policy of 0 adds no Cache-Control header, leaving caching decisions to the HTTP
        // client.
        if (networkPolicy != 0) {
            // An offline-only policy forces the CACHE_ONLY directive and ignores the other flags.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControlHeader.CACHE_ONLY;
            } else {
                CacheControlBuilder builder = new CacheControlBuilder();
                // Each disk-cache flag that is not allowed sets one skip option on the builder;
                // both flags can be set at once.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.skipCacheRead = true;
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.skipCacheWrite = true;
                }

                cacheControl = new CacheControlHeader(builder);
            }
        }

        e requestBuilder = new e();
        requestBuilder.e(request.uri.toString());
        if (cacheControl != null) {
            String cacheControlHeader = cacheControl.toString();
            // If the directives produce an empty string, the header is removed rather than sent
            // with an empty value.
            if (cacheControlHeader.isEmpty()) {
                requestBuilder.c.h("Cache-Control");
            } else {
                requestBuilder.b("Cache-Control", cacheControlHeader);
            }
        }

        HttpRequest httpRequest = requestBuilder.a();

        // The downloader's callFactory must be an HttpClient, because the cast fails otherwise.
        HttpClient client = (HttpClient) a.callFactory;
        HttpCall call = new HttpCall(client, httpRequest);

        call.eventListener = CallEventListener.NONE;
        // The executed flag is checked and set under the call's lock, so a call can run only once;
        // a second attempt throws IllegalStateException.
        synchronized (call) {
            if (call.executed) {
                throw new IllegalStateException("Already Executed");
            }
            call.executed = true;
        }
        call.tracker.callStackTrace = PlatformSupport.current.captureStackTrace();
        HttpResponse response;
        // The call is registered with the dispatcher before running, and finished is called on
        // both the failure path and the success path, so it is never left registered.
        try {
            client.dispatcher.executed(call);
            response = call.getResponse();
        } catch (Throwable t) {
            call.client.dispatcher.finished(call);
            throw t;
        }
        client.dispatcher.finished(call);

        HttpResponseBody body = response.body;
        int i = response.code;
        // Anything outside 200 to 299 closes the body before throwing. Example: 200 continues,
        // while 304 or 404 throws with the response code.
        if (i < 200 || i >= 300) {
            body.close();
            throw new NetworkRequestHandler$ResponseException(response.code, 0);
        }

        // A response that has a cache response counts as DISK, even if it was revalidated over the
        // network.
        Picasso$LoadedFrom loadedFrom = response.cacheResponse == null ?
                Picasso$LoadedFrom.NETWORK :
                Picasso$LoadedFrom.DISK;

        // A DISK result with a Content-Length of 0 is rejected; an unknown length (-1) passes.
        if (loadedFrom == Picasso$LoadedFrom.DISK && body.contentLength() == 0) {
            body.close();
            throw new NetworkRequestHandler$ContentLengthException("Received response with 0 content-length header.");
        }
        // Only network loads with a positive length are reported, so responses of unknown length
        // add nothing to the stats.
        if (loadedFrom == Picasso$LoadedFrom.NETWORK && body.contentLength() > 0) {
            // Report the downloaded size to the stats handler.
            long contentLength = body.contentLength();
            Handler handler = b.handler;
            handler.sendMessage(handler.obtainMessage(4, Long.valueOf(contentLength)));
        }

        return new RequestResult(body.source(), loadedFrom);
    }

    /**
     * A null NetworkInfo counts as true here, the same as a connected network.
     */
    @Override
    public final boolean f(NetworkInfo networkInfo) {
        return networkInfo == null || networkInfo.isConnected();
    }
}
