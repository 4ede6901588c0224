package com.albetec.travel.global;

/**
 * The server's answer envelope: a code (200 on success), a message and one object of data.
 */
public class ResultJson<T> {
    private int code;
    private String message;
    private T data;

    public ResultJson() {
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
