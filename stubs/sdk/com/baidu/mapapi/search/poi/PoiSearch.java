// Stand-in for the Baidu POI search service: answers searchInCity from the small POI table below, on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	/** city, name, address, lat, lon. The Beijing ones lie around the default device location. */
	private static final Object[][] POIS = {
			{"北京市", "王府井百货大楼", "北京市东城区王府井大街255号", 39.9146, 116.4108},
			{"北京市", "东方广场", "北京市东城区东长安街1号", 39.9093, 116.4094},
			{"北京市", "北京饭店", "北京市东城区东长安街33号", 39.9087, 116.4067},
			{"北京市", "天安门广场", "北京市东城区东长安街", 39.9031, 116.3977},
			{"北京市", "故宫博物院", "北京市东城区景山前街4号", 39.9163, 116.3972},
			{"北京市", "王府井小吃街", "北京市东城区王府井大街", 39.9117, 116.4104},
			{"北京市", "北京协和医院", "北京市东城区帅府园1号", 39.9130, 116.4160},
			{"北京市", "中国国家博物馆", "北京市东城区东长安街16号", 39.9052, 116.4015},
			{"北京市", "东单体育中心", "北京市东城区东单北大街", 39.9116, 116.4181},
			{"北京市", "北京站", "北京市东城区毛家湾胡同甲13号", 39.9029, 116.4270},
			{"上海市", "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", 31.2397, 121.4998},
			{"上海市", "南京路步行街", "上海市黄浦区南京东路", 31.2355, 121.4800},
			{"上海市", "上海火车站", "上海市静安区秣陵路303号", 31.2495, 121.4559},
	};

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** POIs of the option's city whose name or address contains the keyword, at most pageCapacity. */
	public boolean searchInCity(PoiCitySearchOption option) {
		if (option.city == null || option.keyword == null) {
			return false;
		}
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (Object[] row : POIS) {
			if (found.size() >= option.pageCapacity) {
				break;
			}
			String city = (String) row[0];
			boolean sameCity = city.startsWith(option.city) || option.city.startsWith(city);
			if (sameCity && (((String) row[1]).contains(option.keyword) || ((String) row[2]).contains(option.keyword))) {
				PoiInfo p = new PoiInfo();
				p.city = city;
				p.name = (String) row[1];
				p.address = (String) row[2];
				p.location = new LatLng((Double) row[3], (Double) row[4]);
				found.add(p);
			}
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(found.isEmpty() ? null : found));
				}
			}
		});
		return true;
	}
}
