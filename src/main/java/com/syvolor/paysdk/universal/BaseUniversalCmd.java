/*
 * Base for JSON commands run through UniversalCmdDispatcher. invoke() records the callback, the
 * raw command string, its cmdName and the context, then hands the instance to
 * CommandInvoker.invokeCommand. A command reports results through getResultCalller(), a dynamic
 * proxy of the interface given as T: each call turns the method's CommandMeta and annotated
 * arguments into a JSON object with cmdName, code, state and optional msg, data and exception,
 * then posts it to the callback on the main thread. The proxy captures the callback when it is
 * created, so it must be obtained after invoke() has set it.
 */
package com.syvolor.paysdk.universal;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamDefault;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 带有范型的通用命令, 此类的范型用于作为自己所需回调的接口.
 * 继承此类的命令须加{@link com.syvolor.paysdk.universal.annotation.UniversalCommand}用于定义命令动作,
 * 回调接口的方法可带有{@link CommandMeta}用于设置默认的状态
 * 
 * @param <T> 回调接口类型
 */
public abstract class BaseUniversalCmd<T> implements IPublic {
	/** 命令动作 */
	private String cmdName;
	private Context context;
	/** 回调 */
	protected UniversalCallback callback = null;
	/** 真实的命令json字符串 */
	protected String cmd;

	/**
	 * 每个命令的独有的处理参数逻辑
	 * 
	 * @param param
	 */
	protected abstract void handleParams(String param);

	/**
	 * 每个命令的独有的处理其余逻辑
	 * 
	 * @param ext
	 */
	protected abstract void handleExt(String ext);

	/**
	 * 由UniversalCmdDispatcher调用
	 */

	public final void invoke(Context context, String cmd, UniversalCallback callback) throws Exception {
		this.callback = callback;
		try {
			this.cmd = cmd;
			// optString yields "" when cmdName is absent; when called from UniversalCmdDispatcher
			// a blank name has already been rejected.
			String jsonCmd = new JSONObject(cmd).optString("cmdName");
			setCmdName(jsonCmd);
			setContext(context);
			LogUtil.d("BaseUniversalCmd invoke 1");
			LogUtil.d("BaseUniversalCmd invoke 2");
			LogUtil.d("BaseUniversalCmd invoke 3");
			CommandInvoker.invokeCommand(this, cmd);
		} catch (Exception e) {
			LogUtil.d("BaseUniversalCmd invoke 4");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The cmdName argument is parsed as a whole command JSON, not as a bare name. Returns true at
	 * the first public CommandMethod method of obj whose parameters
	 * CommandInvoker.allParamsPresent accepts; invalid JSON is caught and gives false.
	 */
	protected boolean isCmdCurrent(Object obj, String cmdName) {
		boolean isCurrent = false;
		try {
			JSONObject jsonObject = new JSONObject(cmdName);
			JSONObject paramsJson = null;
			String cmd = jsonObject.optString("cmdName");

			for (Method method : obj.getClass().getMethods()) {
				if (method.isAnnotationPresent(CommandMethod.class)) {
					paramsJson = jsonObject;
					if (CommandInvoker.allParamsPresent(method, paramsJson)) {
						isCurrent = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCurrent;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setCmdName(String name) {
		this.cmdName = name;
	}

	@SuppressWarnings("unchecked")
	private Class<T> getResultCalllerClass() {
		Class<? extends BaseUniversalCmd> clz = getClass();
		LogUtil.d("class Name: " + clz.getName());

		Type type1 = clz.getGenericSuperclass();
		LogUtil.d("genericSuperclass Name: " + type1);

		// Requires the concrete class to extend BaseUniversalCmd<SomeInterface> directly; a raw
		// superclass fails this ParameterizedType cast, and a type argument that is not a Class
		// fails the return cast.
		Type t[] = ((ParameterizedType) type1).getActualTypeArguments();
		Type type2 = t[0];
		LogUtil.d("type Name: " + type2.getClass().getName());
		return (Class<T>) type2;
	}

	/** 获取命令的回调对象 */
	@SuppressWarnings("unchecked")
	public T getResultCalller() {
		return createResultProxy(getResultCalllerClass(), callback);
	}

	/** 命令的回调对象, 调用其方法时将结果组装为json并在主线程回调给用户设置的回调 */
	private T createResultProxy(Class<T> resultCaller, final UniversalCallback callback) {
		// Proxy.newProxyInstance accepts only interfaces, so T must be an interface.
		T calllerObj = (T) Proxy.newProxyInstance(resultCaller.getClassLoader(), new Class<?>[] { resultCaller },
				new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
						String state = null;
						String code = null;
						String msg = null;

						// CommandMeta gives the starting values, name as state, label as code and
						// group as msg, and the argument annotations below can override each one.
						boolean isCmdStatus = method.isAnnotationPresent(CommandMeta.class);
						if (isCmdStatus) {
							CommandMeta commandMeta = method.getAnnotation(CommandMeta.class);
							state = commandMeta.name();
							code = commandMeta.label();
							msg = commandMeta.group();
						}

						final JSONObject result = new JSONObject();
						result.put("cmdName", cmdName);

						// 处理回调的返回值 当无参数的时候, 走这里
						if (args == null || args.length == 0) {
						} else {
							Annotation[][] annotations = method.getParameterAnnotations();
							if (args.length != annotations.length) {
								return null;
							}
							JSONObject data = new JSONObject();
							for (int i = 0, len = args.length; i < len; ++i) {
								// For each parameter, the annotation checks can set code, msg or
								// state, add an exception string, or put the value into data under
								// the ParamDefault key; a blank String leaves msg unchanged.
								if (CommandInvoker.hasCached(annotations[i])) {
									code = String.valueOf(args[i]);
								}

								// 判断是否需要错误信息
								if (CommandInvoker.hasSensitive(annotations[i])) {
									if (null != args[i] && args[i] instanceof Exception) {
										String stackMsg = String.valueOf(args[i]);
										result.put("exception", ((Exception) args[i]).toString());
									}
								}

								// 判断是否需要捕获消息msg
								if (CommandInvoker.hasOptional(annotations[i])) {
									if (null != args[i] && args[i] instanceof String) {
										String tempMsg = (String) args[i];
										if (!StringUtil.isBlank(tempMsg)) {
											msg = tempMsg;
										}
									}
								}

								// 判断是否有被强制的state
								if (CommandInvoker.hasMandatory(annotations[i])) {
									state = (String) args[i];
								}

								// 将有默认注解的参数写入到data中
								if (CommandInvoker.hasParamDefault(annotations[i])) {
									for (Annotation a : annotations[i]) {
										if (a instanceof ParamDefault) {
											ParamDefault defaultParam = (ParamDefault) a;
											data.put(defaultParam.value(), args[i]);
										}
									}
								}
							}

							if (data.length() > 0)
								result.put("data", data);

						}

						// org.json's put with a null value removes the key, so a missing code or
						// state is caught by opt below and set to 0; with no CommandMeta and no
						// arguments the result is cmdName with code 0 and state 0.
						result.put("code", code);
						result.put("state", state);
						if (!StringUtil.isBlank(msg)) {
							result.put("msg", msg);
						}
						// 设置默认值
						if (result.opt("code") == null) {
							result.put("code", 0);
						}
						if (result.opt("state") == null) {
							result.put("state", 0);
						}

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("cmd", cmd);
						params.put("result", result.toString());
						params.put("callback_not_empty", callback != null);

						// cmd is read from the field when the Runnable runs, while callback is the
						// one captured when the proxy was created.
						ThreadUtil2.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								// 回调该命令的回调
								if (null != callback) {
									callback.onCallback(cmd, result.toString());
								}

							}
						});

						// Every proxy method returns null, so T's methods must be void or return
						// an object type; a primitive return type would make the proxy call throw.
						return null;
					}
				});
		return calllerObj;
	}

}
