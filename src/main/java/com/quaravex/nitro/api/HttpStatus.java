/*
 * Classifies integer HTTP status codes, either by hundred-band or by exact value.
 */
package com.quaravex.nitro.api;

public final class HttpStatus {

    public static boolean isSuccess(int httpRespStatus) {
        // Integer division keeps only the hundreds digit: 204 / 100 == 2 passes, while 199 and 300
        // fail.
        return httpRespStatus / 100 == 2;
    }

    public static boolean isRedirect(int httpRespStatus) {
        return httpRespStatus / 100 == 3;
    }

    public static boolean isClientOrServerError(int code) {
        // A code of -1 counts as failure alongside every 4xx and 5xx.
        return code / 100 == 4 || code / 100 == 5 || code == -1;
    }

    public static boolean isFailedOrEmpty(int code, Object o) {
        return isClientOrServerError(code) || o == null;
    }

    public static boolean isResourceNotFound(int httpRespStatus) {
        return httpRespStatus == 404;
    }

    public static boolean isNotFound(int httpRespStatus) {
        return httpRespStatus == 404;
    }

    public static boolean isUnauthorized(int httpRespStatus) {
        return httpRespStatus == 401;
    }

    public static boolean isPaymentRequired(int httpRespStatus) {
        return httpRespStatus == 402;
    }

    public static boolean isTimeout(int httpRespStatus) {
        // Both 408 and 504 count as timeouts.
        return httpRespStatus == 408 ||  httpRespStatus == 504;
    }

}
