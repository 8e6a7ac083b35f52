/*
 * Stand-in for the P2P licence service, which can't be reached here. Like any licence-server
 * stand-in it always refuses: the check in LivePreview stays in force.
 */
package com.QuanoLia;

public class P2plicense
{
	/** Always refuses: a negative result. */
	public static int Getp2pLicense()
	{
		return -1;
	}
}
