/*
 * Keeps per-InterfaceType definitions of remote interfaces (URL, method, referer, extra info,
 * request params and response parsers) in an in-memory map backed by the SQLite tables interface,
 * params and parsers. Definitions come from XML, either the bundled config.xml asset or a fetched
 * file. parseConfig reads that XML and also writes properties items straight into the
 * PreferenceStore. Every parsed interface with a type goes to saveInterface, which deletes and
 * then inserts its rows, and is then put into the cache. On a cache miss, getInterface first
 * reloads from the database and falls back to the asset only after that.
 */
package cn.velrimex.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import cn.velrimex.model.InterfaceBean;
import cn.velrimex.model.InterfaceType;
import cn.velrimex.model.ParamBean;
import cn.velrimex.model.ParserBean;
import cn.velrimex.model.ParserType;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.util.WebRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 动态配置文件处理类<br>
 * 
 *
 */
public class ConfigManager {
	
    private static ConfigManager instance; 	
	private Context     context;
	/**
	 * Maps InterfaceType to InterfaceBean. Nothing here removes entries; loading the same type
	 * again replaces its entry.
	 */
	private Map         interfaceCache = new HashMap();
	private DatabaseHelper dbHelper;
	private PreferenceStore  configStore;
	
	private ConfigManager(Context context){
		this.context       = context;
		this.configStore   = PreferenceStore.getInstance(context);
		this.dbHelper      = new DatabaseHelper(this.context);
	}
	
	public static ConfigManager getInstance(Context context){
		if(instance==null){
			instance       = new ConfigManager(context);
		}
		return instance;
	}
	
	/**
	 * 取得配置接口信息
	 * @param interfaceType 接口类型
	 */
	public InterfaceBean getInterface(InterfaceType interfaceType){
		// Returns null only if the type is in neither the database nor the asset. With an empty
		// database, reloadConfigs already parses the asset, so a type the asset lacks leads to a
		// second parse here.
		if(this.interfaceCache.get(interfaceType)==null){
			this.reloadConfigs();
		}
	
		if(this.interfaceCache.get(interfaceType)==null){
			this.loadDefaultConfig();
		}
		return (InterfaceBean) this.interfaceCache.get(interfaceType);
	}
	
	/**
	 * Pull-parses the XML with boolean flags that record which section element is open, and routes
	 * each item element by those flags. The flags are checked independently, so an item inside
	 * params or parsers within an interface also goes through the interface-field matching: an
	 * item named "url" there both becomes a ParamBean and sets the interface URL. Lists are
	 * attached to the open interface when their closing tag arrives, and the interface joins the
	 * result at its own closing tag.
	 */
	public List parseConfig(InputStream is){

		XmlPullParser parser = Xml.newPullParser(); 
		//用于判断是属于哪个类型的节点
		boolean propertiesFlag = false;

		boolean interfaceFlag = false;
		boolean paramsFlag = false;
		boolean parsersFlag = false;
		InterfaceBean iBean = null;
		ParserBean    rBean = null;
		ParamBean     pBean = null;
		List result = null;
		List paramsList   = null;
		List parsersList  = null;
		//加载配置到properties中
		try { 
			// Input is decoded as UTF-8 regardless of any declaration in the stream.
			parser.setInput(is, "UTF-8");   
			int eventType = parser.getEventType(); 

			while (eventType != XmlPullParser.END_DOCUMENT) { 
				String tag = parser.getName(); 

				switch (eventType) {  
				case XmlPullParser.START_DOCUMENT:  
					// The result list is created at the start event that getEventType reports
					// before any tag.
					result = new ArrayList();
					break;  
				case XmlPullParser.START_TAG:  
					// Section and item tag names are compared without regard to case.
					if(tag.equalsIgnoreCase("properties")){
						propertiesFlag = true;
					}else if(tag.equalsIgnoreCase("interface")){
						iBean = new InterfaceBean();
						interfaceFlag = true;
					}else if(tag.equalsIgnoreCase("params")){
						paramsList = new ArrayList();
						paramsFlag = true;
					}else if(tag.equalsIgnoreCase("parsers")){
						parsersList = new ArrayList();
						parsersFlag = true;
					}else if(tag.equalsIgnoreCase("item")){
						// Attributes are looked up in the empty namespace, so prefixed attributes
						// are not matched.
						String pName = parser.getAttributeValue("", "name");
						String pValue = parser.getAttributeValue("", "value");						
						AppLog.logDebug("ConfigService","item:"+pName+"，v:"+pValue);
						
						if(interfaceFlag && iBean!=null){
							// The item's name selects which InterfaceBean field receives its
							// value; names matching none of the constants are ignored.
							if(StringUtils.nameEquals(URL, pName)){
								iBean.setUrl(pValue);
							}else if(StringUtils.nameEquals(METHOD, pName)){
								iBean.setMethod(pValue);
							}else if(StringUtils.nameEquals(REFERER, pName)){
								iBean.setReferer(pValue);
							}else if(StringUtils.nameEquals(TYPE, pName)){
								iBean.setInterfaceType(InterfaceType.fromCode(pValue));
							}else if(StringUtils.nameEquals(URL_P, pName)){
								iBean.setUrlPrefix(pValue);
							}else if(StringUtils.nameEquals(COOKIES, pName)){
								iBean.setExtraInfo(pValue);
							}
						}
						
						// Each property is saved at once as a one-entry map, so properties read
						// before a later parse error stay saved even though the result is
						// discarded.
						if(propertiesFlag){ //配置对象
							Map p = new HashMap();
							p.put(pName, pValue);
							configStore.saveAll(p);
						}
						
						if(paramsFlag){
							pBean = new ParamBean();
							String alias   = parser.getAttributeValue("", "alias");
							String refName = parser.getAttributeValue("", "refName");
							String refI    = parser.getAttributeValue("", "refI");
							
							pBean.setAlias(alias);
							pBean.setName(pName);
							pBean.setValue(pValue);
							pBean.setRefName(refName);
							// refI may be absent, in which case a null code goes to fromCode.
							pBean.setRefI(InterfaceType.fromCode(refI));
							paramsList.add(pBean);
						}
						
						if(parsersFlag){
							rBean = new ParserBean();
							String type = parser.getAttributeValue("", "type");
							rBean.setName(pName);
							rBean.setValue(pValue);
							rBean.setType(ParserType.fromValue(type));
							parsersList.add(rBean);
						}
					}
					break;  
				case XmlPullParser.END_TAG:
					// Only the four section tags change state on a closing event; closing item
					// tags are ignored.
					if(tag.equalsIgnoreCase("properties")){
						propertiesFlag = false;
					}else if(tag.equalsIgnoreCase("interface")){//一个interface节点结束
						interfaceFlag = false;
						// The bean is added even if no "type" item set its type; callers skip
						// beans whose type is null.
						result.add(iBean);
						iBean = null;
					}else if(tag.equalsIgnoreCase("params")){
						paramsFlag = false;
						// The collected list is attached to the interface that is currently open,
						// so params and parsers sections are read as nested inside an interface.
						iBean.setParamsList(paramsList);
						paramsList = null;
					}else if(tag.equalsIgnoreCase("parsers")){
						parsersFlag = false;
						iBean.setParsersList(parsersList);
						parsersList = null;
					}
					break;  
				default:
					break;
				}  
				// getName is null for text events, but only start and end tags use the name.
				eventType = parser.next();  
			}
			
			is.close();
		} catch (Exception e) { 
			e.printStackTrace(); 
			// 出错时不返回读了一半的配置，并关闭流
			result = new ArrayList();
			try { is.close(); } catch (IOException ce) { }
		} 
		
		return result;
	}
	
    /**
     * 更新默认的配置文件
     */
    public void loadDefaultConfig(){
		try {	

			// parseConfig closes the asset stream itself.
			List<InterfaceBean> configs = parseConfig(this.context.getAssets().open("config.xml"));

			for(InterfaceBean b : configs){
				AppLog.logDebug("ConfigService",b.toString());
				
				// Beans without a type are neither written to the database nor cached.
				if(b.getInterfaceType()!=null){
					saveInterface(b);
					this.interfaceCache.put(b.getInterfaceType(),b);
				}
			}
			
		} catch (IOException e) {
			AppLog.logErrorWithThrowable("ConfigService",e.getMessage(),e);
		}
    }
    
    /**
     * 保存接口
     */
    public void saveInterface(InterfaceBean iBean){
    	//为了简单起见先删除该接口的全部配置
    	deleteInterface(iBean);
    	// Deleting first makes this a replace: saving one type twice leaves one interface row and
    	// no duplicated params or parsers rows.
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	db.execSQL("insert into interface(i_type,url_prefix, url,method,referer,cookies) values(?,?,?,?,?,?)", 
    			new Object[]{iBean.getInterfaceType().getCode(),
    			             iBean.getUrlPrefix(),
    			             iBean.getUrl(),
    			             iBean.getMethod(),
    			             iBean.getReferer(),
    			             iBean.getExtraInfo()});
    	
    	if(iBean.getParamsList()!=null){
    		for(ParamBean pb : (List<ParamBean>)iBean.getParamsList()){
    			db.execSQL("insert into params(i_type,alias,name,value,ref_name,ref_i) values(?,?,?,?,?,?)",
    					new Object[]{iBean.getInterfaceType().getCode(),
    					pb.getAlias(),
    					pb.getName(),
    					pb.getValue(),
    					pb.getRefName(),
    					pb.getRefI()==null?"":pb.getRefI().getCode()});
    		}
    	}
    	
    	if(iBean.getParsersList()!=null){
    		for(ParserBean pb : (List<ParserBean>)iBean.getParsersList()){
    			db.execSQL("insert into parsers(i_type,name,type,value) values(?,?,?,?)",
    					new Object[]{iBean.getInterfaceType().getCode(),
    					pb.getName(),
    					pb.getType().getValue(),
    					pb.getValue()});
    		}
    	}
    }

	/**
	 * A blank url falls back to the built-in config address. Because parseConfig returns an empty
	 * list on a parse error, nothing is saved in that case except properties already written, and
	 * exceptions are only logged.
	 */
	public void loadRemoteConfig(String url) {
		try {
			if(StringUtils.isBlank(url)){
				url = "http://api.example/api/config.xml";
			}
			
			InputStream is = WebRequest.openStream(url, null, this.context, false, "api.example", null, null);
			for(InterfaceBean b : (List<InterfaceBean>) parseConfig(is)){

				AppLog.logDebug("ConfigService",b.toString());
				
				if(b.getInterfaceType()!=null){
					saveInterface(b);
					this.interfaceCache.put(b.getInterfaceType(),b);
				}
				
			}
		} catch (Exception e) {
			AppLog.logErrorWithThrowable("ConfigService",e.getMessage(),e);
		} 
	}

	/**
	 * Rebuilds the ParamBeans stored under one type code string; the cursor is closed before
	 * returning.
	 */
	public List queryParams(String i_type){
		List list = new ArrayList();
		
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from params where i_type = ?", new String[]{i_type});
		while(c.moveToNext()){
			String alias   = c.getString(c.getColumnIndex("alias"));
			String name    = c.getString(c.getColumnIndex("name"));
			String value   = c.getString(c.getColumnIndex("value"));
			String ref_name= c.getString(c.getColumnIndex("ref_name"));
			String ref_i   = c.getString(c.getColumnIndex("ref_i"));
	
			ParamBean pb = new ParamBean();
			pb.setAlias(alias);
			pb.setName(name);
			pb.setValue(value);
			pb.setRefName(ref_name);
			pb.setRefI(InterfaceType.fromCode(ref_i));
			
			list.add(pb);
		}
		c.close();
		return list;
	}
	
	/**
	 * An empty database, as on first run, loads the asset, which also persists it. Otherwise every
	 * row whose code maps to a type is put into the cache, replacing any entry for the same type.
	 */
	public void reloadConfigs(){
		List<InterfaceBean> list = queryInterfaces();
		if(list==null || list.size()==0){
			loadDefaultConfig();
		}else{
			for(InterfaceBean b : list)
				if(b.getInterfaceType()!=null)
			    this.interfaceCache.put(b.getInterfaceType(),b);
		}
	}

	/**
	 * Removes the type's rows from interface, params and parsers by its code.
	 */
	public void deleteInterface(InterfaceBean iBean) {
    	SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    	db.execSQL("delete from interface where i_type=?", new Object[]{iBean.getInterfaceType().getCode()});
    	db.execSQL("delete from params    where i_type=?", new Object[]{iBean.getInterfaceType().getCode()});
    	db.execSQL("delete from parsers   where i_type=?", new Object[]{iBean.getInterfaceType().getCode()});
	}
	
	/**
	 * Each interface row triggers two further queries, one for its params and one for its parsers.
	 */
	public List queryInterfaces(){
		List list = new ArrayList();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from interface", new String[]{});
		while(c.moveToNext()){
			String i_type    = c.getString(c.getColumnIndex("i_type"));
			String url_prefix= c.getString(c.getColumnIndex("url_prefix"));
			String url       = c.getString(c.getColumnIndex("url"));
			String method    = c.getString(c.getColumnIndex("method"));
			String referer   = c.getString(c.getColumnIndex("referer"));
			String cookies   = c.getString(c.getColumnIndex("cookies"));
			
			InterfaceBean interfaceBean = new InterfaceBean();
			interfaceBean.setInterfaceType(InterfaceType.fromCode(i_type));
			interfaceBean.setUrlPrefix(url_prefix);
			interfaceBean.setUrl(url);
			interfaceBean.setMethod(method);
			interfaceBean.setReferer(referer);
			interfaceBean.setExtraInfo(cookies);
			interfaceBean.setParamsList(queryParams(i_type));
			interfaceBean.setParsersList(queryParsers(i_type));
			
			list.add(interfaceBean);
		}
		c.close();
		return list;
	}

	/**
	 * A stored type string is mapped back through ParserType.fromValue, the reverse of what
	 * saveInterface writes.
	 */
	public List queryParsers(String i_type) {
		List list = new ArrayList();
		
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("select * from parsers where i_type = ?", new String[]{i_type});
		while(c.moveToNext()){
			String type    = c.getString(c.getColumnIndex("type"));
			String name    = c.getString(c.getColumnIndex("name"));
			String value   = c.getString(c.getColumnIndex("value"));
	
			ParserBean pb = new ParserBean();
			pb.setType(ParserType.fromValue(type));
			pb.setName(name);
			pb.setValue(value);
			
			list.add(pb);
		}
		c.close();
		return list;
	}
	
	/**
	 * Item names recognised inside an interface section by parseConfig.
	 */
	private static final String URL_P   = "url_p";
	private static final String URL     = "url";
	private static final String METHOD  = "method";
	private static final String TYPE    = "type";
	private static final String REFERER = "referer";
	private static final String COOKIES = "cookies";
	
}
