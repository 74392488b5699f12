/*
 * Test client for the agent's websocket at localhost:8585/pontual/ws. A listener joins text
 * fragments into whole JSON frames and queues them. send wraps a type and raw JSON content into
 * one frame, and handshake opens the connection and sends the first frame. await and next take
 * frames off the queue with a time limit. Frames that await skips are discarded, so callers must
 * wait for types in the order the agent sends them.
 */
package com.fenvanix.pontual.agent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The browser page: sends frames to the agent's websocket and collects the frames it answers.
 */
public class PageClient implements AutoCloseable {

    /**
     * Filled by the listener thread and drained by the test thread; the blocking queue hands
     * frames across between them.
     */
    private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    /**
     * Counted down once by onClose or onError, so close can wait for the connection to end.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    private final WebSocket webSocket;

    public PageClient() throws Exception {
        // Holds the fragments of the current message until the last one arrives.
        StringBuilder buffer = new StringBuilder();
        webSocket = HttpClient.newHttpClient().newWebSocketBuilder()
            .buildAsync(URI.create("ws://localhost:8585/pontual/ws"), new WebSocket.Listener() {
                @Override
                public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
                    buffer.append(data);
                    if (last) {
                        received.add(JsonParser.parseString(buffer.toString()).getAsJsonObject());
                        buffer.setLength(0);
                    }
                    // Requests the next message; without this call the JDK websocket delivers
                    // nothing after the first.
                    socket.request(1);
                    return null;
                }

                @Override
                public CompletionStage<?> onClose(WebSocket socket, int statusCode, String reason) {
                    closed.countDown();
                    return null;
                }

                @Override
                public void onError(WebSocket socket, Throwable error) {
                    closed.countDown();
                }
            }).get(10, TimeUnit.SECONDS);
    }

    public static PageClient handshake(String protocolType) throws Exception {
        PageClient page = new PageClient();
        // The protocol type is inserted into the JSON text as is, without escaping.
        page.send("handshake", "{\"protocolType\":\"" + protocolType + "\"}");
        return page;
    }

    public void send(String type, String content) throws Exception {
        webSocket.sendText("{\"type\":\"" + type + "\",\"content\":" + content + "}", true).get(10, TimeUnit.SECONDS);
    }

    /**
     * The content of the next frame of the given type, skipping the others; fails after the time-out.
     */
    public JsonObject await(String type, long timeoutSeconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
        JsonObject frame;
        // Each poll waits only for the time left; once the deadline has passed, the wait is zero
        // or negative, poll returns null and the loop ends.
        while ((frame = received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (type.equals(frame.get("type").getAsString())) {
                return frame.getAsJsonObject("content");
            }
        }
        throw new AssertionError("Nenhuma mensagem " + type + " recebida");
    }

    public JsonObject await(String type) throws InterruptedException {
        return await(type, 10);
    }

    /**
     * The type of the next frame.
     */
    public String next() throws InterruptedException {
        JsonObject frame = received.poll(10, TimeUnit.SECONDS);
        if (frame == null) {
            throw new AssertionError("Nenhuma mensagem recebida");
        }
        return frame.get("type").getAsString();
    }

    /**
     * Closes the connection and waits for the agent to close its side.
     */
    @Override
    public void close() throws Exception {
        // handle swallows any failure of sendClose, so close still goes on to wait for the latch;
        // that wait gives up silently after ten seconds.
        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").handle((socket, error) -> null).get(10, TimeUnit.SECONDS);
        closed.await(10, TimeUnit.SECONDS);
    }
}
