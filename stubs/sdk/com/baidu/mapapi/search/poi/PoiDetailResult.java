// Stand-in for the Baidu search SDK's POI detail answer (only a listener parameter: no detail search is offered).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
	PoiDetailResult() {
	}
}
