/*
 * Keeps a static table from each @UniversalCommand name to its command class and routes JSON
 * command strings to a new instance of the matching class. invoke() rejects a blank string or a
 * missing cmdName with code 301, an unregistered name with 302 and a failed instantiation with 60,
 * then calls BaseUniversalCmd.invoke.
 */
package com.syvolor.paysdk.universal;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.syvolor.error.CodedException;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;

import java.util.HashMap;

import org.json.JSONObject;

public final class UniversalCmdDispatcher {
	
	private static UniversalCmdDispatcher instance = new UniversalCmdDispatcher();
	/** 动作命令的map. 用于映射具体的动作命令对象 */
	private static HashMap<String, Class<? extends BaseUniversalCmd>> commands = new HashMap<String, Class<? extends BaseUniversalCmd>>();
	
	public static UniversalCmdDispatcher getInstance() {
		return instance;
	}
	public static void register(Class<? extends BaseUniversalCmd> cls) {
		UniversalCommand universalCmd = cls.getAnnotation(UniversalCommand.class);
		// 必须申明它是个cmd
		if (universalCmd == null) {
			LogUtil.e("BaseUniversalCmd:" + cls.getCanonicalName() + " don't have cmdName");
		} else {
			String key = universalCmd.name();
			// A second class registered under the same name replaces the first.
			commands.put(key, cls);
		}
	}
	
	private static BaseUniversalCmd createCommand(String name){
		try {
			// Each call makes a new instance through the no-argument constructor; any failure is
			// logged and gives null.
			return commands.get(name).newInstance();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}
	
	public static String getCmdName(String cmd){
		String cmdName = "";
		try {
			// getString throws when the key is missing, so invalid JSON or an absent cmdName
			// returns "".
			cmdName = new JSONObject(cmd).getString("cmdName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cmdName;
	}
	
	public static void invoke(Context context, final String cmd, UniversalCallback callback) throws Exception{
		try {
			LogUtil.d("unitversal invoke 1");
			// 解析命令头部
			if (StringUtil.isBlank(cmd)) {
				LogUtil.e("unitversal cmd is null");
				throw new CodedException(301, "cmd is null", "failed");
			}
			
			JSONObject param = new JSONObject(cmd);
			if (param.isNull("cmdName") || StringUtil.isBlank(param.optString("cmdName"))) {
				LogUtil.e("unitversal cmd name is null");
				throw new CodedException(301, "UniversalCMDInvalid", "failed");
			}
			
			String cmdName = param.optString("cmdName");
			if (!commands.containsKey(cmdName)) {
				LogUtil.e("universal cmd table has not containkey " +cmdName);
				throw new CodedException(302, cmdName + " UniversalCMDNotFound", "failed");
			}
			
			BaseUniversalCmd baseCmd = createCommand(cmdName);
			if (baseCmd == null) {
				LogUtil.e("cmd:" +cmdName + " instance fail");
				throw new CodedException(60, "cmd " + cmdName + " instance fail", "failed");
			}
			baseCmd.invoke(context, cmd, callback);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, including the CodedExceptions thrown above, is rethrown wrapped in
			// a new CodedException.
			throw new CodedException(e);
		}
	}
}
