/*
 * Stand-in for a DVR device, which can't be had here: a plain server on a loopback port with one
 * user, password and channel count, speaking a line protocol of its own:
 *   client LOGIN <channel> <user> <password>    server ANSWER <code> <channel count>
 *     (code 1 yes, -2 unknown user, -1 wrong password, -13 channel at or past the count)
 *   server FRAME <width> <height> <RRGGBB of each pixel>, five times a second after a yes
 *   client PTZ <command> <speed>: the camera moves by that command until PTZ 0
 * Each channel's frames have their own background colour; a white mark moves with pan and tilt
 * and grows with zoom. Run alone: java dvr.DvrServer <port> <user> <password> <channels>
 */
package dvr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DvrServer implements Runnable
{
	public static final int WIDTH = 32, HEIGHT = 24;
	private final ServerSocket server;
	private final String user, password;
	private final int channels;
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	/** The camera's position: PTZ commands change it, a step a frame, until a stop. */
	public volatile int pan, tilt, zoom, focus, iris;
	private volatile int motion;

	/** Listens on 127.0.0.1 at port (0 picks a free one). */
	public DvrServer(int port, String user, String password, int channels) throws IOException
	{
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.user = user;
		this.password = password;
		this.channels = channels;
	}

	public static void main(String[] args) throws IOException
	{
		DvrServer dvr = new DvrServer(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
		System.out.println("DVR stand-in on 127.0.0.1:" + dvr.getPort());
		dvr.run();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/** Serves on a thread of its own until close. */
	public DvrServer start()
	{
		new Thread(this, "dvr").start();
		return this;
	}

	public void close() throws IOException
	{
		server.close();
		for (Socket client : clients)
			client.close();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket client = server.accept();
				clients.add(client);
				new Thread(() -> serve(client), "dvr-client").start();
			}
		} catch (IOException closed)
		{
		}
	}

	/** The background colour of a channel's frames: no two of the first 160 channels share one. */
	public static int colour(int channel)
	{
		return (64 + channel * 41 % 160) << 16 | (64 + channel * 73 % 160) << 8 | (64 + channel * 29 % 160);
	}

	private void serve(Socket client)
	{
		try (client)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
			String[] login = in.readLine().split(" ", 4);
			int channel = Integer.parseInt(login[1]);
			int code = !login[2].equals(user) ? -2 : !login[3].equals(password) ? -1 : channel >= channels ? -13 : 1;
			out.write("ANSWER " + code + " " + channels + "\n");
			out.flush();
			if (code != 1)
				return;
			Thread commands = new Thread(() -> {
				try
				{
					for (String line; (line = in.readLine()) != null; )
						if (line.startsWith("PTZ "))
							motion = Integer.parseInt(line.split(" ")[1]);
				} catch (IOException | RuntimeException e)
				{
				}
			});
			commands.start();
			while (commands.isAlive())
			{
				move();
				out.write(frame(channel));
				out.flush();
				Thread.sleep(200);
			}
		} catch (Exception e)
		{
		} finally
		{
			clients.remove(client);
		}
	}

	private synchronized void move()
	{
		switch (motion)
		{
			case 9: tilt--; break;
			case 10: tilt++; break;
			case 11: pan--; break;
			case 12: pan++; break;
			case 6: zoom++; break;
			case 5: zoom--; break;
			case 7: focus++; break;
			case 8: focus--; break;
			case 13: iris++; break;
			case 14: iris--; break;
		}
	}

	private String frame(int channel)
	{
		StringBuilder line = new StringBuilder("FRAME " + WIDTH + " " + HEIGHT + " ");
		int size = 2 + Math.max(0, zoom), left = WIDTH / 2 + pan - size / 2, top = HEIGHT / 2 + tilt - size / 2;
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH; x++)
			{
				boolean mark = x >= left && x < left + size && y >= top && y < top + size;
				line.append(String.format("%06X", mark ? 0xFFFFFF : colour(channel)));
			}
		return line.append('\n').toString();
	}
}
