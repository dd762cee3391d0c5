/*
 * Builds an HTTP request from a configured InterfaceBean and either extracts named fields from the
 * response text or returns the raw response stream. Each parameter's value comes from one of three
 * places: the configured value, the caller's attribute named by the parameter's alias, or a field
 * parsed from another configured interface, which is requested first and can recurse. The URL is
 * the interface's prefix plus its path. The marker prefix "url_p_default" is swapped for the
 * stored preference of the same key. requestFields then runs each configured parser over the
 * response text, and requestStream hands back the open stream instead.
 */
package cn.velrimex.service;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.ParamBean;
import cn.velrimex.model.ParserBean;
import cn.velrimex.model.ParserType;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

public class InterfaceService {

	/**
	 * Single shared instance, created on the first getInstance call; the context passed on later
	 * calls is ignored.
	 */
	private static InterfaceService instance;
	private Context context;
	private ConfigManager interfaceConfig;
	private PreferenceStore preferences;

	/**
	 * private constructor
	 */
	private InterfaceService(Context context) {
		this.context = context;
		preferences = PreferenceStore.getInstance(context);
		interfaceConfig = ConfigManager.getInstance(context);
	}

	public static InterfaceService getInstance(Context context) {
		if (instance == null) {
			instance = new InterfaceService(context);
		}
		return instance;
	}

	/**
	 * Returns a map holding the raw text under "response" plus one entry per parser, keyed by
	 * parser name, with null where the parser found nothing.
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	public Map requestFields(InterfaceBean interfaceBean,
			Map dataAttributes) {
		// Insertion order is kept so parameters are sent in their configured order.
		Map params = new LinkedHashMap();
		boolean isPost = false;
		if (StringUtils.isEqual(interfaceBean.getMethod(), "POST")) {
			isPost = true;
		}

		if (interfaceBean.getParamsList() != null) {
			for (ParamBean paramBean : (List<ParamBean>) interfaceBean.getParamsList()) {
				String value = paramBean.getValue();

				// A non-empty alias replaces the configured value with the caller's attribute. The
				// value is null when that key or the attributes are absent.
				if (StringUtils.isNotEmpty(paramBean.getAlias())) {
					value = dataAttributes == null ? null : (String) dataAttributes.get(paramBean.getAlias());
				}
				// A reference overrides the alias lookup. The referenced interface is requested
				// with no attributes, and its parsed field named by this parameter's alias becomes
				// the value.
				if (paramBean.getRefI() != null) {
					InterfaceBean interfaceBeanRef = interfaceConfig
							.getInterface(paramBean.getRefI());
					Map refFields = requestFields(interfaceBeanRef, null);
					value = (String) refFields.get(paramBean.getAlias());
				}

				params.put(paramBean.getName(), value);
			}
		}
		StringBuilder url = new StringBuilder();
		// For example, prefix "url_p_default" with path "/login" gives the stored base address
		// followed by "/login".
		if (StringUtils.isEqual(interfaceBean.getUrlPrefix(),
				"url_p_default")) {
			url.append(preferences
					.getStringValue("url_p_default"));
		} else {
			url.append(interfaceBean.getUrlPrefix());
		}
		url.append(interfaceBean.getUrl());
		String responseStr = WebRequest.readText(url.toString(), params,
				context, isPost, null, interfaceBean.getReferer(),
				null);

		Map fields = new HashMap();
		// A parser named "response" would overwrite the raw text stored here.
		fields.put("response", responseStr);
		if (interfaceBean.getParsersList() != null) {
			for (ParserBean parserBean : (List<ParserBean>) interfaceBean.getParsersList()) {
				String value = null;
				if (parserBean.getType() == ParserType.JSON) {
					// 自带异常捕捉
					try {
						// The whole response must be a JSON object. If the member is missing or
						// null, or the text is not valid JSON, the value stays null because the
						// exception is swallowed.
						JSONObject json = new JSONObject(responseStr);
						if (!json.isNull(parserBean.getName())) {
							value = json.getString(parserBean.getName());
						}
					} catch (Exception e) {
					}
				} else if (parserBean.getType() == ParserType.CONTENT) {
					// Yields "true" when the text is present and null otherwise, never "false".
					if (responseStr.contains(parserBean.getValue())) {
						value = "true";
					}
				} else if (parserBean.getType() == ParserType.PATTERN) {
					// The configured pattern needs at least one capturing group, since group 1 of
					// the first match is taken. An empty capture is turned into null.
					Matcher matcher = Pattern.compile(parserBean.getValue())
							.matcher(responseStr);
					if (matcher.find()) {
						value = matcher.group(1);
						if (!StringUtils.isNotEmpty(value)) {
							value = null;
						}
					}
				} else if (parserBean.getType() == ParserType.ELEMENT) {
					// value of the first matching element
					for (Element element : Jsoup.parse(responseStr).select(
							parserBean.getValue())) {
						// Jsoup's val() gives the element's form value, so this suits input-style
						// elements.
						value = element.val();
						break;
					}
				}

				AppLog.logDebug("InterfaceService", "parser field:"
						+ parserBean.getName() + ",type:"
						+ parserBean.getType() + ",typeValue:"
						+ parserBean.getValue() + ",value:" + value);
				// A later parser with the same name overwrites an earlier one.
				fields.put(parserBean.getName(), value);
			}
		}

		return fields;
	}

	/**
	 * Builds parameters and URL exactly as requestFields does, but returns the opened stream for
	 * the caller to read and close, or null if opening threw.
	 */
	@SuppressWarnings("unchecked")
	public InputStream requestStream(InterfaceBean interfaceBean,
                              Map dataAttributes) {
		InputStream stream = null;

		Map params = new LinkedHashMap();
		boolean isPost = false;
		if (StringUtils.isEqual(interfaceBean.getMethod(), "POST")) {
			isPost = true;
		}

		if (interfaceBean.getParamsList() != null) {
			for (ParamBean paramBean : (List<ParamBean>) interfaceBean.getParamsList()) {
				String value = paramBean.getValue();

				if (StringUtils.isNotEmpty(paramBean.getAlias())) {
					value = dataAttributes == null ? null : (String) dataAttributes.get(paramBean.getAlias());
				}
				// 含有其他连接获取值
				if (paramBean.getRefI() != null) {
					InterfaceBean interfaceBeanRef = interfaceConfig
							.getInterface(paramBean.getRefI());

					// Referenced interfaces are still fetched as parsed text, even when the outer
					// request wants a stream.
					Map refFields = requestFields(interfaceBeanRef, null);

					value = (String) refFields.get(paramBean.getAlias());
				}

				params.put(paramBean.getName(), value);
			}
		}
		StringBuilder url = new StringBuilder();
		if (StringUtils.isEqual(interfaceBean.getUrlPrefix(),
				"url_p_default")) {
			url.append(preferences
					.getStringValue("url_p_default"));
		} else {
			url.append(interfaceBean.getUrlPrefix());
		}
		url.append(interfaceBean.getUrl());
		try {
			stream = WebRequest.openStream(url.toString(), params,
					context, isPost, null,
					interfaceBean.getReferer(), null);
		} catch (Exception e) {
			AppLog.logErrorWithThrowable("InterfaceService", e.getMessage(), e);
		}

		return stream;
	}
}
