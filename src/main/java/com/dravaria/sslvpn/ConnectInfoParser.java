/*
 * Builds a ConnectInfo from one SAX pass over the gateway's connect reply. path holds the names of
 * the elements open now, root first. Its second entry names the section, and its length tells a
 * section leaf (3) from a child of a list item (4). Plain sections store each leaf's trimmed text
 * under its tag. List sections collect a name and an address per item and store name -> address
 * when the item closes. parseResult runs after parsing and rejects a reply whose url section has
 * no login entry.
 */
package com.dravaria.sslvpn;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: 解析V7网关client_getinfo.cgi返回的连接信息
 * </p>
 * <pre>
 * &lt;data&gt;
 *   &lt;url&gt;&lt;login/&gt;&lt;logout/&gt;&lt;online/&gt;&lt;vldimg/&gt;&lt;/url&gt;
 *   &lt;auth&gt;&lt;vldCode&gt;0|1&lt;/vldCode&gt;&lt;dkey&gt;0|1&lt;/dkey&gt;&lt;/auth&gt;
 *   &lt;tunnel&gt;&lt;server/&gt;&lt;port/&gt;&lt;/tunnel&gt;
 *   &lt;resources&gt;&lt;resource&gt;&lt;name/&gt;&lt;address/&gt;&lt;/resource&gt;...&lt;/resources&gt;
 *   &lt;webResources&gt;(same)&lt;/webResources&gt;
 *   &lt;client&gt;(name/value leaves)&lt;/client&gt;
 * &lt;/data&gt;
 * </pre>
 */
final class ConnectInfoParser extends XmlTextHandler {

    private final ConnectInfo info = new ConnectInfo();
    /**
     * endElement reads this before removing the closing element, so during its checks the closing
     * tag is still counted.
     */
    private final List<String> path = new ArrayList<String>();
    /**
     * Cleared at every start and end tag, so it holds only the text of the innermost element that
     * has not yet closed.
     */
    private final StringBuilder buffer = new StringBuilder();
    /**
     * Name and address of the list item being read; both are reset to null once the item is
     * stored.
     */
    private String itemName;
    private String itemAddress;

    /**
     * Maps a second-level tag to the ConnectInfo map it fills; any other tag, or null, gives null,
     * and endElement then ignores the element.
     */
    private Map sectionMap(String section) {
        if ("url".equals(section)) {
            return info.getUrlConfig();
        } else if ("auth".equals(section)) {
            return info.getAuthConfig();
        } else if ("tunnel".equals(section)) {
            return info.getTunnelConfig();
        } else if ("client".equals(section)) {
            return info.getClientConfig();
        } else if ("resources".equals(section)) {
            return info.getResources();
        } else if ("webResources".equals(section)) {
            return info.getWebResources();
        }
        return null;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        path.add(qName);
        buffer.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        // For </login> inside <data><url>, path is [data, url, login]: the section is "url" and
        // the size is 3, so the url map gets login -> text.
        String section = path.size() >= 2 ? path.get(1) : null;
        Map map = sectionMap(section);
        boolean list = "resources".equals(section) || "webResources".equals(section);
        if (map != null && !list && path.size() == 3) {
            map.put(qName, buffer.toString().trim());
        } else if (map != null && list && path.size() == 4) {
            if ("name".equals(qName)) {
                itemName = buffer.toString().trim();
            } else if ("address".equals(qName)) {
                itemAddress = buffer.toString().trim();
            }
        } else if (map != null && list && path.size() == 3 && itemName != null) {
            map.put(itemName, itemAddress == null ? "" : itemAddress);
            itemName = null;
            itemAddress = null;
        }
        // Removed only after the checks above, because their size tests count the element now
        // closing.
        path.remove(path.size() - 1);
        buffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }

    /**
     * A reply without a login path is not connect information.
     */
    @Override
    public Object parseResult() throws IESException {
        // The login path is looked up under "login" from the url section.
        if (info.getUrlConfig().get("login") == null) {
            throw new IESException(102);
        }
        return info;
    }
}
