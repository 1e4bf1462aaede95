package com.dravaria.sslvpn;

/**
 * <p>
 * Title: 解析web资源列表（与资源列表格式相同）
 * </p>
 */
final class WebInfoParser extends ResourceInfoParser {
}
