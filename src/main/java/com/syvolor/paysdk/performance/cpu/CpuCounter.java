/*
 * Reports two CPU core counts for an Android device from Linux sysfs: presentCpus and onlineCpus.
 * detect() fills presentCpus first because countOnlineCpus uses it as an upper bound when the
 * online range looks too wide. If the online count can't be read, shown by the Integer.MIN_VALUE
 * sentinel, detect() counts matching entries under /sys/devices/system/cpu/ instead, and falls
 * back to presentCpus if that throws.
 */
package com.syvolor.paysdk.performance.cpu;

import android.os.Build;

import com.syvolor.paysdk.performance.util.IntParser;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class CpuCounter {
	/**
	 * 检测当前CPU核数
	 */
	public static CpuCounter detect() {
		CpuCounter counter = new CpuCounter();
		counter.presentCpus = readPresentCount();
		counter.onlineCpus = countOnlineCpus(counter.presentCpus);
		if (counter.onlineCpus == Integer.MIN_VALUE) {
			try {
				// Any exception while listing, including a directory that cannot be listed, lands
				// in the catch below and uses presentCpus.
				counter.onlineCpus = new File("/sys/devices/system/cpu/").list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.startsWith("cpu")) {
							for (int i = 3; i < name.length(); i++) {
								if (name.charAt(3) < '0' || name.charAt(3) > '9') {
									return false;
								}
							}
							return true;
						}
						return false;
					}
				}).length;
			} catch (final Exception e) {
				counter.onlineCpus = counter.presentCpus;
			}
		}
		return counter;
	}

	/**
	 * 代表目前CPU的总数，&#171;Total number of cpus in the device&#187;.
	 */
	public int presentCpus;

	/**
	 * 代表当前在线（工作）的CPU核数，&#171;Number of concurrent cpus in the device&#187;.
	 */
	public int onlineCpus;

	/**
	 * API 17 以下从系统文件/sys/devices/system/cpu/present中读取CPU(核)数，
	 * 读取失败或 API 17 及以上时使用 availableProcessors.
	 */
	private static int readPresentCount() {
		// A missing file or an empty first line throws inside the try and is caught, so the method
		// reaches availableProcessors.
		if (Build.VERSION.SDK_INT < 17) {
			RandomAccessFile reader = null;
			try {
				reader = new RandomAccessFile("/sys/devices/system/cpu/present", "r");
				String line = reader.readLine();
				// For "0-3" or "0-1,3", the last index 3 gives 4 cores. A last index that cannot be
				// parsed falls through to availableProcessors.
				String last = line.substring(Math.max(line.lastIndexOf('-'), line.lastIndexOf(',')) + 1).trim();
				return Integer.parseInt(last) + 1;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return Runtime.getRuntime().availableProcessors();
	}

	private static int countOnlineCpus(int deviceCPUCount) {
		// Integer.MIN_VALUE is the sentinel detect() checks for to start its own fallback.
		int count = Integer.MIN_VALUE;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile("/sys/devices/system/cpu/online", "r");
			String line = reader.readLine();
			String[] split = line.split("-");
			// Only a dashed range is handled: "0-7" gives 7 - 0 + 1 = 8, while a value with no
			// dash, such as "0", returns the sentinel.
			if (split.length == 2) {
				int first = IntParser.parseInt(split[0]);
				int second = IntParser.parseInt(split[1]);
				count = (second - first) + 1;
			} else {
				return count;
			}
			// A range wider than presentCpus is not trusted: each cpuN/online file for N from
			// presentCpus - 1 down to 0 is read and counted when it reads "1", and any failure
			// returns the sentinel.
			if (count > deviceCPUCount) {
				count = 0;
				for (int i = deviceCPUCount - 1; i >= 0; i--) {
					reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + i + "/online", "r");
					if ("1".equals(reader.readLine())) {
						count++;
					}
					reader.close();
				}
			}
		} catch (Exception e) {
			return Integer.MIN_VALUE;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}
}
