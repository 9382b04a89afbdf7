/*
 * Stand-in for the pie chart library's slice, which no package registry serves: one value and
 * the colour it is drawn in.
 */
package com.echo.holographlibrary;

public class PieSlice {
	private int color;
	private float value;

	public void setColor(int color) {
		this.color = color;
	}

	public void setValue(float value) {
		this.value = value;
	}

	int getColor() {
		return color;
	}

	float getValue() {
		return value;
	}
}
