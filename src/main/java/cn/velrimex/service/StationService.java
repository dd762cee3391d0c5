/*
 * Builds station lookups from a fixed table of name and telecode pairs. Both finders rebuild the
 * list through loadStations and scan it in table order, so the first exact match wins and a miss
 * returns null.
 */
package cn.velrimex.service;

import java.util.ArrayList;
import java.util.List;

import cn.velrimex.model.NameValueBean;

/**
 * The built-in station list: each station's display name and its telecode, the code that the
 * ticket server's queries take.
 */
public class StationService {

    /**
     * Each row is {name, telecode}; loadStations reads index 0 as the name and index 1 as the
     * value.
     */
    private static final String[][] STATIONS = {
            {"北京", "BJP"}, {"北京南", "VNP"}, {"北京西", "BXP"}, {"天津", "TJP"},
            {"石家庄", "SJP"}, {"济南", "JNK"}, {"济南西", "JGK"}, {"南京", "NJH"},
            {"南京南", "NKH"}, {"苏州", "SZH"}, {"上海", "SHH"}, {"上海虹桥", "AOH"},
            {"杭州", "HZH"}, {"杭州东", "HGH"}, {"郑州", "ZZF"}, {"武汉", "WHN"},
            {"长沙", "CSQ"}, {"广州", "GZQ"}, {"广州南", "IZQ"}, {"深圳", "SZQ"},
            {"西安", "XAY"}, {"成都", "CDW"}, {"重庆", "CQW"}, {"沈阳", "SYT"},
            {"哈尔滨", "HBB"}};

    // A new list each call, so a caller may filter it in place.
    public static List<NameValueBean> loadStations() {
        List<NameValueBean> stations = new ArrayList<NameValueBean>();
        for (String[] station : STATIONS) {
            NameValueBean bean = new NameValueBean();
            bean.name = station[0];
            bean.value = station[1];
            stations.add(bean);
        }
        return stations;
    }

    /**
     * Case-sensitive match on the telecode, so "bjp" finds nothing. A null code returns null,
     * because equals on a non-null string is false for null.
     */
    public static NameValueBean findByCode(String code) {
        for (NameValueBean station : loadStations()) {
            if (station.value.equals(code)) {
                return station;
            }
        }
        return null;
    }

    /**
     * Exact match on the display name, so "北京南" finds only that row and never "北京".
     */
    public static NameValueBean getStationByName(String name) {
        for (NameValueBean station : loadStations()) {
            if (station.name.equals(name)) {
                return station;
            }
        }
        return null;
    }
}
