// Stand-in for the Baidu map SDK: a tapped map POI (never produced: the map draws nothing).
package com.baidu.mapapi.map;

public class MapPoi {
}
