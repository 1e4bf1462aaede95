package com.dravaria.sslvpn;

/**
 * <p>
 * Title: 解析V7网关的域列表，结果为 域名 -&gt; 该域连接信息的地址
 * </p>
 * &lt;domain&gt;&lt;name/&gt;&lt;url/&gt;&lt;/domain&gt; per domain.
 */
final class DomainMapParser extends ResourceInfoParser {
    DomainMapParser() {
        super("domain", "name", "url");
    }
}
