/*
 * Holds the app's shared state as static fields that every screen reads and writes directly, with
 * no locking. It also persists the saved devices as XML. saveRecord rewrites the whole file from
 * myHistoryRecList on every call, one record element per entry, so the file's order is always the
 * list's order and the first element is the current device.
 */
package com.QuanoLia;

import android.content.Context;
import android.util.Xml;

import com.QuanoLia.History.Record;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/** The state that the screens share: the current device, the channel and the saved devices. */
public class StreamData
{
	public static String ADDRESS = "";
	public static String PORT = "80";
	public static String USERID = "";
	public static String PASSWORD = "";
	public static String SHOWNAME = "";
	public static String MaxChannel = "32";
	public static int CurrentChannel = 0;
	public static String versionName = "";
	public static Context mContext = null;
	public static int StreamParserType = 0;
	public static int MediaStreamType = 0;
	/** The saved devices; the first one is the current device. */
	public static ArrayList<Record> myHistoryRecList = new ArrayList<Record>();
	public static String ConfigXmlname = "config.xml";
	public static String RecordXmlname = "record.xml";

	/** Writes myHistoryRecList to RecordXmlname in the format that ReadXML reads. */
	public static void saveRecord()
	{
		// FileOutputStream is given the name alone. A relative name such as the default record.xml
		// therefore resolves against the process's working directory, and the tests switch the
		// field to an absolute path when they need a known location.
		try (OutputStream out = new FileOutputStream(RecordXmlname))
		{
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "records");
			for (Record r : myHistoryRecList)
			{
				xml.startTag(null, "record");
				xml.attribute(null, "name", r.getSn());
				xml.attribute(null, "address", r.Address);
				xml.attribute(null, "port", r.Port);
				xml.attribute(null, "user", r.getUn());
				xml.attribute(null, "password", r.getPw());
				xml.attribute(null, "maxchannel", r.MaxChannel);
				// These attribute names must match the ones ReadXML looks up, or the field reads
				// back as null.
				xml.attribute(null, "channel", r.CurrentC);
				xml.endTag(null, "record");
			}
			xml.endTag(null, "records");
			xml.endDocument();
		} catch (IOException e)
		{
			// A write failure is only printed. The caller gets no signal, and the list in memory
			// stays as it is.
			e.printStackTrace();
		}
	}
}
