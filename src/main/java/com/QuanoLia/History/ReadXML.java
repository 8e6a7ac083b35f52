/*
 * Pulls through the XML event by event and turns the attributes of each start tag named record
 * into a Record. Every other tag is ignored, so neither the enclosing records element nor any
 * nesting matters. Parser errors are rethrown as IOException.
 */
package com.QuanoLia.History;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Reads the record file that StreamData.saveRecord writes. */
public class ReadXML
{
	/** The saved devices in file order; an empty file gives an empty list. */
	public static ArrayList<Record> ReadoutXML(InputStream input) throws IOException
	{
		ArrayList<Record> list = new ArrayList<Record>();
		XmlPullParser xml = Xml.newPullParser();
		try
		{
			// A null encoding lets the pull parser detect the encoding from the input itself.
			xml.setInput(input, null);
			for (int type = xml.next(); type != XmlPullParser.END_DOCUMENT; type = xml.next())
			{
				if (type == XmlPullParser.START_TAG && xml.getName().equals("record"))
				{
					// A missing attribute gives null for that field, so later code may see null
					// names, ports or channel values.
					list.add(new Record(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "address"),
							xml.getAttributeValue(null, "port"), xml.getAttributeValue(null, "user"),
							xml.getAttributeValue(null, "password"), xml.getAttributeValue(null, "maxchannel"),
							xml.getAttributeValue(null, "channel")));
				}
			}
		} catch (XmlPullParserException e)
		{
			throw new IOException(e);
		}
		return list;
	}
}
