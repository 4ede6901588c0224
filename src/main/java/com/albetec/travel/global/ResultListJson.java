package com.albetec.travel.global;

import java.util.List;

/**
 * The server's answer envelope for lists: a code (200 on success), a message and a list of data.
 */
public class ResultListJson<T> {
    private int code;
    private String message;
    private List<T> data;

    public ResultListJson() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
