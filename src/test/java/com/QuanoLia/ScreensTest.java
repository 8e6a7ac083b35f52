/*
 * Covers the screens around the live view: the device list reached from settings, About, group
 * paging over the channel buttons, and the PTZ panel, landscape layout and back-key exit.
 * Activities are chained as Android would chain them. The started intent is taken from the shadow
 * activity, the second activity is built from it, and its result is fed back with receiveResult.
 * Reading the record file through file() checks that each list change was saved.
 */
package com.QuanoLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.QuanoLia.History.ReadXML;
import com.QuanoLia.History.Record;

import dvr.DvrServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.List;

public class ScreensTest extends Harness
{
	static List<Record> file() throws Exception
	{
		return ReadXML.ReadoutXML(new FileInputStream(RECORD));
	}

	/**
	 * Fills only name, address and port; user and password keep whatever the form already held.
	 */
	static void add(Devicelist list, String name, String address, String port)
	{
		((EditText) list.findViewById(R.id.devname)).setText(name);
		((EditText) list.findViewById(R.id.devaddress)).setText(address);
		((EditText) list.findViewById(R.id.devport)).setText(port);
		list.findViewById(R.id.devadd).performClick();
	}

	/**
	 * Gives the first and last channel buttons' labels, for example 1-8 for the first group of
	 * eight.
	 */
	String channels()
	{
		return ((Button) view(R.id.ch11)).getText() + "-" + ((Button) view(R.id.ch18)).getText();
	}

	@Test
	public void deviceListAddsRefusesDeletesAndChoosesTheDeviceThatThenPlaysItsSavedChannel() throws Exception
	{
		device(12);
		// Old points at port 1, where nothing answers, and Shop points at the running server with
		// channel 2 saved. Choosing Shop later must play channel 2.
		saved(new Record("Old", "127.0.0.1", "1", "admin", "pw", "4", "0"), new Record("Shop", "127.0.0.1", StreamData.PORT, "admin", "pw", "12", "2"));
		play();
		view(R.id.settings).performClick();
		Intent started = shadowOf(live).getNextStartedActivityForResult().intent;
		Devicelist list = Robolectric.buildActivity(Devicelist.class, started).setup().get();
		assertEquals(LivePreview.DEF_ADDRESS, ((EditText) list.findViewById(R.id.devaddress)).getText().toString());
		// An empty address is refused with a toast, and the file keeps its two records.
		add(list, "Gate", "", "8000");
		assertEquals(list.getString(R.string.badaddress), ShadowToast.getTextOfLatestToast());
		assertEquals(2, file().size());
		// A new address and port pair is appended and becomes index 2.
		add(list, "Gate", "gate.example", "8000");
		assertEquals("Gate", file().get(2).getSn());
		ListView devices = list.findViewById(R.id.devlist);
		// Calls the long-press listener directly with position 2, which deletes Gate.
		devices.getOnItemLongClickListener().onItemLongClick(devices, null, 2, 2);
		assertEquals(2, file().size());
		// Choosing position 1 moves Shop to the front, which the file then shows, and finishes the
		// list.
		devices.performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		assertEquals("Shop", file().get(0).getSn());
		// Delivers RESULT_OK back to LivePreview, which is expected to retitle and play the chosen
		// device at its saved channel.
		shadowOf(live).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals("Shop", ((TextView) view(R.id.maintitlebar)).getText().toString());
		until(() -> frame() == DvrServer.colour(2));
		view(R.id.group).performClick();
		// Shop's 12 channels give a second group, so the group button reaches 9-16.
		assertEquals("9-16", channels());
	}

	@Test
	public void aboutShowsTheVersion()
	{
		launch();
		view(R.id.about).performClick();
		About about = Robolectric.buildActivity(About.class, shadowOf(live).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutversion)).getText().toString());
	}

	@Test
	public void twelveChannelsMakeTwoGroupsThatTheGroupButtonsWalkBothWays() throws Exception
	{
		device(12);
		saved(new Record("Shop", "127.0.0.1", StreamData.PORT, "admin", "pw", "12", "0"));
		launch();
		// ch20, group and group1 each step between the two groups; with only two groups, a step
		// either way lands on the other group.
		view(R.id.ch20).performClick();
		assertEquals("9-16", channels());
		view(R.id.ch20).performClick();
		assertEquals("1-8", channels());
		view(R.id.group).performClick();
		assertEquals("9-16", channels());
		view(R.id.group).performClick();
		assertEquals("1-8", channels());
		view(R.id.group1).performClick();
		assertEquals("9-16", channels());
		view(R.id.group1).performClick();
		assertEquals("1-8", channels());
	}

	@Test
	public void ptzPanelTogglesLandscapeHidesTheBarsAndBackAsksBeforeExiting() throws Exception
	{
		device(4);
		play();
		until(this::playing);
		View panel = view(R.id.framePtz);
		// ch19 toggles the PTZ panel's visibility.
		view(R.id.ch19).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		view(R.id.ch19).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		int[] bars = { R.id.titilelinear, R.id.StatusLinear, R.id.playerlinear, R.id.controllinear };
		Configuration turned = new Configuration(live.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// assertSame checks that the activity handles the orientation change itself instead of
		// being recreated.
		controller.configurationChange(turned);
		assertSame(live, controller.get());
		for (int bar : bars)
			assertEquals(View.GONE, view(bar).getVisibility());
		assertEquals(View.VISIBLE, live.mImageView.getVisibility());
		turned.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(turned);
		for (int bar : bars)
			assertEquals(View.VISIBLE, view(bar).getVisibility());

		// Clears the kill recorded by the licence refusal at launch, so the next asserts see only
		// the back key's effect.
		ShadowProcess.reset();
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative button is expected to cancel the exit.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(live.isFinishing());
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button is expected to stop the player, state 2, and kill the process.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, LivePreview.mPlayerCore.GetPlayerState());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
