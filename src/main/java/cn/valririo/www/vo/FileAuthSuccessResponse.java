/*
 * Read-only wrapper around a single nested Result that carries an upload URL, a date string and an
 * authorization value. getResult returns null when no result was filled, so check it before
 * reaching into it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Upload authorisation for a file, read from the server's JSON.
 */
public class FileAuthSuccessResponse implements Serializable {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private String uploadUrl;
        /**
         * gmtDate is kept as a string, exactly as it was assigned, with no parsing.
         */
        private String gmtDate;
        private String authorization;

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getGmtDate() {
            return gmtDate;
        }

        public String getAuthorization() {
            return authorization;
        }
    }
}
