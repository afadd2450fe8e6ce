/*
 * Wraps one process-wide SharedPreferences instance, held in a static field, behind typed static
 * getters and setters, and stores whole objects as Base64 text produced by Java serialization.
 * createFile must run before anything else. Until it does, every write returns false, every typed
 * read returns its default, and getBean and getAllKey return null. Writes use commit and report
 * success synchronously, while both clear methods use apply and return before the change reaches
 * disk.
 */
package com.seltavex.librarybase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Description: ini文件存储工具类
 */
public class IniUtils {
    /**
     * Set once by createFile and never reset; null means not yet initialized, and every method
     * checks for it first.
     */
    private static SharedPreferences sShare;

    /**
     * 创建或打开ini文件，默认模式为MODE_PRIVATE
     *
     * @param iniName 自定义的ini文件名
     */
    public static void createFile(String iniName, Context context) {
        // Later calls are ignored even when they pass a different iniName, so the first name stays
        // in use for the life of the process.
        if (null == sShare) {
            sShare = context.getSharedPreferences(iniName, Context.MODE_PRIVATE);
        }
    }

    /**
     * 添加String型数据
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putString(String key, String value) {
        if (null == sShare) {
            return false;
        }
        SharedPreferences.Editor editor = sShare.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the change was stored, so the caller may
        // block on disk I/O.
        return editor.commit();
    }

    /**
     * 添加boolean型数据
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean(String key, boolean value) {
        if (null == sShare) {
            return false;
        }
        SharedPreferences.Editor editor = sShare.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 添加int型数据
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putInt(String key, int value) {
        if (null == sShare) {
            return false;
        }
        SharedPreferences.Editor editor = sShare.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 添加long型数据
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putLong(String key, long value) {
        if (null == sShare) {
            return false;
        }
        SharedPreferences.Editor editor = sShare.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 添加float型数据
     *
     * @param key
     * @param value
     * @return
     */
    public static boolean putFloat(String key, float value) {
        if (null == sShare) {
            return false;
        }
        SharedPreferences.Editor editor = sShare.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 获取String型值，默认为defValue
     *
     * @param key
     * @return
     */
    public static String getString(String key, String defValue) {
        if (null == sShare) {
            return defValue;
        }
        // Like the other typed getters, this throws ClassCastException when the key holds another
        // type; for example, getInt on a key written with putString.
        return sShare.getString(key, defValue);
    }

    /**
     * 获取int型值，默认为defaultValue
     *
     * @param key
     * @return
     */
    public static int getInt(String key, int defaultValue) {
        if (null == sShare) {
            return defaultValue;
        }
        return sShare.getInt(key, defaultValue);
    }

    /**
     * 获取long型值，默认为defaultValue
     *
     * @param key
     * @return
     */
    public static long getLong(String key, long defaultValue) {
        if (null == sShare) {
            return defaultValue;
        }
        return sShare.getLong(key, defaultValue);
    }

    /**
     * 获取boolean型值，默认为defaultValue
     *
     * @param key
     * @return
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        if (null == sShare) {
            return defaultValue;
        }
        return sShare.getBoolean(key, defaultValue);
    }

    /**
     * 获取float型值，默认为defaultValue
     *
     * @param key
     * @return
     */
    public static float getFloat(String key, float defaultValue) {
        if (null == sShare) {
            return defaultValue;
        }
        return sShare.getFloat(key, defaultValue);
    }

    //将可序列化对象以Base64字符串形式保存
    public static boolean putBean(String key, Object obj) {
        // Objects that are not Serializable go straight to returning false. A Serializable object
        // with a field that cannot be serialized fails in writeObject with an IOException, which
        // is logged and also yields false.
        if (obj instanceof Serializable) {// obj必须实现Serializable接口，否则会出问题
            ObjectOutputStream out = null;
            try {
                // 创建字节输出流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 创建字节对象输出流
                out = new ObjectOutputStream(baos);
                // 然后通过writeObject方法将对象写入
                out.writeObject(obj);
                // The bytes are Base64 encoded because SharedPreferences stores strings, not byte
                // arrays. Serialization happens before the initialization check, so the work is
                // done even when nothing gets stored.
                String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                if (null == sShare) {
                    return false;
                }
                SharedPreferences.Editor editor = sShare.edit();
                editor.putString(key, objectStr);
                return editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        // The finally block runs on every exit path, including the early return
                        // and the commit result above.
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns null when not initialized, when the key is missing or empty, or when decoding or
     * deserialization throws; callers must cast the result to the type they stored with putBean.
     */
    public static Object getBean(String key) {
        Object obj = null;
        try {
            if (null == sShare) {
                return null;
            }
            String objectStr = sShare.getString(key, "");
            if (TextUtils.isEmpty(objectStr)) {
                return null;
            }
            byte[] bytes = new byte[0];
            if (objectStr != null) {
                bytes = Base64.decode(objectStr.getBytes(), Base64.NO_PADDING);
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // readObject needs the stored class on the classpath with a compatible
            // serialVersionUID; otherwise the exception is logged and null is returned.
            obj = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 清除特定key值数据
     *
     * @param key
     * @return
     */
    public static boolean clear(String key) {
        if (null != sShare) {
            // apply queues the removal asynchronously instead of writing it before returning.
            sShare.edit().remove(key).apply();
        }
        return false;
    }


    /**
     * 清除键值对数据
     */
    public static void clear() {
        if (null != sShare) {
            SharedPreferences.Editor editor = sShare.edit();
            editor.clear();
            editor.apply();
        }
    }

    /**
     * 获得所有键值对数据
     *
     * @return
     */
    public static Map<String, ?> getAllKey() {
        // Returns null rather than an empty map before createFile has been called.
        return null != sShare ? sShare.getAll() : null;
    }
}
