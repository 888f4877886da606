/*
 * Resolves Android resource ids by reading static fields of generated R$<type> classes through
 * reflection. It can also read colors and strings by those ids, and read whole asset or raw files
 * as text. init stores a package name, a test package name, a class loader and a Resources object
 * in static fields, which the reflective lookups and the color and string helpers consult;
 * getOriginRealIdByRefection is the one lookup that ignores them. Unless init points elsewhere,
 * lookups use the context package, then the origin package from AndroidManifestConstants. A failed
 * id lookup ends as 0, or an empty array for array fields, and the color and string helpers then
 * return their defaults.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.config.AndroidManifestConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * 使用反射方式寻找资原源．
 */
public class ResourceUtil {

	/**
	 * When non-blank, this replaces whatever package a caller passes to the reflective lookups, so
	 * every R class is read from this package.
	 */
	private static String sPackageName;
	/**
	 * Package used for the second attempt after the first one throws; when blank, the second
	 * attempt reuses the first attempt's package.
	 */
	private static String sTestPackageName;
	
	/**
	 * Used by getClass to load R classes; when null, Class.forName with this class's own loader is
	 * used instead.
	 */
	private static ClassLoader sClassLoader;
	/**
	 * When set, the color and string helpers read values from these Resources instead of the
	 * Context's, while the id itself still comes from reflection.
	 */
	private static Resources sResources;
	
	/**
	 * Only assigns the four fields and validates nothing; passing null or blank restores the
	 * default behaviour for that field.
	 */
	public static void init(String packageName, String testPackageName, ClassLoader classLoader, Resources resources) {
		sPackageName = packageName;
		sTestPackageName = testPackageName;
		sClassLoader = classLoader;
		sResources = resources;
	}
	
	/**
	 * Tries the context package first, then the origin package when the first result is 0. With
	 * sPackageName set, both attempts read the same class, because the passed package is then
	 * ignored.
	 */
	public static int getIdByReflection(Context c, String className, String fieldName) {
        int id = 0;
		try {
			id = getRealIdByRefection(c.getPackageName(), className, fieldName);
			if (id == 0) {
				id = getRealIdByRefection(AndroidManifestConstants.getInstance(c).getOriginPackageName(),
						className, fieldName);
			}
		} catch (Exception e) {
			Log.e("djtest", "ry-1:" + className + "-" + fieldName);
			String packageName = AndroidManifestConstants.getInstance(c).getOriginPackageName();
			try {
				id = getRealIdByRefection(packageName, className, fieldName);
			} catch (Exception e1) {
				Log.e("djtest", "ry-2:" + className + "-" + fieldName);
				Toast toast = Toast.makeText(c, className +":" + fieldName+"resource not found, " + e.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
			}

		}
		return id;
	}
	
	/**
	 * Example: with sPackageName "a.b", field X is read from a.b.R$string for className "string";
	 * if that throws, the retry uses sTestPackageName when non-blank, otherwise a.b again. If both
	 * attempts fail, 0 is returned.
	 */
	public static int getRealIdByRefection(String packageName, String className, String fieldName) throws Exception {
		int id = 0;
		try {
			
		packageName = StringUtil.isBlank(sPackageName) ? packageName : sPackageName;
		Class<?> idClass = getClass(packageName + ".R$" + className);
		Field idField = idClass.getField(fieldName);
		// The field is static, so the object argument to getInt is ignored.
		id = idField.getInt(fieldName);
		} catch (Exception e) {
			try {
				packageName = StringUtil.isBlank(sTestPackageName) ? packageName : sTestPackageName;
				Class<?> idClass = getClass(packageName + ".R$" + className);
				Field idField = idClass.getField(fieldName);
				id = idField.getInt(fieldName);
			} catch (Exception e1) {
				// not found: id stays 0
			}
		}
		return id;
	}
	
	/**
	 * Loads R with Class.forName from the context package. On any failure it asks
	 * Resources.getIdentifier, which returns 0 for an unknown name.
	 */
	public static int getOriginRealIdByRefection(Context c, String className, String fieldName) {
		int id;
		try {
			String resourceName = c.getPackageName() + ".R$" + className;
			Class<?> idClass = Class.forName(resourceName);
			Field idField = idClass.getField(fieldName);
			id = idField.getInt(fieldName);
		} catch (Exception e) {
			id = c.getResources().getIdentifier(fieldName, className, c.getPackageName());
			Log.e("djtest", className + "-" + fieldName);
		}
		return id;
	}
	
	private static Class<?> getClass(String className) throws ClassNotFoundException {
		// Choosing the loader here lets R classes come from a loader given to init rather than
		// this class's own.
		return sClassLoader != null ? sClassLoader.loadClass(className) : Class.forName(className);
	}
	
	/**
	 * When both packages fail, this returns a zero-length array rather than null.
	 */
	public static int[] getIdsByReflection(Context c, String className, String fieldName) {
		int[] id;
		try {
			id = getRealIdsByRefection(c.getPackageName(), className, fieldName);
		} catch (Exception e) {
			String packageName = AndroidManifestConstants.getInstance(c).getOriginPackageName();
			try {
				id = getRealIdsByRefection(packageName, className, fieldName);
			} catch (Exception e1) {
				Toast toast = Toast.makeText(c, "resource not found, " + e.getMessage(),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 150);
				toast.show();
				id = new int[0];
			}
		}
		return id;
	}
	
	/**
	 * Uses the same package selection as getRealIdByRefection, but for int[] fields; a failure in
	 * the second attempt is thrown to the caller instead of yielding 0.
	 */
	private static int[] getRealIdsByRefection(String packageName, String className, String fieldName) throws Exception {
		int[] id;
		try {
			packageName = StringUtil.isBlank(sPackageName) ? packageName : sPackageName;
			Class<?> idClass = getClass(packageName + ".R$" + className);
			 Field idField = idClass.getField(fieldName);
			 id = (int[]) idField.get(fieldName);
		} catch (Exception e) {
			packageName = StringUtil.isBlank(sTestPackageName) ? packageName : sTestPackageName;
			Class<?> idClass = getClass(packageName + ".R$" + className);
			 Field idField = idClass.getField(fieldName);
			 id = (int[]) idField.get(fieldName);
		}
		 return id;
	}

	/**
	 * If the reflected id is 0 or names no color, Resources throws, and the empty catch returns
	 * defaultVal.
	 */
	public static int getResourceColor(Context c, String name, int defaultVal){
		int color = defaultVal;
		try {
			Resources res = c.getResources();
			if (sResources != null) {
				res = sResources;
			}
			color = res.getColor(ResourceUtil.getIdByReflection(c,
					"color", name));
		}catch (Exception e){}
		return color;
	}

	public static String getResourceString(Context c, String name, String defaultVal){
        String text = defaultVal;
	    try {
            Resources res = c.getResources();
            if (sResources != null) {
                res = sResources;
            }
            // Same fallback as getResourceColor: a missing id makes getString throw, leaving text
            // at defaultVal.
            text = res.getString(ResourceUtil.getIdByReflection(c,
                    "string", name));
        }catch (Exception e){}

        return text;
    }

	public static String getResourceString(Context c, String name){
        // A missing string comes back as the empty string.
        return getResourceString(c, name, "");
    }

	/**
	 * 获得assets资源下的文件转化为字符串
	 * @param context 上下文
	 * @param fileName 文件名
	 * @return 文件字符串内容
	 */
	public static String geFileFromAssets(Context context, String fileName) {
		// A null context or empty name returns null without opening anything.
		if (context == null || StringUtil.isEmpty(fileName)) return null;

		StringBuilder s = new StringBuilder("");
		BufferedReader br = null;
		try {
			InputStreamReader in = new InputStreamReader(context
					.getResources().getAssets().open(fileName));
			br = new BufferedReader(in);
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line terminators and none are re-added, so a file holding "a\nb"
				// becomes "ab".
				s.append(line);
			}
			return s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing br also closes the wrapped reader and asset stream.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an IOException.
		return null;
	}

	/**
	 * 获得raw资源下的文件转化为字符串
	 * @param context 上下文
	 * @param rawId 文件id
	 * @return 文件字符串内容
	 */
	public static String geFileFromRaw(Context context, int rawId) {
		// Same line-joining and null-on-IOException rules as geFileFromAssets; an unknown rawId
		// throws from openRawResource, which is not an IOException.
		if (context == null) return null;

		StringBuilder s = new StringBuilder();
		BufferedReader br = null;
		try {
			InputStreamReader in = new InputStreamReader(context.getResources().openRawResource(rawId));
			br = new BufferedReader(in);
			String line;
			while ((line = br.readLine()) != null) {
				s.append(line);
			}
			return s.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
