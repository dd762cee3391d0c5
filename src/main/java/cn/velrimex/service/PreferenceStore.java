/*
 * Gives one shared object that writes a map of typed settings in a single commit and reads single
 * settings back with fixed defaults.
 */
package cn.velrimex.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 偏好设置
 * 
 * 用于存储、读取用户偏好设置
 */
public class PreferenceStore {

	private static PreferenceStore instance;		//保持单例
	private Context context;

	private PreferenceStore(Context context) {
		this.context = context;
	}

	public static PreferenceStore getInstance(Context context) {

		// The first caller's context is kept for the life of the process; the context passed on
		// later calls is ignored.
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}

	/**
	 * 获取偏好设置对象
	 * 
	 * @return
	 */
	public SharedPreferences getPrefs() {	
		// All settings share the private preferences file velrimex.
		return context.getSharedPreferences("velrimex", Context.MODE_PRIVATE);
	}

	/**
	 * 保存设置项
	 * 
	 * @param keyMapValue
	 */
	public void saveAll(Map keyMapValue) {
		SharedPreferences.Editor editor = getPrefs().edit();
		Object value;
		String type;

		for (Object key : keyMapValue.keySet()) {
			value = keyMapValue.get(key);
			if (value == null)
				continue;

			// Matching on the exact class name stores only Boolean, String and Integer values; any
			// other type, such as Long or Float, is skipped without notice.
			type = value.getClass().getName();
			if ("java.lang.Boolean".equals(type)) {
				editor.putBoolean((String) key, (Boolean) value);
			} else if ("java.lang.String".equals(type)) {
				editor.putString((String) key, (String) value);
			} else if ("java.lang.Integer".equals(type)) {
				editor.putInt((String) key, (Integer) value);
			}
		}
		// commit applies all the puts together and blocks until the file is written.
		editor.commit();

	}

	/**
	 * 读取布尔型设置项
	 * @param key
	 * @return
	 */
	public boolean getBooleanValue(String key) {
		return getPrefs().getBoolean(key, false);
	}

	public String getStringValue(String key) {
		return getPrefs().getString(key, null);
	}

	public Integer getIntValue(String key) {
		// An absent key reads as 0, the same as a stored zero, so the two cannot be told apart.
		return getPrefs().getInt(key, 0);
	}
}
