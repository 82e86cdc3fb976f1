package com.dreamit.engine.network;

public class NetworkException extends Exception {
    /**
     * The error code when the server gave no HTTP status.
     */
    public static final int NO_STATUS = -1;

    private final int mErrorCode;

    public NetworkException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * The HTTP status, or NO_STATUS.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
