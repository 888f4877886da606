package com.syvolor.util;

import com.lanvevex.common.system.FileUtils;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * One request over a plain TCP connection: the data is written, the sending side closed, and
 * everything the server writes back until it closes is the answer (UTF-8). The port is 80.
 */
public final class NetRequest {

	public static String send(String host, byte[] data) throws IOException {
		Socket socket = new Socket(host, 80);
		try {
			socket.setSoTimeout(15000);
			socket.getOutputStream().write(data);
			socket.shutdownOutput();
			return new String(FileUtils.readBytes(socket.getInputStream()), Charset.forName("UTF-8"));
		} finally {
			socket.close();
		}
	}
}
