package com.dravaria.sslvpn;

/**
 * <p>
 * Title: 解析V3网关的认证域列表，结果为 域名 -&gt; 域id
 * </p>
 * &lt;domain&gt;&lt;name/&gt;&lt;id/&gt;&lt;/domain&gt; per domain.
 */
final class DomainListParser extends ResourceInfoParser {
    DomainListParser() {
        super("domain", "name", "id");
    }
}
