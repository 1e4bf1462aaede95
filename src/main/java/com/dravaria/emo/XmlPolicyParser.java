/*
 * SAX handler for the policy XML. startDocument resets the shared node map and the three check
 * settings. startElement and characters collect text, and endElement stores the text of each leaf.
 * The settings are cleared at the start, so a policy that leaves a setting out turns that check
 * off.
 */
package com.dravaria.emo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析EMO服务器下发的策略XML: 每个叶子节点的文本记入PolicyClient, 
 * AntiCrackCheck / AntiRootCheck / CertKey 同时写入PolicyConfig
 */
final class XmlPolicyParser extends DefaultHandler {

	private final StringBuilder text = new StringBuilder();
	private boolean leaf = false;

	@Override
	public void startDocument() {
		PolicyClient.clearNodes();
		PolicyConfig.setAntiCrackCheck(0);
		PolicyConfig.setAntiRootCheck(0);
		PolicyConfig.setCertKey("");
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		// leaf is set at every start tag and cleared at the first end tag, so only elements
		// without child elements are recorded. For example, <Policy><CertKey>ab</CertKey></Policy>
		// records only CertKey=ab.
		leaf = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (!leaf) {
			return;
		}
		leaf = false;
		String value = text.toString().trim();
		PolicyClient.putNode(qName, value);
		if ("AntiCrackCheck".equals(qName)) {
			PolicyConfig.setAntiCrackCheck(toInt(value));
		} else if ("AntiRootCheck".equals(qName)) {
			PolicyConfig.setAntiRootCheck(toInt(value));
		} else if ("CertKey".equals(qName)) {
			PolicyConfig.setCertKey(value);
		}
	}

	private static int toInt(String value) {
		try {
			// An empty or non-numeric value counts as 0, which turns the check off.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
