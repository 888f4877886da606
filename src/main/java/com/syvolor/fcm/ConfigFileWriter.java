/*
 * Writes a named text value to its own file inside a per-package FCM_CONFIG folder, which sits
 * under the storage helper's base directory.
 */
package com.syvolor.fcm;

import android.content.Context;

import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.shares.net.jd.providers.downloads.StorageHelper;

import java.io.File;
import java.io.IOException;

public final class ConfigFileWriter {
    
	public static void saveConfig(Context context, String configName, String configValue) {
		// A blank name or a null value writes nothing, but an empty value is not rejected here.
		if (StringUtil.isBlank(configName) || configValue == null) {
			return;
		}
		File downloadFile = StorageHelper.getBaseDirectory();
		File config = new File(downloadFile, context.getPackageName() + File.separator + "FCM_CONFIG");
		if (!config.exists()) {
			config.mkdirs();
		}
		File fileConfig = new File(config, configName);
		try {
			if (!fileConfig.exists()) {
				fileConfig.createNewFile();
			}
			FileUtils.writeText(fileConfig.getPath(), configValue);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
