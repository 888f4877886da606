/*
 * Generates Java source that mirrors a given R class, so that resource ids are looked up by name
 * at run time instead of being fixed numbers. translate writes the package and imports, then walks
 * the class tree twice with recursiveTrans. The first pass goes into a throwaway buffer and only
 * fills the static map kv. The second pass writes the real output, and translateField uses kv
 * through elementOf to turn array elements back into named lookups. The text is written with
 * StringToFile.strToFile, and its result is returned.
 */
package com.syvolor.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * 用于将真正的R文件中的非常量的东西转换
 * 1. 取出字段名称，类名
 * 2. 取出字段的值，用来用于查找ResourceID
 * 注意：
 * 该类作为资源统计用，建议不要打包到正常的jar文件之内
 */

public class TranslateR {
    /**
     * Maps a resource id to its lookup expression text, without the trailing semicolon; it is
     * created at the start of translate and set to null at the end, so translateField and
     * elementOf only work inside a translate call.
     */
    private static HashMap<Integer, String> kv;
    private static final String newline = "\r\n";
    private static final String prefix = "ResourceUtil.getIdByReflection(mContext, ";

    /**
     * Returns the success flag that StringToFile.strToFile reports for writing the generated text
     * to resultPath.
     */
    public static boolean translate(String resultPath, Class<?> R, String packageName) {
        StringBuffer data = new StringBuffer();
        kv = new HashMap<>();
        data.append("package " + packageName + ";" + newline);
        data.append("import android.content.Context;" + newline + "import " + ResourceUtil.class.getName() + ";" + newline);
        // The output of this pass is discarded; it only fills kv, so that the second pass can name
        // ids in arrays even when those ids belong to fields written later, such as those in a
        // nested class visited after the array's class.
        recursiveTrans(new StringBuffer(), R, 0);
        recursiveTrans(data, R, 0);
        kv.clear();
        kv = null;
        return StringToFile.strToFile(data.toString(), resultPath);
    }

    /**
     * 处理算法
     */
    private static void recursiveTrans(StringBuffer data, Class<?> R, int depth) {
        Class<?> type = R;
        int currentDepth = depth;
        appendTab(data, currentDepth);
        // Copies the class's own modifiers, producing for example "public static final class id
        // {".
        data.append(Modifier.toString(type.getModifiers()) + " class " + type.getSimpleName() + " {" + newline);
        // Only the outermost class gets mContext, the field that every generated lookup passes
        // through the prefix.
        if (currentDepth == 0) {
            appendTab(data, currentDepth + 1);
            data.append("public static Context mContext;" + newline);
        }
        // getClasses yields only public member classes, so non-public nested classes are not
        // written.
        Class<?>[] innerClass = type.getClasses();
        Field[] directFields = type.getDeclaredFields();
        // Nested classes are written before this class's own fields. kv is filled by a first pass,
        // so an array field names every recorded id; any other id is written as its int value.
        for (Class<?> i : innerClass) {
            recursiveTrans(data, i, currentDepth + 1);
        }
        for (Field i : directFields) {
            appendTab(data, currentDepth + 1);
            data.append(translateField(i, type, currentDepth + 1, prefix) + newline);
        }
        appendTab(data, currentDepth);
        data.append("}" + newline);
    }

    private static void appendTab(StringBuffer in, int count) {
        for (int i = 0; i < count; i++) {
            in.append("\t");
        }
    }

    /**
     * 进行实际转换的算法
     *
     * @param fieldRaw 字段
     */

    private static String translateField(Field fieldRaw, Class<?> parentClass, int depth, String... prefix) {
        StringBuffer result = new StringBuffer();
        // Field.toString gives the modifiers, the type and the qualified name; the greedy pattern
        // deletes everything from the first capital R through the last dot.
        result.append(fieldRaw.toString().replaceAll("R[\\s\\S]+\\.", "")); // 取出完整字段名
        result.append(" = ");
        String value;
        // An array field is read as int[], and each element is written through elementOf, followed
        // by a comma except the last, which is followed by the closing brace indented at the
        // field's depth.
        if (fieldRaw.getType().isArray()) {
            int[] tempArray = null;
            try {
                tempArray = (int[]) fieldRaw.get(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            result.append("{" + newline);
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
            value = result.toString();
        } else {
            // For field title in class id this builds ResourceUtil.getIdByReflection(mContext,
            // "id", "title").
            String fieldName = fieldRaw.getName();
            StringBuffer resultRare = new StringBuffer();
            for (String i : prefix)
                resultRare.append(i);
            String className = parentClass.getSimpleName();
            resultRare.append("\"" + className + "\", ");
            resultRare.append("\"" + fieldName + "\")");
            // 创建回填用的键值对
            try {
                // The key is the field's int value, so two fields sharing one id keep only the
                // expression of the one visited last.
                kv.put(fieldRaw.getInt(fieldRaw), resultRare.toString());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The semicolon is added only after the kv entry is stored, so the stored text can be
            // placed as an array element.
            resultRare.append(";");
            result.append(resultRare.toString());
            value = result.toString();
        }
        return value;
    }

    /**
     * Ids with no recorded field are written as their plain decimal number.
     */
    private static String elementOf(int id) {
        String name = kv.get(id);
        return name != null ? name : String.valueOf(id);
    }
}
