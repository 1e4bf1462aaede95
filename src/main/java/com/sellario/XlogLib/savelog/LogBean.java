/*
 * Immutable pair of an already formatted log line and its level; LogQueue writes only the message,
 * so the level is carried without being written.
 */
package com.sellario.XlogLib.savelog;

/**
 * 一条待写入文件的日志（已格式化的整行与级别）
 */
public class LogBean {
    private final String message;
    private final String level;

    public LogBean(String message, String level) {
        this.message = message;
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public String getLevel() {
        return level;
    }
}
