package com.garsadex.ssl.service.auth;

/**
 * The EMM authorization state: the user it is for, what the last request sent (random, rank)
 * so that the answer can be checked against it, and the last result.
 */
public class AuthorManager {

    /** The answer's random or rank is not the request's. */
    public static final int ERROR_PARAM_CHECK = -5;

    private static AuthorManager instance;

    public String userName;
    public ParamCheck paramCheck = new ParamCheck(-1, -1);
    private AuthorResult authorResult;

    public static synchronized AuthorManager getInstance() {
        if (instance == null) {
            instance = new AuthorManager();
        }
        return instance;
    }

    /**
     * The rank the gateway granted last, 0 before any.
     */
    public synchronized int getAuthRank() {
        return authorResult == null || authorResult.rank < 0 ? 0 : authorResult.rank;
    }

    public synchronized void setAuthorResult(AuthorResult result) {
        authorResult = result;
    }

    /**
     * ret when the answer's random and rank are those of the request, else ERROR_PARAM_CHECK.
     */
    public synchronized int verify(ParamCheck check, int ret) {
        if (check.random != paramCheck.random || check.rank != paramCheck.rank) {
            return ERROR_PARAM_CHECK;
        }
        return ret;
    }

    public String getErrorMessage(int code) {
        switch (code) {
            case -1:
                return "设备未获授权";
            case -2:
                return "设备授权已过期";
            case -3:
                return "授权信息无法解析";
            case -4:
                return "网络异常，授权检查失败";
            case ERROR_PARAM_CHECK:
                return "授权应答校验失败";
            default:
                return "授权失败(" + code + ")";
        }
    }

    public static class AuthorResult {
        public final int code;
        public final int interval;
        public final int rank;

        public AuthorResult(int code, int interval, int rank) {
            this.code = code;
            this.interval = interval;
            this.rank = rank;
        }
    }

    public static class ParamCheck {
        private int random;
        private int rank;

        public ParamCheck(int random, int rank) {
            this.random = random;
            this.rank = rank;
        }

        public synchronized void update(int random, int rank) {
            this.random = random;
            this.rank = rank;
        }
    }
}
