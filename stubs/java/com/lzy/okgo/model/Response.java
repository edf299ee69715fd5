// Stand-in for OkGo (not served by any registry): a small replacement on okhttp, written for this project.
package com.lzy.okgo.model;

public class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, int code, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.code = code;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, rawResponse.code(), null, rawResponse);
    }

    public static <T> Response<T> error(int code, Throwable exception, okhttp3.Response rawResponse) {
        return new Response<>(null, code, exception, rawResponse);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }
}
