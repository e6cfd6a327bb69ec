/*
 * Parses update information with SAX. startDocument resets the list, each "version" start creates
 * a new bean, and the end of each known field element copies the buffered text into that bean.
 * getVersions returns only the last bean started, not the list.
 */
package com.privevel.ptcd.Control;

import com.privevel.ptcd.Data.UpdataInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseUpgradeFile extends DefaultHandler {
	private List<UpdataInfoBean> versions;
	UpdataInfoBean versionInfo;
	/**
	 * Text builds up across characters() calls because one text node may arrive in pieces. It is
	 * cleared only when a known field ends, and trim() strips the whitespace collected between
	 * elements.
	 */
	StringBuffer sBuffer=new StringBuffer();
	
	public UpdataInfoBean getVersions(){
		return versionInfo;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sBuffer.append(ch, start, length);
		super.characters(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The bean is added to the list on close. Its fields are set earlier, as each child
		// element ends.
		if (localName.equals("version")) {
			versions.add(versionInfo);
		}
		
		if (localName.equals(UpdataInfoBean.VERSION_NAME)) {
			versionInfo.setVersionName(sBuffer.toString().trim());
			sBuffer.setLength(0);
		}
		
		if (localName.equals(UpdataInfoBean.VERSINON_CODE)) {
			versionInfo.setVersionCode(sBuffer.toString().trim());
			sBuffer.setLength(0);
		}
		
		if (localName.equals(UpdataInfoBean.VERSION_APKURL)) {
			versionInfo.setApkUrl(sBuffer.toString().trim());
			sBuffer.setLength(0);
		}
		
		if (localName.equals(UpdataInfoBean.VERSION_DESCRIPTION)) {
			versionInfo.setVersionDescription(sBuffer.toString().trim());
			sBuffer.setLength(0);
		}
		
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startDocument() throws SAXException {
		versions = new ArrayList<UpdataInfoBean>();
		super.startDocument();
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Field elements must sit inside a version element, otherwise versionInfo is still null
		// when their end tag arrives.
		if (localName.equals("version")) {
			versionInfo=new UpdataInfoBean();
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
}
