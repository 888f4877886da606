/*
 * Keeps a small string key-value table in two parallel arrays. The table is loaded once in the
 * constructor and written back whole on each putItem or removeItem. Files at a chosen path hold a
 * JSON object that is run through StringCodec and then AES-encrypted with a key, either taken from
 * the caller or derived from device identifiers. The default private file is read as plain
 * codec-decoded JSON. Writes to one store are also forwarded to an optional parent store, and if
 * an existing file could not be decoded, saving is refused so that file is kept.
 */
package com.syvolor.paysdk.callback;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.AesCipher;
import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.channel.PermissionChecker;
import com.syvolor.paysdk.channel.SdkConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.json.JSONObject;

public class FileStore<T extends StoreEntry> {

	/*
	 * 存储文件根目录路径 外存目录为空时内存为fallback
	 */
	protected String filePath;

	/**
	 * Cipher key for the file; it comes from the constructor argument or, when that is blank, from
	 * getDeviceId.
	 */
	private String key = null;

	/**
	 * Optional store that receives every putItem and removeItem forwarded from this one; its
	 * failures are ignored.
	 */
	private FileStore parent = null;

	/*
	 * 保存字段的数量
	 */
	private int count = 0;

	/*
	 * 存储文件无法读取时为true, 此时不覆盖该文件
	 */
	private boolean loadFailed = false;

	/*
	 * 保存的key数组
	 */
	private String keys[] = new String[100];

	/*
	 * 保存的value数组
	 */
	private String values[] = new String[100];

	/** 外存储器根目录 */
	private final static String externalDir = Environment.getExternalStorageDirectory().getPath() + File.separator;

	/**
	 * 创建一个实例
	 * 
	 * @param context
	 *            Context
	 * @param fileName
	 *            存储文件名
	 * @param isFullPathName
	 *            为false时读取内部默认存储文件
	 */
	public FileStore(Context context, String fileName, boolean isFullPathName) {
		this(context, fileName, isFullPathName, false, null);
	}

	/**
	 * A non-blank key is used as given, and null or blank falls back to the device id. With
	 * isFullPathName, the file goes in the app files dir when useInnerDir is set, otherwise under
	 * the external storage root if mounted, else the files dir. Without isFullPathName, the
	 * private default file is read and filePath stays unset.
	 */
	public FileStore(Context context, String fileName, boolean isFullPathName, boolean useInnerDir, String key) {
		if (key != null) {
			this.key = key;
		}

		if (StringUtil.isBlank(this.key)) {
			this.key = getDeviceId(context);
		}
		if (isFullPathName) {
			if (useInnerDir) {
				filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					filePath = externalDir + fileName;
				} else {
					filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
				}
			}
			loadFromFile();
		} else {
			loadInternal(context);
		}
	}

	/**
	 * 自动获取存储根目录 创建一个实例
	 * 
	 * @param context
	 *            Context
	 * @param fileName
	 *            存储文件名
	 */
	public FileStore(Context context, String fileName) {
		this(context, fileName, true, true, null);
	}

	public final void setParent(FileStore parent) {
		this.parent = parent;
	}

	/**
	 * Returns the constant when permission was declined, else the IMEI. It falls back to the
	 * Android id and then the Wi-Fi MAC when the previous value is the string NULL, and any
	 * exception yields an empty string.
	 */
	private static String getDeviceId(Context context) {
		if (PermissionChecker.isDeclined()) {
			return SdkConstants.secretKey;
		}
		String res = "";
		FingerInfo info = new FingerInfo(context);
		res = info.getImei(context);
		try {
			if ("NULL".equals(res)) {
				res = info.getAndroid_id(context);
				if ("NULL".equals(res)) {
					WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiinfo = wifi.getConnectionInfo();
					res = wifiinfo.getMacAddress();
				}
			}
		} catch (Exception ex) {
			LogUtil.e((Throwable) ex);
			res = "";
		}

		// Only remainders 7 and 6 are padded up to the next multiple of 8: a 15-char id gets one o
		// to reach 16, and a 14-char id gets two o's to reach 16. Other lengths are returned
		// unchanged.
		switch (res.length() % 8) {
		case 7:
			res += "o";
			break;
		case 6:
			res += "oo";
			break;
		}

		return res;
	}

	/** 加载默认存储数据到内存对象 */
	private boolean loadInternal(Context context) {

		// A missing file leaves the store empty and counts as success; this path does no
		// decryption and never sets loadFailed.
		InputStream is = null;
		try {
			is = context.openFileInput("p.dt");
		} catch (FileNotFoundException e) {
		}

		// 文件不存在,默认返回成功
		if (is == null) {
			return true;
		}

		try {
			String text = StringCodec.decode(FileUtils.readBytes(is), "UTF-8");
			JSONObject json = new JSONObject(text);

			int idx = 0;
			Iterator<String> it = json.keys();

			while (it.hasNext()) {
				String key = it.next();
				String value = JsonUtil.getString(json, key, null);
				keys[idx] = key;
				values[idx] = value;
				idx++;
			}
			count = idx;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** 加载存储文件数据到内存对象 */
	private boolean loadFromFile() {

		InputStream is = null;
		try {
			// createFile runs first, so a missing file is read as empty and the method returns
			// true with count 0.
			FileUtils.createFile(filePath);
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
		}

		// 文件不存在,默认返回成功
		if (is == null) {
			return true;
		}

		try {
			byte[] raw = FileUtils.readBytes(is);
			if (raw.length == 0) {
				return true;
			}
			// Reverses save: the raw bytes are taken as a UTF-8 cipher string, decrypted with key,
			// then codec-decoded into JSON text.
			AesCipher aesCipher = new AesCipher(key);
			byte[] data = aesCipher.decrypt(new String(raw, "UTF-8")).getBytes("UTF-8");

			String text = StringCodec.decode(data, "UTF-8");
			JSONObject json = new JSONObject(text);

			int idx = 0;
			Iterator<String> it = json.keys();

			while (it.hasNext()) {
				String key = it.next();
				String value = JsonUtil.getString(json, key, null);
				keys[idx] = key;
				values[idx] = value;
				idx++;
			}
			count = idx;
		} catch (Exception e) {
			e.printStackTrace();
			// Marks the existing file as unreadable so save will refuse to overwrite it for the
			// life of this instance.
			loadFailed = true;
			return false;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;

	}

	/** 将内存数据持久化到存储器上 */
	protected boolean save() {

		// 原文件无法读取时不覆盖
		if (loadFailed) {
			return false;
		}

		// 创建文件
		FileUtils.createFile(filePath);

		// 打开文件
		OutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
		} catch (Exception e) {
		}

		// 文件打不开，默认返回失败
		if (os == null) {
			return false;
		}
		try {
			JSONObject json = new JSONObject();

			// Rebuilds the whole JSON object from slots 0 to count-1 each time, so the file is
			// rewritten in full rather than appended.
			for (int idx = 0; idx < count; idx++) {
				String key = keys[idx];
				String value = values[idx];
				json.put(key, value);
			}
			String text = json.toString();
			String data = StringCodec.encode(text, "UTF-8");
			AesCipher aesCipher = new AesCipher(key);
			FileUtils.writeBytes(os, aesCipher.encrypt(data).getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live backing array, not a copy; slots at index count and above hold null, so
	 * callers should stop at size().
	 */
	public final String[] getKeys() {
		return keys;
	}

	/** 从存储器上读出指定的数据 */
	public final boolean loadItem(T item) {

		// Linear search by key where the first match wins; item is left untouched when nothing
		// matches.
		for (int idx = 0; idx < count; idx++) {
			if (keys[idx].equals(item.getKey())) {
				item.setValue(values[idx]);
				return true;
			}
		}

		// 没有找到匹配值
		return false;
	}

	/** 将指定的数据存储到存储器上 */
	public final boolean putItem(T item) {
		if (item != null) {
			int idx = 0;
			// Stops at an existing slot for the key or at count, so an existing key is overwritten
			// in place and a new one is appended.
			for (; idx < count; idx++) {
				if (keys[idx].equals(item.getKey())) {
					break;
				}
			}
			keys[idx] = item.getKey();
			values[idx] = item.getValue();
			if (idx >= count) {
				count++;
			}
		}
		// merge the changes to the parent store
		try {
			// Forwarded even when item is null. The parent saves its own file and any exception
			// from it is swallowed, so the return value reflects only this store's save.
			if (parent != null) {
				parent.putItem(item);
			}
		} catch (Exception ex) {
		}

		return save();
	}

	/** 将指定的数据从存储器上删除 */
	public final boolean removeItem(T item) {
		for (int idx = 0; idx < count; idx++) {
			if (keys[idx].equals(item.getKey())) {
				// Removal moves the last entry into the freed slot: removing b from [a,b,c] gives
				// [a,c], so order is not kept.
				count--;
				keys[idx] = keys[count];
				values[idx] = values[count];
				keys[count] = null;
				values[count] = null;
				break;
			}
		}
		// merge the changes to the parent store
		try {
			if (parent != null) {
				parent.removeItem(item);
			}
		} catch (Exception ex) {
		}

		return save();
	}

	/** 取得存储器上保存项目数 */
	public final int size() {
		return count;
	}

	/**
	 * Gives target its own array copies and count, but leaves its filePath and key alone and does
	 * not save it.
	 */
	public final void copyTo(FileStore target) {
		target.keys = keys.clone();
		target.values = values.clone();
		target.count = count;
	}

	/** 删掉非登陆用户 */
	public final void removeInvalid() {
		// Drops entries whose value parses as an AccountInfo with login type 2, while values that
		// fail to parse or throw are kept. The result lives only in memory, since save is not
		// called here.
		int idx = count;
		count = 0;
		String[] oldKeys = keys.clone();
		String[] oldValues = values.clone();
		AccountInfo ai = new AccountInfo();
		for (int i = 0; i < idx; i++) {
			boolean invalid = false;
			try {
				invalid = ai.setValue(oldValues[i]) && ai.getLoginType() == 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!invalid) {
				// ONLY COPY VALID DATA
				keys[count] = oldKeys[i];
				values[count] = oldValues[i];
				++count;
			}
		}

		// Clears the slots vacated by compaction so entries past count stay null.
		for (int i = count; i < idx; i++) {
			keys[i] = null;
			values[i] = null;
		}
	}

	/** 合并两个存储区的内容 */
	public final boolean merge(FileStore store) {

		if (store == null)
			return false;
		// An empty source is a successful no-op.
		if (store.count <= 0)
			return true;
		// just overwrite items in current store.
		for (int i = 0; i < store.count; i++) {
			// Keys already present are overwritten and new ones appended; the parent is not told
			// and nothing is saved.
			int idx = 0;
			for (; idx < count; idx++)
				if (keys[idx] != null && keys[idx].equals(store.keys[i])) {
					break;
				}
			keys[idx] = store.keys[i];
			values[idx] = store.values[i];
			if (idx >= count)
				++count;
		}

		return true;
	}

}
