/*
 * Account operations on top of the configured interfaces. checkUpdate fetches a JSON document and
 * writes some of its flags to preferences. It returns the rest as a ConfigBean. login and register
 * call InterfaceService.requestFields with the caller's values as attributes and turn the parsed
 * "success" and "message" fields into a MessageBean. Registration chains three requests (username
 * check, email check, submit) and stops at the first that does not report "true".
 */
package cn.velrimex.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.velrimex.model.ConfigBean;
import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.MessageBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

public class LoginService {

	/**
	 * Shared instance from getInstance; the constructor is public, so other instances can also be
	 * made directly.
	 */
	private static LoginService instance;

	private ConfigManager interfaceConfig;

	private InterfaceService interfaceService;

	private Context context;

	private String loginUrl = "https://dynamic.12306.cn/otsweb/loginAction.do?method=login";

	private PreferenceStore preferences;

	public LoginService(Context context) {
		this.context = context;
		this.interfaceService = InterfaceService.getInstance(context);
		interfaceConfig = ConfigManager.getInstance(context);
		preferences = PreferenceStore.getInstance(context);
	}

	public static LoginService getInstance(Context context) {
		if (instance == null) {
			instance = new LoginService(context);
		}
		return instance;
	}

	/**
	 * Returns null when the response cannot be read as a JSON object; otherwise it returns a bean
	 * with only the keys present in the response set.
	 */
	public ConfigBean checkUpdate(String channel, int versionCode,
			String packageName) {
		String url = "https://update.example/api/update.php?channel="
				+ channel + "&versionCode=" + versionCode + "&packageName="
				+ packageName;
		ConfigBean result = null;
		ConfigBean configBean = new ConfigBean();
		String updatemsg = WebRequest.readText(url, null, context, false,
				"update.example", null, null);
		try {
			JSONObject obj = new JSONObject(updatemsg);
			Map maps;
			// Each flag is saved on its own through a one-entry map. isResign and isShare go only
			// to preferences, while isRefresh, refreshS and refreshC go to both preferences and
			// the bean.
			if (!obj.isNull("isResign")) {
				boolean isResign = obj.getBoolean("isResign");
				maps = new HashMap();
				maps.put("isResign", isResign);
				preferences.saveAll(maps);
			}

			if (!obj.isNull("isRefresh")) {
				boolean isRefresh = obj.getBoolean("isRefresh");
				maps = new HashMap();
				maps.put("isRefresh", isRefresh);
				preferences.saveAll(maps);

				configBean.setRefresh(isRefresh);
			}

			if (!obj.isNull("refreshS")) {
				// A non-numeric refreshS throws JSONException, so null is returned even though the
				// earlier flags are already saved.
				int refreshS = obj.getInt("refreshS");
				maps = new HashMap();
				maps.put("refreshS", refreshS);
				preferences.saveAll(maps);

				configBean.setRefreshS(refreshS);
			}

			if (!obj.isNull("refreshC")) {
				int refreshC = obj.getInt("refreshC");
				maps = new HashMap();
				maps.put("refreshC", refreshC);
				preferences.saveAll(maps);

				configBean.setRefreshC(refreshC);
			}

			if (!obj.isNull("msg")) {
				configBean.setMsg(obj.getString("msg"));
			}

			if (!obj.isNull("url")) {
				configBean.setUrl(obj.getString("url"));
			}

			if (!obj.isNull("isUpdate")) {
				configBean.setUpdate(obj.getBoolean("isUpdate"));
			}

			if (!obj.isNull("isShare")) {
				boolean isShare = obj.getBoolean("isShare");
				maps = new HashMap();
				maps.put("isShare", isShare);
				preferences.saveAll(maps);
			}

			if (!obj.isNull("reloadConfig")) {
				configBean.setReloadConfig(obj.getBoolean("reloadConfig"));
			}

			if (!obj.isNull("reloadVersion")) {
				configBean.setReloadVersion(obj.getInt("reloadVersion"));
			}

			if (!obj.isNull("configUrl")) {
				configBean.setConfigUrl(obj.getString("configUrl"));
			}

			if (!obj.isNull("jumpUrl")) {
				configBean.setJumpUrl(obj.getString("jumpUrl"));
			}

			// The bean is returned only when every present key parsed; one bad key discards it.
			result = configBean;
		} catch (JSONException e) {
			AppLog.logErrorWithThrowable("LoginService", e.getMessage(), e);
		}

		return result;
	}

	public MessageBean login(String username, String password,
			String randCode) {
		// These keys are what the login interface's parameters look up through their aliases.
		Map params = new HashMap();
		params.put("username", username);
		params.put("password", password);
		params.put("randCode", randCode);

		InterfaceBean interfaceBean = interfaceConfig
				.getInterface(InterfaceType.LOIGN);
		Map loginResult = interfaceService.requestFields(interfaceBean, params);
		MessageBean messageBean = new MessageBean();
		// Only a parsed "success" of exactly "true" counts, for example from a CONTENT parser that
		// matched. The greeting uses the parsed "username" field.
		if (StringUtils.isEqual((String) loginResult.get("success"), "true")) {
			messageBean.setMessage((String) loginResult.get("username") + "，您好！");
			messageBean.setSuccess(true);
		} else {
			String message;
			// A non-empty "randErr" field takes precedence and reports a wrong verification code.
			// Otherwise the server's "message" is used, with a fixed busy message when it is
			// empty.
			if (StringUtils.isNotEmpty((String) loginResult.get("randErr"))) {
				message = "验证码输入错误!";
			} else {
				message = (String) loginResult.get("message");
				if (StringUtils.isEmpty(message)) {
					message = "12306系统繁忙，请稍后再试！";
				}
			}
			messageBean.setMessage(message);
			messageBean.setSuccess(false);
		}

		return messageBean;
	}

	/**
	 * The same attribute map feeds all three requests, so it must carry every key the
	 * username-check, email-check and register interfaces read by alias.
	 */
	public MessageBean register(Map map) {
		MessageBean messageBean = new MessageBean();

		InterfaceBean interfaceBean = interfaceConfig
				.getInterface(InterfaceType.REGISTER_CHECK_USERNAME);
		Map usernameCheck = interfaceService
				.requestFields(interfaceBean, map);
		// Any value other than "true", including null when the parser matched nothing, is reported
		// as the username being taken.
		if (!StringUtils.isEqual((String) usernameCheck.get("success"), "true")) {
			messageBean.setSuccess(false);
			messageBean.setMessage("该用户名已经占用，请重新选择用户名");
		} else {
			interfaceBean = interfaceConfig
					.getInterface(InterfaceType.REGISTER_CHECK_EMAIL);
			Map emailCheck = interfaceService.requestFields(interfaceBean,
					map);
			if (!StringUtils.isEqual((String) emailCheck.get("success"),
					"true")) {
				messageBean.setSuccess(false);
				messageBean.setMessage("电子邮件地址已被注册，请使用其他email！");
			} else {
				interfaceBean = interfaceConfig
						.getInterface(InterfaceType.REGISTER);
				Map registerResult = interfaceService.requestFields(
						interfaceBean, map);
				if (StringUtils.isEqual((String) registerResult.get("success"),
						"true")) {
					messageBean.setSuccess(true);
					messageBean.setMessage("注册成功！");
				} else {
					messageBean.setSuccess(false);
					String message = (String) registerResult.get("message");
					if (StringUtils.isEmpty(message)) {
						message = "注册失败！请稍候重试！";
					}
					messageBean.setMessage(message);
				}
			}
		}

		return messageBean;
	}
}
