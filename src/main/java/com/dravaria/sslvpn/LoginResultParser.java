/*
 * Reads the login reply of the older gateway in one SAX pass and reports success as a Boolean. It
 * does not throw for a refused login.
 */
package com.dravaria.sslvpn;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: 解析V3登录结果
 * </p>
 * &lt;data&gt;&lt;result&gt;0&lt;/result&gt;&lt;/data&gt;: true when result is 0.
 */
final class LoginResultParser extends XmlTextHandler {

    private final StringBuilder buffer = new StringBuilder();
    private boolean success;

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(namespaceURI, localName, qName, atts);
        buffer.setLength(0);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        super.endElement(namespaceURI, localName, qName);
        if ("result".equals(qName)) {
            // The last <result> element wins; without any, success stays false and the result is
            // FALSE.
            success = "0".equals(buffer.toString().trim());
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
        // Called after parsing; the handler holds its state, so a new instance is needed for each
        // document.
        return Boolean.valueOf(success);
    }
}
