/*
 * Holds one bitmap and turns it into sparse below-threshold masks, one ThresholdedPicture per
 * luminance value, sampled every InitPicDiv pixels and stored at coordinates shifted right by
 * InitShift. thresHold must run first, because findPupil, findContours and fillContours index the
 * list it fills. Two detection paths follow: findPupil runs the ring-sampling search on one mask,
 * while findPupilNew floods every mask into contours, groups circular ones by zone, and scales the
 * best one back to full resolution. delete empties everything and recycles the bitmap, so no other
 * method works afterwards.
 */
package com.quadelin.liedetector.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quadelin.liedetector.instance.Contour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Picture
{
	private ArrayList<Bitmap> _image;
	private int _totalPixels;
	protected float InitPicDiv;
	protected float InitPicDivDiff;
	protected int InitShift;
	protected float LastRadius;
	protected int Luminosity;

	private List<ThresholdedPicture> _thresHoldedPictures;

	private List<Contour> _contours;
	private Map<Integer, Map<Integer, Contour>> _contourZones;
	private int _maxContourCount;

	public Picture(Bitmap file, int ratio, int lum)
	{
		_image = new ArrayList<Bitmap>();
		InitPicDiv = 4;
		LastRadius = 0;

		_thresHoldedPictures = new ArrayList<ThresholdedPicture>();
		_contours = new ArrayList<Contour>();
		_contourZones = new HashMap<Integer, Map<Integer, Contour>>();
		_maxContourCount = 0;

		_image.add(file);
		InitPicDiv = ratio;
		// A ratio of 2 or less gives 2, otherwise 1.
		InitPicDivDiff = (InitPicDiv <= 2) ? 2 : 1;
		// Shift that maps full-size coordinates to mask coordinates; the float is halved, then
		// truncated, so ratio 4 gives 2 (divide by 4), ratio 3 gives 1, and ratio 1 gives 0.
		InitShift = (int) (ratio >= 2 ? InitPicDiv / 2 : 0);
		Luminosity = lum;
	}

	public void setLastRadius(float val)
	{
		LastRadius = val;
	}

	public int height()
	{
		return _image.get(0).getHeight();
	}

	public int width()
	{
		return _image.get(0).getWidth();
	}

	public Bitmap getBitmap(int index)
	{
		return _image.get(index);
	}

	public Color get(int i, int j)
	{
		return new Color(_image.get(0).getPixel(i, j));
	}

	public void set(int i, int j, Color c)
	{
		if (c == null)
		{
			throw new RuntimeException("Can't set Color to null");
		}
		_image.get(0).setPixel(i, j, c.getRGB());
	}

	public double getLum(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		// From 40 up the brightest channel is used; below that blue weighs one half and red and
		// green one quarter each, e.g. r=100, g=50, b=200 gives ((150>>1)+200)>>1 = 137.
		return Luminosity >= 40 ? Math.max(Math.max(r, g), b) : (((r + g) >> 1) + b) >> 1;
	}

	public float[] getHSV(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		float[] hsv = new float[3];
		android.graphics.Color.RGBToHSV(r, g, b, hsv);
		return hsv;
	}

	public boolean isBlack(Color color)
	{
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		int diff1 = Math.abs(r - g);
		int diff2 = Math.abs(r - b);
		// True when the mean of |r-g| and |r-b| is at most 28, a test for low colour spread at any
		// brightness; e.g. 100,80,130 gives (20+30)>>1 = 25.
		return (((diff1 + diff2) >> 1) <= 28);
	}

	public Color getGray(Color color)
	{
		int y = (int) Math.round(getLum(color));
		return new Color(y, y, y);
	}

	public byte getGrayVal(Color color)
	{
		// Values above 127 wrap to negative bytes; the threshold methods undo this with 0xFF
		// masking.
		return (byte) Math.round(getLum(color));
	}

	public int getTotalPixels()
	{
		return _totalPixels;
	}

	public float[] findPupil(int index)
	{
		return _thresHoldedPictures.get(index).findPupil(4);
	}

	public void blur(int step)
	{
		// Box blur of side 2*step+1; the border, step pixels wide, is left unchanged. With step 1
		// each channel is the integer mean of 9 samples.
		for (int j = step; j < height() - step; j++)
		{
			for (int i = step; i < width() - step; i++)
			{
				int r = 0, g = 0, b = 0;
				for (int dy = -step; dy <= step; dy++)
				{
					for (int dx = -step; dx <= step; dx++)
					{
						r += get(i + dx, j + dy).getRed();
						g += get(i + dx, j + dy).getGreen();
						b += get(i + dx, j + dy).getBlue();
					}
				}
				r /= (step * 2 + 1) * (step * 2 + 1);
				g /= (step * 2 + 1) * (step * 2 + 1);
				b /= (step * 2 + 1) * (step * 2 + 1);

				set(i, j, new Color(r, g, b));
			}
		}
	}

	public int thresHold(List<Integer> values, Rect searchBox, boolean fromOld)
	{
		int index;
		int i, j, totalBlack;
		boolean limit;
		Color color;
		double lum;
		totalBlack = 0;
		limit = true;

		// Without a box the whole image is scanned and the masks get a 0.25 edge limit; with a box
		// the limit is 0.
		if (searchBox == null)
		{
			searchBox = new Rect(0, 0, width(), height());
		}
		else
		{
			limit = false;
		}

		int processWidth = searchBox.right - searchBox.left;
		int processHeight = searchBox.bottom - searchBox.top;

		// Each call appends to the list, so indices used later are list positions, which match
		// positions in values only for the first call after construction or delete.
		for (index = 0; index < values.size(); index++)
		{
			_thresHoldedPictures.add(new ThresholdedPicture(index, values.get(index), this, processWidth >> InitShift,
					processHeight >> InitShift, (limit ? 0.25f : 0), searchBox));
		}
		for (j = searchBox.top; j < searchBox.bottom; j += InitPicDiv)
		{
			for (i = searchBox.left; i < searchBox.right; i += InitPicDiv)
			{
				color = new Color(_image.get(0).getPixel(i, j));
				lum = getLum(color);
				for (index = 0; index < values.size(); index++)
				{
					// A pixel goes into every mask whose value exceeds its luminance, e.g. with
					// values 30 and 60 a luminance of 45 lands only in mask 1; totalBlack counts
					// each such pair.
					if (lum < values.get(index))
					{
						_thresHoldedPictures.get(index).add(i >> InitShift, j >> InitShift);
						totalBlack++;
					}
				}
			}
		}
		if (fromOld)
		{
			System.out.println("Total pixels :" + totalBlack);
		}
		// The result is -1 on every path; output reaches callers only through the thresholded
		// pictures.
		return -1;
	}

	public void thresHoldRGB(short thresHold)
	{
		int i, j;
		int r, g, b;
		Color color;
		for (i = 0; i < width(); i++)
		{
			for (j = 0; j < height(); j++)
			{
				color = get(i, j);
				// Each channel becomes 0 at or below the threshold and 255 above it.
				r = color.getRed() <= thresHold ? 0 : 255;
				g = color.getGreen() <= thresHold ? 0 : 255;
				b = color.getBlue() <= thresHold ? 0 : 255;
				set(i, j, new Color(r, g, b));
			}
		}
	}

	public void grayScale()
	{
		int i, j;
		Color color;
		for (j = 0; j < height(); j++)
		{
			for (i = 0; i < width(); i++)
			{
				color = get(i, j);
				set(i, j, getGray(color));
			}
		}
	}

	public int getOtsuThreshold(byte[] srcData)
	{
		int t;
		int[] histData = new int[256];
		int ptr = 0;
		while (ptr < srcData.length)
		{
			// Masking turns the signed byte back into 0..255 for the histogram index.
			int h = 0xFF & srcData[ptr];
			histData[h]++;
			ptr++;
		}

		// Total number of pixels
		int total = srcData.length;

		float sum = 0;
		for (t = 0; t < 256; t++)
		{
			sum += t * histData[t];
		}

		float sumB = 0;
		int wB = 0;
		int wF = 0;

		float varMax = 0;
		int threshold = 0;

		// Tries each cut t, with values up to t as background, and keeps the first t that gives
		// the largest wB*wF*(mB-mF)^2. Empty input, or a single repeated value, leaves the result
		// at 0.
		for (t = 0; t < 256; t++)
		{
			wB += histData[t]; // Weight Background
			if (wB == 0)
			{
				continue;
			}

			wF = total - wB; // Weight Foreground
			if (wF == 0)
			{
				break;
			}

			sumB += (t * histData[t]);

			float mB = sumB / wB; // Mean Background
			float mF = (sum - sumB) / wF; // Mean Foreground

			// Calculate Between Class Variance
			float varBetween = (float) wB * wF * (mB - mF) * (mB - mF);

			// Check if new maximum found
			if (varBetween > varMax)
			{
				varMax = varBetween;
				threshold = t;
			}
		}

		return threshold;
	}

	public int getAlgorithm1Threshold(byte[] srcData)
	{
		int t;
		int[] histData = new int[256];
		int ptr = 0;
		while (ptr < srcData.length)
		{
			int h = 0xFF & srcData[ptr];
			histData[h]++;
			ptr++;
		}

		// Total number of pixels
		int total = srcData.length;

		// Returns the lowest gray level at which the cumulative count reaches a tenth of the
		// samples, e.g. 100 of 1000; empty input returns 0.
		int ideal = total / 10;
		int pxSum = 0;

		for (t = 0; t < histData.length; t++)
		{
			pxSum += histData[t];
			if (pxSum >= ideal)
			{
				break;
			}
		}
		return t;
	}

	public void findContours(List<Integer> values)
	{
		int index;
		// Uses list positions 0..values.size()-1, so it expects the masks from the latest
		// thresHold call to start at 0.
		for (index = 0; index < values.size(); index++)
		{
			findContours(index);
			fillContours(index);
		}
	}

	public void findContours(int index)
	{
		_thresHoldedPictures.get(index).findContours();
	}

	public void fillContours(int index)
	{
		Map<Integer, Contour> list;
		ThresholdedPicture pic = _thresHoldedPictures.get(index);
		if (pic.getContours() != null)
		{
			// Every contour is filled, but only circular ones are indexed, by zone id then contour
			// id; a repeated id replaces the earlier entry.
			for (Contour contour : pic.getContours())
			{
				fillContour(contour);
				if (contour.isCircle())
				{
					list = _contourZones.get(contour.getZoneId());
					if (list == null)
					{
						list = new HashMap<Integer, Contour>();
					}
					list.put(contour.getId(), contour);
					if (_maxContourCount < list.size())
					{
						_maxContourCount = list.size();
					}
					// Needed for a zone that had no map yet; an existing map is put back
					// unchanged.
					_contourZones.put(contour.getZoneId(), list);
				}
			}
		}
	}

	public void fillContour(int index, int contourId)
	{
		ThresholdedPicture pic = _thresHoldedPictures.get(index);
		if (pic.getContours() != null)
		{
			// contourId is used as a list position here, not as a Contour id.
			Contour contour = pic.getContours().get(contourId);
			fillContour(contour);
		}
	}

	public void fillContour(Contour contour)
	{
		contour.fill();
	}

	public List<ThresholdedPicture> getThresholdedPictures()
	{
		return _thresHoldedPictures;
	}

	public ThresholdedPicture getThresholdedPicture(int index)
	{
		return _thresHoldedPictures.get(index);
	}

	/**
	 * Samples every fourth pixel in each direction, regardless of InitPicDiv, into a row-major
	 * array; a 640x480 bitmap gives 160x120 = 19200 bytes.
	 */
	public byte[] getGrayScale()
	{
		int i, j;
		Color color;
		int width = width();
		width /= 4;
		int height = height();
		height /= 4;
		byte[] data = new byte[width * height];
		for (j = 0; j < height; j++)
		{
			for (i = 0; i < width; i++)
			{
				color = get(i * 4, j * 4);
				data[j * width + i] = getGrayVal(color);
			}
		}

		return data;
	}

	public void addContour(Contour contour)
	{
		_contours.add(contour);
	}

	public List<Contour> getContours()
	{
		return _contours;
	}

	public Map<Integer, Contour> getContoursByZoneId(int zoneId)
	{
		return _contourZones.get(zoneId);
	}

	public int getContoursCountByZoneId(Contour srcContour, float radius)
	{
		int total = 0;
		Map<Integer, Contour> list = getContoursByZoneId(srcContour.getZoneId());
		if (list != null)
		{
			// Counts contours in the same zone whose id differs from the source id by 90% to 110%
			// of radius, e.g. 9 to 11 for radius 10; an unknown zone gives 0.
			float minRadius = radius * 0.9f;
			float maxRadius = radius * 1.1f;
			int diff;
			for (Contour contour : list.values())
			{
				diff = Math.abs(srcContour.getId() - contour.getId());
				if (diff >= minRadius && diff <= maxRadius)
				{
					total++;
				}
			}
		}
		return total;
	}

	public int getMaxContourCount()
	{
		return _maxContourCount;
	}

	public float[] findPupilNew(int value)
	{
		List<Integer> val = new ArrayList<Integer>();
		val.add(value);
		return findPupilNew(val);
	}

	public float[] findPupilNew(List<Integer> values)
	{
		findContours(values);
		Contour maxContour = null;
		// Scans the contours collected from all masks since the last delete; the strict comparison
		// keeps the earliest of equally rated circles.
		for (Contour contour : getContours())
		{
			if (contour.isCircle())
			{
				if (maxContour == null)
				{
					maxContour = contour;
				}
				if (maxContour.getRating() < contour.getRating())
				{
					maxContour = contour;
				}
			}
		}
		// Centre shifted back to full size, radius scaled by InitPicDiv, -1 in the fourth slot,
		// and the threshold value of the mask holding the contour.
		return maxContour != null ? new float[] {
			maxContour.getHalfX() << InitShift, maxContour.getHalfY() << InitShift, maxContour.getRadius() * InitPicDiv, -1,
			maxContour.getParent().getValue()
		} : null;
	}

	public void delete()
	{
		for (ThresholdedPicture pic : _thresHoldedPictures)
		{
			pic.delete();
		}
		_thresHoldedPictures.clear();
		if (_contours != null)
			_contours.clear();
		if (_contourZones != null)
		{
			for (Map<Integer, Contour> list : _contourZones.values())
			{
				if (list != null)
					list.clear();
			}
			_contourZones.clear();
		}
		// The bitmap list is empty after this, so a second delete throws on get(0).
		if (_image.get(0) != null)
			_image.get(0).recycle();
		_image.clear();
	}
}
