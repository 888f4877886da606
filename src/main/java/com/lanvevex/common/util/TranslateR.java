/*
 * Generates Java source that mirrors an R class, with each int field rewritten as a
 * ResourceUtil.getIdByReflection call, and writes it to a file. translate fills the static idNames
 * map and drives recursiveTrans, which emits nested classes and then fields through
 * translateField. Non-array fields record their generated expression in idNames, and elementOf
 * reads it back for array elements. idNames exists only during a translate call.
 */
package com.lanvevex.common.util;

import com.syvolor.common.util.StringToFile;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class TranslateR {

	private static final String newline = "\r\n";
	private static final String prefix = "ResourceUtil.getIdByReflection(mContext, ";// 前缀
	/**
	 * Maps each resource int value to its generated expression. When two fields share a value, the
	 * later put wins.
	 */
	private static HashMap<Integer, String> idNames;

	/**
	 * 将R类翻译成通过ResourceUtil反射获取id的源码，并写入resultPath
	 */
	public static boolean translate(String resultPath, Class<?> R,
			String packageName) {
		StringBuffer data = new StringBuffer();
		// 遍历R.java时，将所有的id，与它的字段名打包
		idNames = new HashMap<Integer, String>();
		data.append("package " + packageName + ";" + newline);
		data.append("import android.content.Context;" + newline + "import " + ResourceUtil.class.getName() + ";" + newline);
		// The first pass writes into a discarded buffer only to fill idNames, so arrays can name
		// ids that are emitted later. The second pass produces the output.
		recursiveTrans(new StringBuffer(), R, 0);
		recursiveTrans(data, R, 0);
		idNames.clear();
		idNames = null;
		return StringToFile.strToFile(data.toString(), resultPath);
	}

	/**
	 * 递归遍历类
	 * 
	 * @param data
	 * @param R
	 * @param depth
	 */
	private static void recursiveTrans(StringBuffer data, Class<?> R, int depth) {
		Class<?> loop = R;
		appendTab(data, depth);
		data.append(Modifier.toString(loop.getModifiers()) + " class "
				+ loop.getSimpleName() + " {" + newline);
		// Only the top-level class declares mContext. Every generated call reads it, so it must be
		// set before the generated code runs.
		if (depth == 0) {
			appendTab(data, depth + 1);
			data.append("public static Context mContext;" + newline);
		}
		Class<?>[] innerClass = loop.getClasses();
		Field[] directFields = loop.getDeclaredFields();
		// Nested classes are written before the fields of their parent.
		for (Class<?> inner : innerClass) {
			recursiveTrans(data, inner, depth + 1);
		}
		for (Field field : directFields) {
			appendTab(data, depth + 1);
			data.append(translateField(field, loop, depth + 1,
					prefix) + newline);
		}
		appendTab(data, depth);
		data.append("}" + newline);
	}

	/**
	 * 追加count个制表符
	 * 
	 * @param in
	 * @param count
	 *            制表符的数量
	 */
	private static void appendTab(StringBuffer in, int count) {
		for (int i = 0; i < count; i++) {
			in.append("\t");
		}
	}

	/**
	 * 翻译字段，区分出以后field是否为数组，如果为数组，则需要特别处理。
	 * 
	 * @param fieldRaw
	 *            出自&lt;T&gt;的field
	 * @param parentClass
	 *            field的父类
	 * @param depth
	 *            当前递归的深度：0,1,2,...
	 * @param prefix
	 *            [可选的]field的值的前缀。例如在项目中，生成自己的ResourceUtil，则prefix不止一个了
	 * @return
	 */
	private static String translateField(Field fieldRaw, Class<?> parentClass,
			int depth, String... prefix) {
		StringBuffer result = new StringBuffer();
		// 去掉R.xxx这种的前缀。
		result.append(fieldRaw.toString().replaceAll("R[\\s\\S]+\\.", ""));
		result.append(" = ");
		if (fieldRaw.getType().isArray()) {
			// 是数组
			int[] tempArray = null;
			try {
				// Array fields are read as static int[].
				tempArray = (int[]) fieldRaw.get(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			result.append("{" + newline);
			// Each element is looked up in idNames; an id not recorded is written as its int value.
			// The last element has no comma and is followed by "};".
			for (int i = 0; i < tempArray.length; i++) {
				appendTab(result, depth + 1);
				if (i == tempArray.length - 1) {
					result.append(elementOf(tempArray[i]) + newline);
					appendTab(result, depth);
					result.append("};");
				} else {
					result.append(elementOf(tempArray[i]) + "," + newline);
				}
			}
		} else {
			// 非数组
			String fieldName = fieldRaw.getName();
			StringBuffer resultRare = new StringBuffer();
			// For class "id" and field "button" this builds
			// ResourceUtil.getIdByReflection(mContext, "id", "button").
			for (String part : prefix) {
				resultRare.append(part);
			}
			String className = parentClass.getSimpleName();
			resultRare.append("\"" + className + "\", ");
			resultRare.append("\"" + fieldName + "\")");
			try {
				// The field's int value is the key; for a static field the argument to getInt is
				// ignored.
				idNames.put(fieldRaw.getInt(fieldRaw), resultRare.toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The semicolon is added only after storing, so the stored expressions can sit inside
			// array initializers.
			resultRare.append(";");
			result.append(resultRare.toString());
		}
		return result.toString();
	}

	private static String elementOf(int id) {
		String name = idNames.get(id);
		// An id with no recorded field is written as its plain number.
		return name != null ? name : String.valueOf(id);
	}
}
