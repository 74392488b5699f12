/*
 * Base for the agent's protocols. Subclasses implement setUp and getType and record each handler
 * registration through addHandler. tearDown then removes every recorded registration and clears
 * the set.
 */
package com.fenvanix.pontual.agent;

import com.fenvanix.pontual.agent.websocket.HandlerRegistration;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;

import java.util.HashSet;
import java.util.Set;

public abstract class Protocol {

    /**
     * Created lazily by addHandler; tearDown tolerates null when nothing was ever registered.
     */
    private Set<HandlerRegistration> handlers;

    public abstract void setUp();

    public void tearDown() {
        if (handlers != null) {
            for (HandlerRegistration handler : handlers) {
                handler.removeHandler();
            }
            handlers.clear();
        }
    }

    public void onConnect(WebSocketClient client) {
        // do nothing
    }

    public void onDisconnect(WebSocketClient client) {
        // do nothing
    }

    protected void addHandler(HandlerRegistration handler) {
        if (handlers == null) {
            handlers = new HashSet<>();
        }
        handlers.add(handler);
    }

    public abstract ProtocolType getType();
}
