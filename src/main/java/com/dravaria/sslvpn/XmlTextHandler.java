/*
 * Serves as the base SAX handler. It rebuilds a simplified copy of the parsed document in
 * strBuilder, which getText returns: each tag becomes <name> or </name> with attributes dropped,
 * and character data is kept as delivered. Subclasses must call super in their overrides to keep
 * the copy, and must supply parseResult. The builder is never cleared, so parsing twice with one
 * instance appends to the same text.
 */
package com.dravaria.sslvpn;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * Title: 适合vpn使用的xml解析帮助类
 * </p>
 * 
 */
abstract class XmlTextHandler extends DefaultHandler {

    /** 解析结果 **/
    private StringBuilder strBuilder = new StringBuilder();

    public final String getText() {
        return this.strBuilder.toString();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        // Attributes are left out, so <a x="1"> is recorded as <a>.
        strBuilder.append('<').append(qName).append('>');
        super.startElement(namespaceURI, localName, qName, atts);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        strBuilder.append("</").append(qName).append('>');
        super.endElement(namespaceURI, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text is not escaped again, so &amp; in the input appears as & here.
        strBuilder.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * 获取处理结果
     * 
     * @throws IESException
     */
    public abstract Object parseResult() throws IESException;
}
