// Stand-in for the LINE SDK (com.linecorp.linesdk): the answer of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse<T> {
    private final T mResponseData;

    public LineApiResponse(T responseData) {
        mResponseData = responseData;
    }

    public T getResponseData() {
        return mResponseData;
    }
}
