/*
 * Stand-in for the DVR maker's player SDK, which can't be had here: a small working replacement
 * with only the members LivePreview calls. It speaks the line protocol of the DVR stand-in
 * (dvr.DvrServer) over TCP and shows the frames it receives in an ImageView.
 * States: 0 idle, 4 connecting, 5 connected, 1 playing, 2 stopped, 3 connect failed,
 * -1 wrong password, -2 unknown user, -13 channel beyond the device's count,
 * -9 connection lost, -10 no answer in time, -12 an answer that isn't the device's protocol.
 */
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class PlayerCore
{
	private static final int TIMEOUT_MS = 5000;
	private final Context context;
	private final int parserType;
	private String address, user, password, companyIdentity;
	private int port, mediaType;
	private volatile int state, maxChannel, session;
	private volatile boolean inPlayerView = true, snap;
	private Socket socket;
	private Writer out;

	public PlayerCore(Context context, int parserType)
	{
		this.context = context;
		this.parserType = parserType;
	}

	public synchronized void InitParam(String address, int port, String user, String password, int mediaType)
	{
		this.address = address;
		this.port = port;
		this.user = user;
		this.password = password;
		this.mediaType = mediaType;
	}

	public void SetCompanyIdentity(String identity)
	{
		companyIdentity = identity;
	}

	/** While false, frames are received but not shown. */
	public void SetIsinPlayerView(boolean inPlayerView)
	{
		this.inPlayerView = inPlayerView;
	}

	public int GetPlayerState()
	{
		return state;
	}

	/** The channel count the device gave at login; 0 before. */
	public int GetMaxChannel()
	{
		return maxChannel;
	}

	/** The next frame is saved as a new JPEG file under the external storage directory. */
	public void SetSnapPicture(boolean snap)
	{
		this.snap = snap;
	}

	/** Connects and logs in on a background thread, then shows the channel's frames in view. */
	public synchronized void Play(int channel, ImageView view)
	{
		close();
		int id = ++session;
		state = 4;
		InetSocketAddress device = new InetSocketAddress(address, port);
		String login = "LOGIN " + channel + " " + user + " " + password + "\n";
		new Thread(() -> receive(id, device, login, view), "player").start();
	}

	public synchronized void Stop()
	{
		session++;
		close();
		state = 2;
	}

	public synchronized void SetPtzEx(int command, int speed)
	{
		send("PTZ " + command + " " + speed + "\n");
	}

	private synchronized void send(String line)
	{
		try
		{
			if (out != null)
			{
				out.write(line);
				out.flush();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private synchronized void close()
	{
		try
		{
			if (socket != null)
				socket.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		socket = null;
		out = null;
	}

	/** Sets the state if session id still plays; false once another Play or Stop came. */
	private synchronized boolean set(int id, int newState)
	{
		if (id == session)
			state = newState;
		return id == session;
	}

	private void receive(int id, InetSocketAddress device, String login, ImageView view)
	{
		Socket connection = new Socket();
		try
		{
			connection.connect(device, TIMEOUT_MS);
			connection.setSoTimeout(TIMEOUT_MS);
		} catch (IOException e)
		{
			set(id, 3);
			return;
		}
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			synchronized (this)
			{
				if (!set(id, 5))
				{
					connection.close();
					return;
				}
				socket = connection;
				out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
				send(login);
			}
			String line = in.readLine();
			if (line == null)
			{
				set(id, -9);
				return;
			}
			String[] answer = line.split(" ");
			if (answer.length != 3 || !answer[0].equals("ANSWER"))
			{
				set(id, -12);
				return;
			}
			maxChannel = Integer.parseInt(answer[2]);
			int code = Integer.parseInt(answer[1]);
			if (!set(id, code) || code != 1)
				return;
			while ((line = in.readLine()) != null)
			{
				String[] frame = line.split(" ");
				if (frame.length != 4 || !frame[0].equals("FRAME"))
				{
					set(id, -12);
					return;
				}
				show(id, frame, view);
			}
			set(id, -9);
		} catch (SocketTimeoutException e)
		{
			set(id, -10);
		} catch (IOException e)
		{
			set(id, -9);
		} catch (RuntimeException e)
		{
			set(id, -12);
		}
	}

	private void show(int id, String[] frame, ImageView view)
	{
		int width = Integer.parseInt(frame[1]), height = Integer.parseInt(frame[2]);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = 0xFF000000 | Integer.parseInt(frame[3].substring(i * 6, i * 6 + 6), 16);
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		if (snap)
		{
			snap = false;
			try (OutputStream jpeg = new FileOutputStream(File.createTempFile("snap", ".jpg", Environment.getExternalStorageDirectory())))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if (inPlayerView)
			view.post(() -> {
				if (id == session)
					view.setImageBitmap(bitmap);
			});
	}
}
