/*
 * Stores one below-threshold mask as a sparse map from width*y+x to the point, then searches it
 * for a dark round region. findPupil erodes the mask and tests rings of radius 4.5 down to 2.5
 * around each point, reading colours from the parent Picture at shifted-back coordinates, and
 * keeps the candidates that pass fixed cut-offs and a weighted rating. findContours instead floods
 * connected runs into Contour objects and registers each one that is long enough both here and
 * with the parent.
 */
package com.quadelin.liedetector.imageprocessing;

import android.graphics.Rect;

import com.quadelin.liedetector.instance.Config;
import com.quadelin.liedetector.instance.Contour;
import com.quadelin.liedetector.instance.Line;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThresholdedPicture
{
	private Map<Integer, int[]> _data;
	private ArrayList<Contour> _contours;
	private Rect _rect;
	private int _index;
	private int _value;
	private int _width;
	private int _height;
	private float _picLimit;
	private float _widthLimit;
	private float _heightLimit;
	private Picture _parent;

	public ThresholdedPicture(int index, int value, Picture parent, int width, int height, float picLimit, Rect rect)
	{
		_contours = new ArrayList<Contour>();
		_index = index;
		_value = value;
		_width = width;
		_height = height;
		_picLimit = picLimit;
		_rect = new Rect(rect.left >> parent.InitShift, rect.top >> parent.InitShift, rect.right >> parent.InitShift, rect.bottom
				>> parent.InitShift);
		_widthLimit = _width * _picLimit;
		_heightLimit = _height * _picLimit;
		_parent = parent;
		_data = new HashMap<Integer, int[]>();
	}

	public void add(int x, int y)
	{
		// Keeps the coordinates next to the hash so get can reject a point from a different row
		// that shares the same hash.
		_data.put(getHash(x, y), new int[] {
			x, y
		});
	}

	public boolean get(int x, int y)
	{
		int[] point = _data.get(getHash(x, y));
		// Comparing x rejects aliases that wrap rows: with width 100, (100,0) hashes to 100, like
		// stored (0,1), but x differs, so the result is false.
		return (point != null && point[0] == x);
	}

	private int getHash(int x, int y)
	{
		return _width * y + x;
	}

	public int getIndex()
	{
		return _index;
	}

	public int getValue()
	{
		return _value;
	}

	public int getWidth()
	{
		return _width;
	}

	/**
	 * Keys already stored were hashed with the old width, so this is only consistent before any
	 * add.
	 */
	public void setWidth(int width)
	{
		_width = width;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
	}

	public void cleanPicture(int accuracy)
	{
		int totalFound;
		int foundAlone;
		int totalIterations = 0;
		int x, y;
		Iterator<Map.Entry<Integer, int[]>> iter;
		Map.Entry<Integer, int[]> pair;

		// Erosion: drops points with at least 3 of 4 neighbours missing, and repeats until a pass
		// removes nothing and at least accuracy passes have run. Removals within a pass affect the
		// later checks in that same pass.
		do
		{
			totalFound = 0;
			totalIterations++;
			iter = _data.entrySet().iterator();
			while (iter.hasNext())
			{
				pair = iter.next();
				x = pair.getValue()[0];
				y = pair.getValue()[1];
				foundAlone = 0;
				if (!get(x, y - 1))
				{
					foundAlone++;
				}
				if (!get(x, y + 1))
				{
					foundAlone++;
				}
				if (!get(x - 1, y))
				{
					foundAlone++;
				}
				if (!get(x + 1, y))
				{
					foundAlone++;
				}
				if (foundAlone >= 3)
				{
					iter.remove();
					totalFound += foundAlone;
				}
			}
		}
		while (totalFound > 0 || totalIterations < accuracy);
	}

	public float[] findPupil(int accuracy)
	{
		List<float[]> pupils = findPupil(accuracy, false);
		if (pupils == null)
		{
			return null;
		}
		// Only the best candidate, already scaled to full size: x, y, radius and mean hue.
		return pupils.get(0);
	}

	public List<float[]> findPupil(int accuracy, boolean allPupils)
	{
		float maxRadius = 4.5f;
		float minRadius = 2.5f;
		float radiusAccuray = 0.5f;
		float insideSamples = 5 * radiusAccuray;
		float outsideSamples = 2 * radiusAccuray;
		float pixelDiv;
		float blackPercentCurrentCircle;
		float blackPercentOutCurrCircleDiff;
		float blackPercentOutsideCircle;
		float blackPercentInsideCircle;
		float maxIrisFault;
		float minOuterLum;
		float outerLum;
		float insideCircle;
		float blackPercentInOutDiff;
		float[] details, outerCircle, circle;
		float rating;
		List<float[]> minCoord;

		// The mask may cover at most 2% of its area on the first search (LastRadius 0) and 27%
		// after that, e.g. 96 points for 80x60; denser masks give null.
		if (_parent.LastRadius == 0)
		{
			pixelDiv = 0.02f;
			blackPercentCurrentCircle = 0.29f;
		}
		else
		{
			pixelDiv = 0.27f;
			blackPercentCurrentCircle = 0.29f;
		}

		blackPercentOutCurrCircleDiff = 0.12f;
		blackPercentInsideCircle = 0.64f;
		blackPercentOutsideCircle = 0.14f;
		maxIrisFault = 0.347f;
		minOuterLum = 20f;
		minCoord = new ArrayList<float[]>();

		if (_data.size() > _width * _height * pixelDiv)
		{
			return null;
		}

		// This removes points from _data itself, so the mask is smaller after any search.
		cleanPicture(10);

		for (float r = maxRadius; r >= minRadius; r -= radiusAccuray)
		{
			for (int[] coords : _data.values())
			{
				// Any point outside the scaled box, which includes its right and bottom edges,
				// ends the whole search with null.
				if (coords[0] < _rect.left || coords[0] > _rect.right)
				{
					return null;
				}
				if (coords[1] < _rect.top || coords[1] > _rect.bottom)
				{
					return null;
				}

				// Inner rings run r, r-0.5, ... r-2.0, five in all, because the loop stops on
				// reaching r-2.5; the outer call samples only r+0.5.
				details = getDetails(coords[0], coords[1], accuracy, r, r - insideSamples, radiusAccuray * -1);

				// details holds miss fraction, mean luminosity, hit fraction and mean hue,
				// saturation and value; misses count as luminosity 255.
				if (details == null || details[0] >= maxIrisFault || details[2] <= blackPercentCurrentCircle)
				{
					continue;
				}
				outerCircle = getDetails(coords[0], coords[1], accuracy, r + radiusAccuray, r + outsideSamples, radiusAccuray);
				if (outerCircle == null)
				{
					continue;
				}
				outerLum = outerCircle[1];
				if (outerLum <= minOuterLum || outerCircle[2] >= blackPercentOutsideCircle)
				{
					continue;
				}
				if (details[2] - outerCircle[2] < blackPercentOutCurrCircleDiff)
				{
					continue;
				}
				insideCircle = details[2];
				if (insideCircle < blackPercentInsideCircle)
				{
					continue;
				}
				blackPercentInOutDiff = insideCircle - outerCircle[2];

				// Index 12 holds the rating once computed and 13 the mean hue; the selection and
				// findPupil(int) read these positions.
				circle = new float[] {
						coords[0], coords[1], r, insideCircle, details[2], outerCircle[2], details[2] - outerCircle[2], details[0],
						blackPercentInOutDiff, outerCircle[1], 0, details[1], 0, details[3]
				};
				rating = getCircleRating(circle);
				if (rating < 0.5818)
					continue;

				circle[12] = rating;
				minCoord.add(circle);
			}
		}

		if (minCoord.size() == 0)
		{
			return null;
		}
		float[] selectedPupil;
		float[] curPupil;
		if (!allPupils)
		{
			selectedPupil = minCoord.get(0);
			for (int i = 0; i < minCoord.size(); i++)
			{
				curPupil = minCoord.get(i);
				// Strictly greater, so the earliest of equally rated candidates is kept.
				if (curPupil[12] - selectedPupil[12] > 0)
				{
					selectedPupil = curPupil;
				}
			}
			minCoord.clear();
			minCoord.add(new float[] {
					(int) selectedPupil[0] << _parent.InitShift, (int) selectedPupil[1] << _parent.InitShift,
					selectedPupil[2] * _parent.InitPicDiv, selectedPupil[13]
			});
			return minCoord;
		}
		return minCoord;
	}

	private float[] getDetails(int locX, int locY, int accuracy, float r)
	{
		// With a step of 0 and cap equal to r, the do-while runs exactly one ring.
		return getDetails(locX, locY, accuracy, r, r, 0);
	}

	private float[] getDetails(int locX, int locY, int accuracy, float r, float radiusCap, float radiusAccuracy)
	{
		float blackAvg = 0;
		float lumAvg = 0;
		float[] hsvAvg = new float[3];
		float fault = 0;
		float rNew = r;
		float total = 0;
		float percent;
		float[] hsvCurrent;
		float subTotal;
		Color c;
		int i, x, y;

		do
		{
			// z is passed to cos and sin as radians, stepping by accuracy up to 359, so accuracy 4
			// gives 90 samples per ring.
			for (double z = 0; z <= 359; z += accuracy)
			{
				x = (int) (rNew * Math.cos(z) + locX);
				y = (int) (rNew * Math.sin(z) + locY);
				total++;
				if (!get(x, y))
				{
					fault++;
					lumAvg += 255;
				}
				else
				{
					try
					{
						// A sample whose colour read throws is counted in total only, so it lowers
						// both the hit and miss fractions.
						c = _parent.get(x << _parent.InitShift, y << _parent.InitShift);
						blackAvg++;
						lumAvg += _parent.getLum(c);
						hsvCurrent = _parent.getHSV(c);
						for (i = 0; i < 3; i++)
						{
							hsvAvg[i] += hsvCurrent[i];
						}
					}
					catch (ArrayIndexOutOfBoundsException ex)
					{
					}
				}
			}
			rNew += radiusAccuracy;
		}
		while (rNew != radiusCap);
		percent = fault / total;
		lumAvg /= total;
		blackAvg /= total;
		subTotal = total - fault;
		for (i = 0; i < 3; i++)
		{
			// When every sample misses, subTotal is 0 and the HSV averages come out NaN.
			hsvAvg[i] /= subTotal;
		}
		return new float[] {
			percent, lumAvg, blackAvg, hsvAvg[0], hsvAvg[1], hsvAvg[2]
		};
	}

	private float getCircleRating(float[] circle)
	{
		float rating;
		float OuterLum = circle[9] / 255 * 1.5f;
		float InnerLum = 1 - circle[11] / 255;
		InnerLum *= 1.25f;
		float innerBlack = circle[3];
		innerBlack *= 1.25f;
		float outerBlack = (1 - circle[5]) * 2.75f;
		float faultPercent = 1 - circle[7];
		faultPercent *= 2.5f;

		// Weighted sum over 2.5, at most 9.25/2.5 = 3.7; inner hit 0.8, outer luminosity 200,
		// outer hit 0.1, inner luminosity 60 and fault 0.2 give (1.0+1.176+2.475+0.956+2.0)/2.5 ≈
		// 3.04.
		rating = (innerBlack + OuterLum + outerBlack + InnerLum + faultPercent) / 2.5f;
		return rating;
	}

	public void paintPupil(int x, int y, int accuracy, int r)
	{
		// Centre and radius are given in mask units and shifted to full size; the bounds check
		// keeps dots off the bitmap edges.
		int scaledRadius = r << _parent.InitShift, x1, y1;
		int scaledX = x << _parent.InitShift, scaledY = y << _parent.InitShift;
		int parentWidth = _parent.width();
		int parentHeight = _parent.height();
		for (double z = 0.0; z < 359; z += accuracy)
		{
			x1 = (int) (scaledRadius * Math.cos(z)) + scaledX;
			y1 = (int) (scaledRadius * Math.sin(z)) + scaledY;
			if (x1 < parentWidth && x1 >= 0 && y1 < parentHeight && y1 >= 0)
			{
				try
				{
					_parent.set(x1, y1, Color.RED);
				}
				catch (ArrayIndexOutOfBoundsException ex)
				{
					System.out.println(x1 + " : " + y1 + " : ");
				}
			}
		}
	}

	public void findContours()
	{
		Contour contour;
		Map<Integer, Byte> checked;
		int x, y;
		checked = new HashMap<Integer, Byte>();
		Iterator<Map.Entry<Integer, int[]>> iter = _data.entrySet().iterator();
		Map.Entry<Integer, int[]> entry;
		while (iter.hasNext())
		{
			entry = iter.next();
			x = entry.getValue()[0];
			y = entry.getValue()[1];
			int hash = getHash(x, y);
			// Points are marked in the shared checked map, so each one joins at most one contour;
			// smaller regions are dropped.
			if (!checked.containsKey(hash))
			{
				contour = findContour(checked, x, y);
				if (contour.getLines().size() >= Config.ContourMinLines)
				{
					_contours.add(contour);
					_parent.addContour(contour);
				}
			}
		}
	}

	public Contour findContour(Map<Integer, Byte> checked, int x, int y)
	{
		Contour contour = new Contour(getHash(x, y), this);
		findLine(checked, contour, x, y);
		return contour;
	}

	private void findLine(Map<Integer, Byte> checked, Contour contour, int x, int y)
	{
		// Scanline flood fill: extends a horizontal run left to x 0 and right to before
		// _rect.right, then recurses on the rows above and below every x in the run.
		if (y < 0 || checked.containsKey(getHash(x, y)) || !get(x, y))
		{
			return;
		}
		Line line = new Line(x, x, y);
		int initialX = x;
		while (x >= 0 && get(x, y) && !checked.containsKey(getHash(x, y)))
		{
			line.handle(x);
			checked.put(getHash(x, y), (byte) 0);
			x--;
		}
		x = initialX + 1;
		while (x < _rect.right && get(x, y) && !checked.containsKey(getHash(x, y)))
		{
			line.handle(x);
			checked.put(getHash(x, y), (byte) 0);
			x++;
		}
		for (int i = line.getStart(); i <= line.getFinish(); i++)
		{
			findLine(checked, contour, i, y - 1);
			findLine(checked, contour, i, y + 1);
		}
		// Added after its neighbours, so a contour lists its lines in depth-first post-order.
		contour.addLine(line);
	}

	public ArrayList<Contour> getContours()
	{
		return _contours;
	}

	public Picture getParent()
	{
		return _parent;
	}

	public void delete()
	{
		// Clears only this mask's data; contours already added to the parent stay in the parent's
		// list.
		_data.clear();
		if (_contours != null)
			_contours.clear();
	}
}
