/*
 * Holds SIP account settings (user, password, auth id, server, port, proxy and transport) as
 * strings with plain getters and setters and no checks, so each field stays null until set.
 */
package com.norrenix.models;

public class SipConfig {

    private String user;
    private String pass;
    private String auth_id;
    private String server;
    /**
     * Kept as text, not a number, so a caller that needs a port number parses it.
     */
    private String port;
    private String proxy;
    private String transport;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
