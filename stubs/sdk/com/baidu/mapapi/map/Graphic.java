// Stand-in for the Baidu map SDK's graphic: a geometry with its symbol.
package com.baidu.mapapi.map;

public class Graphic {

	private Geometry geometry;
	private Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}
}
