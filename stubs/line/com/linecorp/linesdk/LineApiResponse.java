// Stand-in for the LINE SDK (com.linecorp.linesdk): the answer of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse<T> {
    private final LineApiResponseCode mResponseCode;
    private final T mResponseData;

    public LineApiResponse(LineApiResponseCode responseCode, T responseData) {
        mResponseCode = responseCode;
        mResponseData = responseData;
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public T getResponseData() {
        // Returns null data as is; LINE's throws NoSuchElementException.
        return mResponseData;
    }
}
