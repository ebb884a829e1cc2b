package com.velvirex.common.http;

/** A finished transfer's result: data is the saved file's path. */
public class ResponseData {

    private final String data;

    public ResponseData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
