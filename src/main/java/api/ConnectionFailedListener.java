package api;

public interface ConnectionFailedListener {
    /** Play Services is not installed. */
    int SERVICE_MISSING = 1;
    /** Play Services is older than the client's minimum version. */
    int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    /** The service refused the binding. */
    int BIND_REFUSED = 3;

    /**
     * ServiceClient calls this on the thread that called connect, not on the callback looper.
     */
    void onConnectionFailed(int errorCode);
}
