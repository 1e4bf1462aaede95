/*
 * Turns an XML string into nested maps with the Android pull parser. parse skips to the first
 * start tag and stores readElement's result under the root's name. readElement recurses once per
 * child element and consumes events up to its own end tag. Attributes are not read.
 */
package com.garsadex.ssl.service.utils.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an XML document into maps: an element with child elements becomes a Map of its children
 * by name, a leaf element becomes its text; the result is a Map holding the root element.
 */
public class XmlReader {

    public static Object parse(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int event = parser.getEventType();
        // Skips prolog events such as the declaration and comments; input with no element at all
        // gives null.
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                return null;
            }
            event = parser.next();
        }
        Map<String, Object> root = new HashMap<String, Object>();
        String name = parser.getName();
        root.put(name, readElement(parser));
        return root;
    }

    /**
     * Called with the parser on a start tag; it returns at the matching end tag, so the caller
     * carries on after this element.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, Object> children = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (children == null) {
                    children = new HashMap<String, Object>();
                }
                String name = parser.getName();
                // Siblings share one map keyed by name, so a repeated name keeps only the last:
                // <a><b>1</b><b>2</b></a> gives {a={b="2"}}.
                children.put(name, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // An element with child elements returns only its map, dropping any text around
                // them; an empty element returns "".
                return children != null ? children : text.toString().trim();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            }
        }
    }
}
