/*
 * Plain mutable holder passed to ServerTask or BatchServerTask; a null notifier means the call is
 * sent but its answer is ignored.
 */
package com.draviria.backend;

/**
 * One queued call: what it does, its full URL and who hears the answer (may be null).
 */
public class ServerRequestParam {

    public ServerAction action;
    public String url;
    public GameServerNotifier notifier;

    public ServerRequestParam(ServerAction action, String url, GameServerNotifier notifier) {
        this.action = action;
        this.url = url;
        this.notifier = notifier;
    }
}
