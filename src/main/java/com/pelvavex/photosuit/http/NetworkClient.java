package com.pelvavex.photosuit.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The client of the image service. The handler is answered on the Looper of the thread that
 * sent the request.
 */
public class NetworkClient extends AsyncHttpClient {

    public void sendRequest(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        post(context, url, params, handler);
    }
}
