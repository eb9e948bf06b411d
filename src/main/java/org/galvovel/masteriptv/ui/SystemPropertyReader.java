/*
 * Returns an Android system property by key. The class and method are looked up once and cached,
 * and the default is returned when the lookup fails or the value is blank.
 */
package org.galvovel.masteriptv.ui;

import java.lang.reflect.Method;

// Reads the hidden android.os.SystemProperties through reflection
public class SystemPropertyReader {

    private static Class<?> systemPropertiesClass;
    private static Method getMethod;

    public static String getOrDefault(String key, String defaultValue) {
        initReflection();
        String value = null;
        try {
            // The method is static, so the class object passed as receiver is ignored; if
            // reflection failed, getMethod is null and the resulting exception leads to the
            // default.
            value = (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception ignored) {
        }
        return value == null || value.trim().equals("") ? defaultValue : value;
    }

    private static void initReflection() {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
            }
        } catch (Exception ignored) {
        }
    }
}
