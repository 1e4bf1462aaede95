/*
 * Reads the login reply of the newer gateway in one SAX pass. The last <result> and <message>
 * texts are kept, trimmed, whatever their parents are. parseResult decides after the whole
 * document is read: it returns TRUE or throws with the gateway's message.
 */
package com.dravaria.sslvpn;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: 解析V7登录结果
 * </p>
 * &lt;data&gt;&lt;result&gt;0&lt;/result&gt;&lt;message/&gt;&lt;/data&gt;: result 0 is success; any
 * other value, or none, is a refused login (IESException 4006 with the gateway's message).
 */
final class LoginResponseParser extends XmlTextHandler {

    private final StringBuilder buffer = new StringBuilder();
    private String result;
    /**
     * Starts as "", so a reply without <message> still throws with an empty message rather than
     * null.
     */
    private String message = "";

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
            result = buffer.toString().trim();
        } else if ("message".equals(qName)) {
            message = buffer.toString().trim();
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
        // A missing <result> leaves result null and counts as refused; surrounding spaces are
        // trimmed away, but "00" is not "0" and is refused.
        if (!"0".equals(result)) {
            throw new IESException(4006, message);
        }
        return Boolean.TRUE;
    }
}
