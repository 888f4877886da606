package com.lanvevex.common.system;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * File helpers. Text is UTF-8; a text write replaces the file. The stream helpers leave the
 * stream open for the caller to close.
 */
public final class FileUtils {

	/**
	 * Creates the file and its parent directories when missing; returns false if that fails.
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParent() != null) createDir(file.getParent());
			return file.exists() || file.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String readText(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return new String(readBytes(in), Charset.forName("UTF-8"));
		} finally {
			in.close();
		}
	}

	public static void writeText(String path, String text) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			writeBytes(out, text.getBytes(Charset.forName("UTF-8")));
		} finally {
			out.close();
		}
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void writeBytes(OutputStream out, byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}
}
