package com.norrenix.models;

/**
 * Holds seven public string fields, with port kept as text, and a toString that prints every field
 * in single quotes inside a UserRegisterResponse{...} wrapper.
 */
public class UserRegisterResponse {

    public String user;
    public String pass;
    public String auth_id;
    public String server;
    public String port;
    public String proxy;
    public String transport;


    @Override
    public String toString() {
        return "UserRegisterResponse{" +
                "user='" + user + '\'' +
                ", pass='" + pass + '\'' +
                ", auth_id='" + auth_id + '\'' +
                ", server='" + server + '\'' +
                ", port='" + port + '\'' +
                ", proxy='" + proxy + '\'' +
                ", transport='" + transport + '\'' +
                '}';
    }
}
