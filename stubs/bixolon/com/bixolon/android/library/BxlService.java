/*
 * Stand-in for the printer maker's Android library (com.bixolon.android.library.BxlService).
 * The real library is not served by any registry we can reach, and the receipt printer it drives
 * is a device that can't be had here. This class has only the members the app calls (Printer,
 * Rload, RouteClose, Transfer) and does the network part for real: Connect(ip, port) opens a TCP
 * connection to that address, PrintText sends the text as ISO-8859-1 bytes (one byte per letter,
 * so Spanish letters like Ñ and accented vowels are kept), and Disconnect closes the connection.
 * Every call returns 0 on success and a non-zero code on failure. There is no Bluetooth link here,
 * so Connect(bluetoothAddress) always returns an error code.
 */
package com.bixolon.android.library;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class BxlService {

	/** Result codes: 0 is success, anything else is a failure. */
	private static final int BXL_SUCCESS = 0;
	private static final int BXL_NOT_CONNECTED = -1;
	private static final int BXL_CONNECT_ERROR = -2;
	private static final int BXL_WRITE_ERROR = -3;
	private static final int BXL_BT_NOT_AVAILABLE = -4;

	// Time allowed for the TCP connection to open, in milliseconds.
	private static final int CONNECT_TIMEOUT = 5000;

	private Socket socket = null;

	public BxlService() {
	}

	/** Bluetooth connection by the printer's address: there is no Bluetooth link here. */
	public int Connect(String bluetoothAddress) {
		return BXL_BT_NOT_AVAILABLE;
	}

	/** Opens a TCP connection to the printer at ip:port. */
	public int Connect(String ip, int port) {
		Disconnect();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
		} catch (Exception e) {
			// Refused, unreachable, unknown host or a port out of range.
			try {
				s.close();
			} catch (Exception e2) {
			}
			return BXL_CONNECT_ERROR;
		}
		socket = s;
		return BXL_SUCCESS;
	}

	/** Sends the text to the connected printer; the three int arguments (alignment, attribute, size) are accepted as given. */
	public int PrintText(String text, int alignment, int attribute, int textSize) {
		if (socket == null) {
			return BXL_NOT_CONNECTED;
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write((text == null ? "" : text).getBytes("ISO-8859-1"));
			out.flush();
		} catch (Exception e) {
			return BXL_WRITE_ERROR;
		}
		return BXL_SUCCESS;
	}

	/** Closes the connection; with nothing connected it returns an error code. */
	public int Disconnect() {
		if (socket == null) {
			return BXL_NOT_CONNECTED;
		}
		Socket s = socket;
		socket = null;
		try {
			s.close();
		} catch (Exception e) {
			return BXL_NOT_CONNECTED;
		}
		return BXL_SUCCESS;
	}
}
