/*
 * Holds one OkHttp websocket per instance, guarded by the object's lock. webSocket is set from
 * connect until the socket closes or fails, or until stop runs, while connected turns true only
 * after the handshake. Listener callbacks clear state through closed(), which ignores sockets that
 * are no longer current. Subclasses supply onBind and onTextMessage and may override serverURL.
 */
package com.quadavan.library.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One websocket to the push server at serverURL(). Once it is open the client reports the push
 * token through onBind; each text frame goes to onTextMessage, on the socket's reading thread.
 * A closed or failed socket stays down until connect() is called again.
 */
public class PushClient {
    private static final String TAG = "PushClient";

    /**
     * Its own client, separate from the one OKHttp.init sets up.
     */
    private final OkHttpClient client = new OkHttpClient();
    private WebSocket webSocket;
    /**
     * Volatile because the socket's thread writes it and isConnected reads it without the lock.
     */
    private volatile boolean connected;

    /**
     * Opens the socket, unless one is open or opening, or there is no server URL.
     */
    public synchronized void connect(Context context) {
        // A socket that is still opening is set too, so a second connect before onOpen does
        // nothing.
        if (webSocket != null) {
            return;
        }
        String url = serverURL(context);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The application context is kept, so the listener does not hold on to an activity passed
        // in.
        final Context appContext = context.getApplicationContext();
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                onBind(appContext, Push.getPushId(appContext));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (Push.DEBUG) Log.d(TAG, "onMessage: " + text);
                onTextMessage(appContext, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with a normal closure (1000) to finish the close
                // handshake; onClosed follows.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.w(TAG, "push socket failed", t);
                closed(webSocket);
            }
        });
    }

    private synchronized void closed(WebSocket socket) {
        // After stop and a new connect, a late onClosed or onFailure from the old socket must not
        // clear the new one.
        if (webSocket == socket) {
            webSocket = null;
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void stop(Context context) {
        if (webSocket != null) {
            // Cleared at once rather than in onClosed, so connect can open a new socket right
            // away; the old socket's callbacks are then ignored by closed().
            webSocket.close(1000, null);
            webSocket = null;
        }
        connected = false;
    }

    public synchronized void sendMessage(String text) {
        if (webSocket != null) {
            // Text is dropped silently when there is no socket.
            webSocket.send(text);
        }
    }

    /**
     * The socket is open; pushToken is this device's push id.
     */
    protected void onBind(Context context, String pushToken) {
    }

    protected void onTextMessage(Context context, String message) {
    }

    protected String serverURL(Context context) {
        return Push.getServer(context);
    }
}
