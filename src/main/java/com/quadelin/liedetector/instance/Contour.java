/*
 * Describes one blob as horizontal pixel runs grouped by row. addLine grows it, and fill trims
 * thin edge rows and sides, closes the gaps between runs in a row, and derives area, perimeter,
 * centre, zone and symmetry. fill compares these with a circle whose diameter is the larger
 * bounding side plus one, which gives ratios that isCircle checks against Config and getRating
 * weights into one score. Every measurement comes from fill, so fill must run after all addLine
 * calls and before isCircle, getRating or the getters.
 */
package com.quadelin.liedetector.instance;

import com.quadelin.liedetector.imageprocessing.ThresholdedPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Contour {
	
	private int _id;
	
	/**
	 * Runs keyed by row y. addLine keeps each row's list ordered by start, which fill relies on
	 * when it stretches each run to the next.
	 */
	private Map<Integer, ArrayList<Line>> _lines = new HashMap<Integer, ArrayList<Line>>();
	
	private Rectangle _boundariesBind;
	
	/**
	 * Running pixel counts left and right of _halfX and above and below _halfY. They are never
	 * reset, so a second fill adds onto them.
	 */
	private Rectangle _symmetry = new Rectangle(0, 0, 0, 0);
	
	private int _realArea = 0;
	
	private double _calculatedArea = 0;
	
	private double _faultArea;
	
	private int _realPerimeter = 0;
	
	private double _calculatedPerimeter = 0;
	
	private double _faultPerimeter;
	
	private ThresholdedPicture _parent;
	
	private int _halfX, _halfY;
	
	private float _imparity;
	
	private float _symHor;
	
	private float _symVer;
	
	private float _symAvg;
	
	private float _radius;
	
	private int _zoneId;
	
	public ThresholdedPicture getParent() {
		return _parent;
	}

	public void setParent(ThresholdedPicture parent) {
		this._parent = parent;
	}

	public Contour(int id, ThresholdedPicture parent) {
		_boundariesBind = new Rectangle();
		_id = id;
		_parent = parent;
	}

	/**
	 * Grows the bounding box to cover the run, then inserts it before the first stored run in its
	 * row that starts after its finish. For example, a row holding [2..4] and [10..12] takes
	 * [6..8] at index 1.
	 */
	public void addLine(Line line) {
		if (line.getStart() < _boundariesBind.getLeft())
			_boundariesBind.setLeft(line.getStart());
		if (line.getY() < _boundariesBind.getTop())
			_boundariesBind.setTop(line.getY());
		if (line.getFinish() > _boundariesBind.getRight())
			_boundariesBind.setRight(line.getFinish());
		if (line.getY() > _boundariesBind.getBottom())
			_boundariesBind.setBottom(line.getY());

		ArrayList<Line> lines = _lines.get(line.getY());
		int i = 0;
		if (lines == null) {
			lines = new ArrayList<Line>();
		}

		for (Line oldLine : lines) {
			if (oldLine.getStart() > line.getFinish()) {
				break;
			} else {
				i++;
			}
		}
		lines.add(i, line);

		_lines.put(line.getY(), lines);
	}

	public Map<Integer, ArrayList<Line>> getLines() {
		return _lines;
	}

	public void fill() {
		int area = 0;

		// A row whose edge length, or a side whose run count, is at most a third of the box is
		// treated as stray edge pixels.
		int discardCapH = Math.round(_boundariesBind.getHeight() / 3);
		int discardCapW = Math.round(_boundariesBind.getWidth() / 3);

		List<Line> leftLines = new ArrayList<Line>();
		List<Line> rightLines = new ArrayList<Line>();

		for (Iterator<Map.Entry<Integer, ArrayList<Line>>> iter = _lines.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, ArrayList<Line>> entry = iter.next();
			ArrayList<Line> lines = entry.getValue();

			if (lines.size() <= 1) {
				Line line = lines.get(0);

				// Make sure each band has a minimum whitish amount of pixels
				// in order to keep it around

				if (line.getStart() == _boundariesBind.getLeft())
					leftLines.add(line);

				if (line.getFinish() == _boundariesBind.getRight())
					rightLines.add(line);

				// A single-pixel row is dropped, and only the first matching box edge moves in by
				// one.
				if (line.getLength() <= 1) {
					if (line.getY() == _boundariesBind.getBottom()) {
						_boundariesBind.setBottom(_boundariesBind.getBottom() - 1);
					} else if (line.getY() == _boundariesBind.getTop()) {
						_boundariesBind.setTop(_boundariesBind.getTop() + 1);
					} else if (line.getStart() == _boundariesBind.getLeft()) {
						_boundariesBind.setLeft(_boundariesBind.getLeft() + 1);
					} else if (line.getStart() == _boundariesBind.getRight()) {
						_boundariesBind.setRight(_boundariesBind.getRight() - 1);
					}

					lines.remove(0);
					iter.remove();
				}
			} else {

				int totalLengthUp = 0;
				int totalLengthDown = 0;

				for (Line line : lines) {
					// tell if this is a lefter or righter line or both
					if (line.getStart() == _boundariesBind.getLeft())
						leftLines.add(line);

					if (line.getFinish() == _boundariesBind.getRight())
						rightLines.add(line);

					// calculate total length of upper and lower-most lines
					// to analyze and discard them

					if (line.getY() == _boundariesBind.getBottom()) {
						totalLengthDown += line.getLength();
					} else if (line.getY() == _boundariesBind.getTop()) {
						totalLengthUp += line.getLength();
					}
				}

				// Only one of the two totals can be nonzero for a row, since the row is either the
				// bottom or the top. Middle rows have both totals at zero and are kept.
				boolean tlu = (totalLengthUp > 0 && totalLengthUp <= discardCapH);
				boolean tld = (totalLengthDown > 0 && totalLengthDown <= discardCapH);

				// discard line if its length is within 1/3 of the boundary
				// height
				if (tlu || tld) {
					if (tlu)
						_boundariesBind.setTop(_boundariesBind.getTop() + 1);
					else if (tld)
						_boundariesBind.setBottom(_boundariesBind.getBottom() - 1);

					lines.clear();
					iter.remove();
				}
			}
		}

		// shrink the boundaries from sides only if their line count is within
		// 1/3 of the boundary width
		if (leftLines.size() > 0 && leftLines.size() <= discardCapW) {
			leftLines.get(0).setStart((leftLines.get(0).getStart() + 1));
			_boundariesBind.setLeft(_boundariesBind.getLeft() + 1);
		}

		leftLines.clear();

		if (rightLines.size() > 0 && rightLines.size() <= discardCapW) {
			rightLines.get(0).setFinish((rightLines.get(0).getFinish() - 1));
			_boundariesBind.setRight(_boundariesBind.getRight() - 1);
		}

		rightLines.clear();

		_halfX = _boundariesBind.getRight() + _boundariesBind.getLeft();
		_halfX /= 2;
		_halfY = _boundariesBind.getBottom() + _boundariesBind.getTop();
		_halfY /= 2;

		// The centre row divided by PictureZones: for example, _halfY 40 with 6 zones gives zone
		// 6.
		_zoneId = _halfY / Config.PictureZones;

		// Each run except a row's last is stretched to end just before the next run, so the row
		// counts its whole span. For example, [2..4] and [10..12] become 8 + 3 = 11 pixels,
		// covering 2..12, and symmetry is taken on the stretched runs.
		for (ArrayList<Line> lines : _lines.values()) {
			if (lines.size() <= 1) {
				area += lines.get(0).getLength();
				calculateSymmetry(lines.get(0));
			} else {
				int i = 0;
				for (Line line : lines) {
					if ((i + 1) >= lines.size()) {
						area += line.getLength();
						calculateSymmetry(line);
						break;
					}
					line.setFinish(lines.get(i + 1).getStart() - 1);
					area += line.getLength();
					calculateSymmetry(line);
					i++;
				}
			}
		}
		_realArea = area;

		calculatePerimeter();

		// Each symmetry ratio is the smaller side over the larger: for example, left 30 and right
		// 24 gives 0.8.
		_symHor = (float) Math.min(_symmetry.getLeft(), _symmetry.getRight())
				/ Math.max(_symmetry.getLeft(), _symmetry.getRight());

		_symVer = (float) Math.min(_symmetry.getBottom(), _symmetry.getTop())
				/ Math.max(_symmetry.getBottom(), _symmetry.getTop());

		_symAvg = (_symHor + _symVer);
		_symAvg /= 2;

		int maxDim = Math.max(_boundariesBind.getWidth(), _boundariesBind.getHeight());
		int minDim = Math.min(_boundariesBind.getWidth(), _boundariesBind.getHeight());

		// With a zero-sized side, the radius, fault ratios and imparity keep their earlier values
		// (zero on a fresh contour), so isCircle fails on the area fault.
		if (maxDim == 0 || minDim == 0) {
			return;
		}

		// For example, maxDim 6 gives radius 3.5, a calculated area of about 38.48 and a perimeter
		// of about 21.99. Against a real area of 31, the area fault is about 0.81.
		_radius = (float) (maxDim + 1) / 2;

		_calculatedArea = Math.PI * Math.pow(_radius, 2);
		_calculatedPerimeter = 2 * Math.PI * _radius;

		_faultArea = Math.min(area, _calculatedArea) / Math.max(area, _calculatedArea);

		_faultPerimeter = Math.min(_realPerimeter, _calculatedPerimeter)
				/ Math.max(_realPerimeter, _calculatedPerimeter);

		_imparity = (float) minDim / maxDim;
	}

	/**
	 * Splits one run about the centre. With _halfX 10, [7..12] adds 3 left and 2 right and leaves
	 * the centre pixel out, while [12..14] adds its full 3 right. A run on row _halfY counts
	 * toward both top and bottom. Each call also adds 1 to left, or to top, when width or height
	 * plus one is even, so that bonus grows with the run count.
	 */
	private void calculateSymmetry(Line line) {
		boolean evenHor = ((_boundariesBind.getWidth() + 1) % 2 == 0);
		boolean evenVer = ((_boundariesBind.getHeight() + 1) % 2 == 0);

		// add counts for even boundary width or height
		int symL = evenHor ? 1 : 0, symR = 0, symT = evenVer ? 1 : 0, symB = 0;

		// discover symmetry
		int left = _halfX - line.getStart();
		int right = line.getFinish() - _halfX;

		if (left < 0)
			symR += line.getLength();
		else if (left > 0 && right >= 0)
			symL += left;

		if (right < 0)
			symL += line.getLength();
		else if (right > 0 && left >= 0)
			symR += right;

		symT += (line.getY() <= _halfY) ? line.getLength() : 0;
		symB += (line.getY() >= _halfY) ? line.getLength() : 0;

		_symmetry.setLeft(_symmetry.getLeft() + symL);
		_symmetry.setRight(_symmetry.getRight() + symR);
		_symmetry.setTop(_symmetry.getTop() + symT);
		_symmetry.setBottom(_symmetry.getBottom() + symB);
	}

	/**
	 * Counts two pixels per remaining row plus the lengths of the top and bottom rows. A one-row
	 * box counts that row twice, and the total adds onto any earlier fill.
	 */
	private void calculatePerimeter() {
		_realPerimeter += _lines.size() * 2;

		ArrayList<Line> FirstLines = _lines.get(_boundariesBind.getTop());
		ArrayList<Line> LastLines = _lines.get(_boundariesBind.getBottom());

		if (FirstLines != null) {
			for (Line firstLine : FirstLines) {
				_realPerimeter += firstLine.getLength();
			}
		}

		if (LastLines != null) {
			for (Line lastLine : LastLines) {
				_realPerimeter += lastLine.getLength();
			}
		}

	}

	public int getId() {
		return _id;
	}

	/**
	 * With the default EyeArea of 12..50, the calculated area allows maxDim from 3 (radius 2, area
	 * 12.57) to 6. Radius 4 gives 50.27, which is too large.
	 */
	public boolean isCircle() {
		return (_faultArea >= Config.EyeAreaMaxFault && _realArea >= Config.EyeArea.getStart()
				&& _realArea <= Config.EyeArea.getFinish() && _calculatedArea >= Config.EyeArea.getStart()
				&& _calculatedArea <= Config.EyeArea.getFinish() && _imparity >= Config.EyeMinImparity && ((_symHor >= Config.EyeMinSymmetryHor && _symVer >= Config.EyeMinSymmetryVer) || _symAvg >= Config.EyeMinSymmetryAvg));
	}

	public double getCircle() {
		return _faultArea;
	}

	/**
	 * A weighted mean: the weights 2, 2, 1, 1.25, 1.25, 1 and 2 sum to 10.5, so all-ones inputs
	 * give 1. The zone term divides the grandparent's count for this contour, queried with 18
	 * radii, by its maximum contour count, so both parent links must be set.
	 */
	public float getRating() {
		float isCircle = (float) _faultArea;
		isCircle *= 2;

		float perimeter = (float) _faultPerimeter;
		perimeter *= 2;

		float imp = _imparity;
		imp *= 1;

		float symHor = _symHor;
		symHor *= 1.25f;

		float symVer = _symVer;
		symVer *= 1.25f;

		float symAvg = _symAvg;
		symAvg *= 1;

		float zoneCol = getParent().getParent()
				.getContoursCountByZoneId(this, 18 * _radius) / getParent().getParent().getMaxContourCount();
		zoneCol *= 2;

		return (imp + symHor + symVer + symAvg + zoneCol + isCircle + perimeter) / 10.5f;
	}

	public float getRadius() {
		return _radius;
	}

	public int getHalfX() {
		return _halfX;
	}

	public int getHalfY() {
		return _halfY;
	}

	public int getZoneId() {
		return _zoneId;
	}

	/**
	 * Calls getRating, so it needs the same parent chain.
	 */
	public void printStats() {
		System.out.println("Id : " + _id + " Rating : " + getRating() + " Radius : " + _radius + " R.Per : "
				+ _realPerimeter + " C.Per : " + _calculatedPerimeter + " R.Area : " + _realArea + " C.Area : "
				+ _calculatedArea + " Imparity : " + _imparity + " SymHor : " + _symHor + " SymVer : " + _symVer
				+ " Zone Id : " + _zoneId);
	}
}
