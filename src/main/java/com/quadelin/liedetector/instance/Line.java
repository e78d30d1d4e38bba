/*
 * One horizontal run of pixels on row y, from start to finish inclusive. It is widened point by
 * point and trimmed or stretched by Contour.
 */
package com.quadelin.liedetector.instance;

public class Line {
	
	private int _start;
	
	private int _finish;
	
	private int _y;

	public Line() {
		
	}
	
	public Line(int start, int finish) {
		_start = start;
		_finish = finish;
	}
	
	public Line(int start, int finish, int y) {
		_start = start;
		_finish = finish;
		_y = y;
	}
	
	/**
	 * Widens the run to include x; a point already inside leaves it unchanged.
	 */
	public void handle(int x) {
		if (x < _start) {
			_start = x;
		}
		else if (x > _finish) {
			_finish = x;
		}
	}
	
	public int getStart() {
		return _start;
	}
	
	public void setStart(int start) {
		_start = start;
	}
	
	public int getFinish() {
		return _finish;
	}
	
	public void setFinish(int finish) {
		_finish = finish;
	}

	public int getY() {
		return _y;
	}
	
	public void setY(int y) {
		_y = y;
	}
	
	/**
	 * The length is inclusive: start 3 and finish 5 give 3.
	 */
	public int getLength() {
		return _finish - _start + 1;
	}
}
