/*
 * Checks LivePreview's start-up on a fresh install. The first saved record must become the title
 * and the current device. The refused licence must leave the player stopped and the process
 * killed. The record file must round-trip unchanged through saveRecord and ReadXML.
 */
package com.QuanoLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.widget.TextView;

import com.QuanoLia.History.ReadXML;
import com.QuanoLia.History.Record;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileInputStream;
import java.util.List;

public class LivePreviewTest extends Harness
{
	@Test
	public void firstSavedDeviceBecomesTitleAndCurrentDeviceAndVersionShows()
	{
		saved(new Record("Shop", "127.0.0.1", "1", "u", "p", "16", "0"), new Record("Home", "dvr2.example", "2", "v", "q", "4", "0"));
		// Builds with create only, so the assertions see the state that onCreate leaves.
		controller = Robolectric.buildActivity(LivePreview.class).create();
		live = controller.get();
		assertEquals("Shop", ((TextView) view(R.id.maintitlebar)).getText().toString());
		assertEquals("v1.0", ((TextView) view(R.id.statusbar)).getText().toString());
		assertEquals("127.0.0.1", StreamData.ADDRESS);
		assertEquals("16", StreamData.MaxChannel);
	}

	@Test
	public void refusedLicenceStopsPlaybackAndEndsTheProcess()
	{
		launch();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(2, LivePreview.mPlayerCore.GetPlayerState());
	}

	@Test
	public void recordFileReadsBackWhatWasSavedAndStartsEmpty() throws Exception
	{
		launch();
		// After a fresh-install launch the test expects an empty record file at RECORD, which
		// ReadXML reads as no records.
		assertEquals(0, RECORD.length());
		assertEquals(0, ReadXML.ReadoutXML(new FileInputStream(RECORD)).size());
		// The ampersand, angle brackets and quotes check that the serializer escapes them and the
		// parser restores them unchanged.
		StreamData.myHistoryRecList.add(new Record("Shop & <Door>", "127.0.0.1", "8000", "admin", "p \"1\"", "12", "3"));
		StreamData.myHistoryRecList.add(new Record("Home", "dvr2.example", "80", "", "", "4", "0"));
		StreamData.saveRecord();
		List<Record> read = ReadXML.ReadoutXML(new FileInputStream(RECORD));
		assertEquals(2, read.size());
		Record shop = read.get(0);
		// Joining all seven fields with | compares them in one assert, in constructor order.
		assertEquals("Shop & <Door>|127.0.0.1|8000|admin|p \"1\"|12|3", String.join("|", shop.getSn(), shop.getAd(), shop.getPt(),
				shop.getUn(), shop.getPw(), shop.getMC(), shop.CurrentC));
		assertEquals("Home", read.get(1).getSn());
	}
}
