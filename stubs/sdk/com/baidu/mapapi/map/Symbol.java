// Stand-in for the Baidu map SDK's drawing style; it keeps what it is given.
package com.baidu.mapapi.map;

public class Symbol {

	private Color color;
	private int width;
	private Stroke stroke;

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.width = width;
	}

	public void setSurface(Color color, int status, int width, Stroke stroke) {
		this.color = color;
		this.width = width;
		this.stroke = stroke;
	}

	public Color getColor() {
		return color;
	}

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		public Color() {
		}

		public Color(int argb) {
			alpha = argb >>> 24;
			red = (argb >> 16) & 0xff;
			green = (argb >> 8) & 0xff;
			blue = argb & 0xff;
		}
	}

	public static class Stroke {
		public int strokeWidth;
		public Color color;

		public Stroke(int width, Color color) {
			this.strokeWidth = width;
			this.color = color;
		}
	}
}
