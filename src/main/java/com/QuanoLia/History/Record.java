/*
 * Holds one device's fields as strings, exactly as stored in the record file. Address, port and
 * both channel fields are public and mutable, so callers update them in place; name, user and
 * password are fixed at construction.
 */
package com.QuanoLia.History;

/** One saved device. */
public class Record
{
	public String Address;
	public String Port;
	public String MaxChannel;
	/** The channel last chosen on this device. */
	public String CurrentC;
	private final String user;
	private final String password;
	private final String name;

	/**
	 * The arguments come in the same order as the file's attributes: name, address, port, user,
	 * password, maxchannel, channel.
	 */
	public Record(String name, String address, String port, String user, String password, String maxChannel, String currentC)
	{
		this.name = name;
		Address = address;
		Port = port;
		this.user = user;
		this.password = password;
		MaxChannel = maxChannel;
		CurrentC = currentC;
	}

	public String getAd() { return Address; }
	public String getPt() { return Port; }
	public String getUn() { return user; }
	public String getPw() { return password; }
	public String getSn() { return name; }
	public String getMC() { return MaxChannel; }
}
