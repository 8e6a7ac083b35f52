/*
 * Keeps StreamData.myHistoryRecList and the on-screen list in step. Every change edits the shared
 * list first, writes it with StreamData.saveRecord, and then rebuilds the adapter from the list,
 * so a row's position is always that record's index in the list. Choosing a row copies the record
 * into StreamData's current-device fields and hands RESULT_OK back to the screen that started this
 * one.
 */
package com.QuanoLia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.QuanoLia.History.Record;

/**
 * The saved devices: the form adds one, a tap makes one the current device and returns to the
 * live view, a long press deletes one. Every change is saved to the record file.
 */
public class Devicelist extends Activity
{
	/** The channel count of a new device until it reports its own: LivePreview's default. */
	private static final String DEFAULT_CHANNELS = "32";
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelist);
		((EditText) findViewById(R.id.devaddress)).setText(LivePreview.DEF_ADDRESS);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.devlist);
		list.setAdapter(adapter);
		refresh();
		findViewById(R.id.devadd).setOnClickListener(v -> add());
		list.setOnItemClickListener((parent, view, position, id) -> choose(position));
		// Deletes by position, which is a valid list index only because refresh rebuilds the
		// adapter in list order after every change.
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			StreamData.myHistoryRecList.remove(position);
			StreamData.saveRecord();
			refresh();
			return true;
		});
	}

	private String text(int id)
	{
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void refresh()
	{
		adapter.clear();
		// Each row reads as name, two spaces, then address:port. A record read without a name
		// attribute shows the text null, because string concatenation turns null into that text.
		for (Record r : StreamData.myHistoryRecList)
			adapter.add(r.getSn() + "  " + r.Address + ":" + r.Port);
	}

	/** Adds the form's device, or replaces the saved one with the same address and port. */
	private void add()
	{
		String address = text(R.id.devaddress).trim(), port = text(R.id.devport).trim();
		// The port must be one to five digits: "8000" passes, while "80a" or "" shows the toast.
		// The address only has to be non-empty after trimming.
		if (address.isEmpty() || !port.matches("\\d{1,5}"))
		{
			Toast.makeText(this, R.string.badaddress, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new record starts at channel "0". Name, user and password are taken as typed, without
		// trimming.
		Record record = new Record(text(R.id.devname), address, port, text(R.id.devuser), text(R.id.devpassword), DEFAULT_CHANNELS, "0");
		int i = 0;
		while (i < StreamData.myHistoryRecList.size() && !(StreamData.myHistoryRecList.get(i).Address.equals(address)
				&& StreamData.myHistoryRecList.get(i).Port.equals(port)))
			i++;
		if (i < StreamData.myHistoryRecList.size())
			StreamData.myHistoryRecList.set(i, record);
		else
			StreamData.myHistoryRecList.add(record);
		StreamData.saveRecord();
		refresh();
	}

	/** Makes the device current, moves it to the top of the list and returns to the live view. */
	private void choose(int position)
	{
		// Removing and then inserting at 0 keeps the rule that the first record is the current
		// device. For example, choosing position 1 of [Old, Shop] gives [Shop, Old].
		Record record = StreamData.myHistoryRecList.remove(position);
		StreamData.myHistoryRecList.add(0, record);
		StreamData.ADDRESS = record.getAd();
		StreamData.PORT = record.getPt();
		StreamData.USERID = record.getUn();
		StreamData.PASSWORD = record.getPw();
		StreamData.SHOWNAME = record.getSn();
		StreamData.MaxChannel = record.getMC();
		// CurrentC must hold a decimal number here; null or non-numeric text makes parseInt throw
		// NumberFormatException.
		StreamData.CurrentChannel = Integer.parseInt(record.CurrentC);
		StreamData.saveRecord();
		setResult(RESULT_OK);
		finish();
	}
}
