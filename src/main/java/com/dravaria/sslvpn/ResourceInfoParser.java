/*
 * Collects key -> value pairs from a repeated item element in one SAX pass. The three tag names
 * are fixed at construction; the no-argument form reads resource/name/address, and subclasses pass
 * others, such as domain/name/id. Key and value tags are matched by name wherever they appear. A
 * pair is stored when its item element closes.
 */
package com.dravaria.sslvpn;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Title: 解析资源列表，结果为 名称 -&gt; 地址 的Map
 * </p>
 * Each &lt;resource&gt; element holds a &lt;name&gt; and an &lt;address&gt;. Subclasses read other
 * lists of the same shape under other tag names.
 */
class ResourceInfoParser extends XmlTextHandler {

    private final String itemTag;
    private final String keyTag;
    private final String valueTag;
    /**
     * LinkedHashMap keeps document order; a repeated key overwrites the value but keeps its first
     * position.
     */
    private final Map result = new LinkedHashMap();
    private final StringBuilder buffer = new StringBuilder();
    private String key;
    private String value;

    ResourceInfoParser() {
        this("resource", "name", "address");
    }

    ResourceInfoParser(String itemTag, String keyTag, String valueTag) {
        this.itemTag = itemTag;
        this.keyTag = keyTag;
        this.valueTag = valueTag;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        buffer.setLength(0);
        // Resetting at each item start stops an item without a name from reusing the previous
        // item's key.
        if (itemTag.equals(qName)) {
            key = null;
            value = null;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        if (keyTag.equals(qName)) {
            key = buffer.toString().trim();
        } else if (valueTag.equals(qName)) {
            value = buffer.toString().trim();
        } else if (itemTag.equals(qName) && key != null) {
            result.put(key, value == null ? "" : value);
        }
        buffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }

    @Override
    public Object parseResult() throws IESException {
        return result;
    }
}
