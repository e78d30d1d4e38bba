/*
 * Mutable integer bounds kept as four edges, set through the constructors or the setters. Width
 * and height are plain differences of the stored edges, so left 2 and right 5 give width 3.
 */
package com.quadelin.liedetector.instance;

public class Rectangle {
	
	private int _left;
	
	private int _top;
	
	private int _right;
	
	private int _bottom;

	/**
	 * Empty bounds: the first line that Contour.addLine gives sets all four edges.
	 */
	public Rectangle() {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}
	
	public Rectangle(int left, int top, int right, int bottom) {
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
	}
	
	public int getLeft() {
		return _left;
	}
	
	public void setLeft(int left) {
		_left = left;
	}
	
	public int getTop() {
		return _top;
	}
	
	public void setTop(int top) {
		_top = top;
	}
	
	public int getRight() {
		return _right;
	}
	
	public void setRight(int right) {
		_right = right;
	}
	
	public int getBottom() {
		return _bottom;
	}
	
	public void setBottom(int bottom) {
		_bottom = bottom;
	}
	
	/**
	 * On the empty bounds from the no-argument constructor, MIN_VALUE minus MAX_VALUE wraps round
	 * to 1, and getHeight does the same.
	 */
	public int getWidth() {
		return _right - _left;
	}
	
	public int getHeight() {
		return _bottom - _top;
	}
}
