/*
 * Pulls the text of the smsDynamicPwdd element, matched case-insensitively, out of a SAX parse. It
 * gathers character data per element and keeps the trimmed text when that end tag closes. The
 * overrides call super, so XmlTextHandler's copy of the document is also built. parseResult
 * returns the kept value, or throws IESException 4013 when it is empty.
 */
package com.dravaria.sslvpn;

import android.text.TextUtils;

import com.dravaria.IESException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Title: 解析xml中的动态密码
 * </p>
 * 
 */
final class SmsDynamicPwdParser extends XmlTextHandler {

    /** 解析结果 **/
    private String result;

    /** 存放一个元素的值，遇到结束标签后，把值保存到需要保存的类元素中 */
    private StringBuilder buffer;

    SmsDynamicPwdParser() {
        result = "";
        buffer = new StringBuilder();
    }

    @Override
    public Object parseResult() throws IESException {
        // Whitespace-only content trims to "" and also fails with 4013. If the element appears
        // more than once, the last one wins.
        if (!TextUtils.isEmpty(result)) {
            return result;
        } else {
            throw new IESException(4013, "");
        }
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {

        super.startElement(namespaceURI, localName, qName, attributes);

        // Clearing at each start tag drops text that comes before a child element. For example,
        // <a>x<smsDynamicPwdd> 42 </smsDynamicPwdd></a> yields "42".
        buffer.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {

        super.endElement(uri, localName, name);
        if ("smsDynamicPwdd".equalsIgnoreCase(name)) {
            result = buffer.toString().trim();
        }
        // Clearing at every end tag keeps a closed child's text out of the parent's buffer.
        buffer.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        buffer.append(ch, start, length);
    }

}
