/*
 * Draws a circular download dashboard as a self-animating Android view. It shows a percentage
 * number, a 270-degree progress arc with a tracking dot, a scrolling bar chart of recent speed in
 * Kbps with its average, and the downloaded and total sizes. All the work happens in onDraw, which
 * reads the item at dIndex in appData's dItems list and samples its downloaded byte count every
 * refreshRate milliseconds into a 25-slot history. It ends by calling invalidate, so it redraws
 * every frame, and all timing uses wall-clock milliseconds kept in fields between frames. Once the
 * item reports completion, sampling stops and a three-second run of seven staggered curves closes
 * the arc into a ring and draws a checkmark.
 */
package com.lanvilia.dmfa.downloadmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.structs.AD;

public class DownloadHeader extends View {
	
	/**
	 * Must be set, along with dIndex, before the view is first drawn, because onDraw reads the
	 * item, its sizes and the colors through it on every frame.
	 */
	public AD appData;
	public int dIndex;
	/**
	 * Fraction of the smaller view side used as the drawing unit; with 0.80, a 500x400 view draws
	 * everything against area = 320 px.
	 */
	public float areaPercent = 0.80f;
	
	/**
	 * refreshRate is the sampling period in ms; refreshTime and animationStart stay 0 until the
	 * first frame sets them; the moving light makes one turn per movingLightDuration ms.
	 */
	private long refreshRate = 150, refreshTime = 0, animationStart = 0, movingLightDuration = 1000;
	private float movingLightTimer = 1000;
	/**
	 * Fraction of the download done, 0 to 1, copied from the item each frame until completion and
	 * frozen afterwards.
	 */
	public float progress = 0;
	/**
	 * Speed history in Kbps, oldest at index 0 and newest at 24; each sample shifts every value
	 * one slot left.
	 */
	public float speedNumbers[] = {0.0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Bar heights on a 0 to 1 scale that trail the normalized speeds, so bars glide between
	 * samples instead of jumping.
	 */
	public float currentSpeedRanges[] = new float[25];
	private long lastSize = 0;
	/**
	 * maxSpeed and minSpeed set the chart scale; they take a new extreme at once but relax slowly
	 * toward the current window's extreme.
	 */
	private float maxSpeed = 0, minSpeed = 0, averageSpeed = 0;
	/**
	 * How far the frame is through the current sampling interval, 0 to 1; it drives the leftward
	 * scroll of the bars and their easing rate.
	 */
	private float notRefreshedStatus = 0;
	private boolean started = false, finished = false;
	/**
	 * finishedTime is when completion was first seen; the whole finish sequence is spread over
	 * finishedAnimDuration ms.
	 */
	private long finishedTime = 0, finishedAnimDuration = 3000;
	private float finishedAnimTimer = 0;
	/**
	 * Seven eased values, one per finish curve, 0 before its window and 1 after it; anticipate and
	 * overshoot easing can leave 0..1 inside the window.
	 */
	private float finishedAnimTimer1 = 0;
	private float finishedAnimTimer2 = 0;
	private float finishedAnimTimer3 = 0;
	private float finishedAnimTimer4 = 0;
	private float finishedAnimTimer5 = 0;
	private float finishedAnimTimer6 = 0;
	private float finishedAnimTimer7 = 0;
	
	/**
	 * Phase of each finish curve: -1 before its window, 0 inside it, 1 after; the drawing code
	 * chooses the finish stage from these.
	 */
	private int finisAnimSection1 = -1;
	private int finisAnimSection2 = -1;
	private int finisAnimSection3 = -1;
	private int finisAnimSection4 = -1;
	private int finisAnimSection5 = -1;
	private int finisAnimSection6 = -1;
	private int finisAnimSection7 = -1;

	public DownloadHeader(Context context) {
		super(context);
	}
	
	public DownloadHeader(Context c, AttributeSet atts) {
		super(c, atts);
	}
	
	public DownloadHeader(Context c, AttributeSet atts, int defStyleAttr) {
		super(c, atts, defStyleAttr);
	}
	
	public DownloadHeader(Context c, AttributeSet atts, int defStyleAttr, int defStyleRes) {
		super(c, atts, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Updates timing and sampling state, then paints layers back to front, so the order of the
	 * blocks below is the visual stacking order.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		float height = this.getMeasuredHeight();
		float width = this.getMeasuredWidth();
		float centerX = 0.5f * width, centerY = 0.5f * height;
		// The smaller side keeps the circular layout inside the view; it is scaled by areaPercent
		// before any drawing.
		float area = width > height ? height : width;
		
		
		//REFRESH SPEED DATA
		boolean refresh = false;
		// On the first frame the sampling clock starts now, so the first sample comes one
		// refreshRate later.
		if (refreshTime == 0)
			refreshTime = System.currentTimeMillis();
		// A sample is due every 150 ms; between samples the elapsed fraction is kept, e.g. 75 ms
		// in gives 0.5.
		if (refreshTime + refreshRate < System.currentTimeMillis()) {
			refreshTime = System.currentTimeMillis();
			refresh = true;
			notRefreshedStatus = 0f;
		} else {
			notRefreshedStatus = (System.currentTimeMillis() - refreshTime) / (float) refreshRate;
		}

		if (animationStart == 0)
			animationStart = System.currentTimeMillis();

		//UPDATE MOVING LIGHT COORDINATES
		if (!finished) {
			// movingLightTimer climbs from 0 to 1 over each second, then the start is reset, so
			// the light loops.
			if (animationStart + movingLightDuration > System.currentTimeMillis()) {
				movingLightTimer = (System.currentTimeMillis() - animationStart) / (float) movingLightDuration;
			} else {
				animationStart = System.currentTimeMillis();
			}
			progress = this.appData.dItems.get(dIndex).getProgressPercentageFloat();
			// Completion is latched: once finished is true this block no longer runs, so progress
			// and the light's timer stop updating.
			if (this.appData.dItems.get(dIndex).isCompleted())
				finished = true;
		}
		
		//FINISH ANIMATIONS TEST...
		if (finished) {
			if (finishedTime == 0)
				finishedTime = System.currentTimeMillis();
			
			// Holds the bars still and stops their easing after completion.
			notRefreshedStatus = 0;
			
			// Normalized finish time: 900 ms after completion gives 0.3; values past 1 leave every
			// curve at its end.
			finishedAnimTimer = (System.currentTimeMillis() - finishedTime) / (float) finishedAnimDuration;
	
			// CURVE 1
			if (finishedAnimTimer <= 0f) {
				finishedAnimTimer1 = 0f;
				finisAnimSection1 = -1;
			} else if (finishedAnimTimer >= 0.08f) {
				finishedAnimTimer1 = 1f;
				finisAnimSection1 = 1;
			} else {
				// Each curve maps its window onto 0..1 by subtracting the window start and
				// multiplying by the inverse of its width; here the window is 0 to 0.08, the first
				// 240 ms, times 12.5.
				finishedAnimTimer1 = new AccelerateInterpolator().getInterpolation(finishedAnimTimer * 12.5f);
				finisAnimSection1 = 0;
			}
			
			// CURVE 2
			if (finishedAnimTimer <= 0.015f) {
				finishedAnimTimer2 = 0f;
				finisAnimSection2 = -1;
			} else if (finishedAnimTimer >= 0.140f) {
				finishedAnimTimer2 = 1f;
				finisAnimSection2 = 1;
			} else {
				// Window 0.015 to 0.14, width 0.125, hence factor 8; e.g. t = 0.0775 feeds 0.5
				// into the interpolator.
				finishedAnimTimer2 = new AccelerateDecelerateInterpolator()
						.getInterpolation((finishedAnimTimer - 0.015f) * 8f);
				finisAnimSection2 = 0;
			}
	
			// CURVE 3
			if (finishedAnimTimer <= 0.14f) {
				finishedAnimTimer3 = 0f;
				finisAnimSection3 = -1;
			} else if (finishedAnimTimer >= 0.3f) {
				finishedAnimTimer3 = 1f;
				finisAnimSection3 = 1;
			} else {
				// Window 0.14 to 0.3, factor 6.25; anticipate easing dips below 0 first, briefly
				// pushing the ring outward and the arc backward before they move to their end
				// state.
				finishedAnimTimer3 = new AnticipateInterpolator()
						.getInterpolation((finishedAnimTimer - 0.14f) * 6.25f);
				finisAnimSection3 = 0;
			}
	
			// CURVE 4
			if (finishedAnimTimer <= 0.27f) {
				finishedAnimTimer4 = 0f;
				finisAnimSection4 = -1;
			} else if (finishedAnimTimer >= 0.295f) {
				finishedAnimTimer4 = 1f;
				finisAnimSection4 = 1;
			} else {
				// Window 0.27 to 0.295, only 75 ms, factor 40; it overlaps the end of curve 3.
				finishedAnimTimer4 = new LinearInterpolator()
						.getInterpolation((finishedAnimTimer - 0.27f) * 40f);
				finisAnimSection4 = 0;
			}
	
			// CURVE 5
			if (finishedAnimTimer <= 0.3f) {
				finishedAnimTimer5 = 0f;
				finisAnimSection5 = -1;
			} else if (finishedAnimTimer >= 0.34f) {
				finishedAnimTimer5 = 1f;
				finisAnimSection5 = 1;
			} else {
				// Curves 5, 6 and 7 run back to back over 0.3 to 0.34, 0.34 to 0.42 and 0.42 to
				// 0.545, each factor the inverse of its width.
				finishedAnimTimer5 = new DecelerateInterpolator()
						.getInterpolation((finishedAnimTimer - 0.3f) * 25f);
				finisAnimSection5 = 0;
			}
	
			// CURVE 6
			if (finishedAnimTimer <= 0.34f) {
				finishedAnimTimer6 = 0f;
				finisAnimSection6 = -1;
			} else if (finishedAnimTimer >= 0.42f) {
				finishedAnimTimer6 = 1f;
				finisAnimSection6 = 1;
			} else {
				// Overshoot easing passes 1 before settling, so the checkmark strokes briefly grow
				// past their final length.
				finishedAnimTimer6 = new OvershootInterpolator()
						.getInterpolation((finishedAnimTimer - 0.34f) * 12.5f);
				finisAnimSection6 = 0;
			}
			
			// CURVE 7
			if (finishedAnimTimer <= 0.42f) {
				finishedAnimTimer7 = 0f;
				finisAnimSection7 = -1;
			} else if (finishedAnimTimer >= 0.545f) {
				finishedAnimTimer7 = 1f;
				finisAnimSection7 = 1;
			} else {
				finishedAnimTimer7 = new OvershootInterpolator()
						.getInterpolation((finishedAnimTimer - 0.42f) * 8f);
				finisAnimSection7 = 0;
			}
		}
		
		
		int[] colors;
		// From here on all sizes and positions are fractions of this scaled area.
		area *= areaPercent;
		
		
		//AXIS LINES
		Paint p = new Paint();
		p.setStrokeJoin(Join.ROUND);
		p.setStrokeCap(Cap.ROUND);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		p.setStrokeWidth((int) (0.03f * area));
		p.setStrokeCap(Cap.ROUND);
		// Clears the whole view to black every frame before the layers are painted.
		canvas.drawColor(appData.appRes.getColor(R.color.Black));
		p.setStrokeWidth((int) (0.018f * area));
		p.setShader(new LinearGradient(0, centerY + 0.35f * area, 0, centerY
				+ 0.1f * area, appData.appRes.getColor(R.color.Gray77), appData.appRes
				.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
		p.setStrokeCap(Cap.ROUND);
		
		// Sampling runs only on a frame where a refresh is due and the download is not finished.
		if (refresh & !finished) {
			float lastNumber = speedNumbers[0];
			// Shifts both arrays left by one; the newest bar height restarts at 0 and grows toward
			// its normalized value.
			for (int i = 0; i < 25; i++) if (i < 24) {
				speedNumbers[i] = speedNumbers[i + 1];
				currentSpeedRanges[i] = currentSpeedRanges[i + 1];
			}
			currentSpeedRanges[24] = 0f;
			// The first sample only records a baseline, so the first speed is 0 rather than
			// everything downloaded before this view appeared.
			if (!started) {
				lastSize = this.appData.dItems.get(dIndex).getTotalDownloadSize();
				started = true;
			}
			// Bytes gained per 150 ms divided by 0.15 s give bytes per second, then /1024*8 gives
			// Kbps; e.g. 30720 bytes gives 204800 B/s, 200 KB/s, 1600 Kbps.
			speedNumbers[24] = (this.appData.dItems.get(dIndex).getTotalDownloadSize() - lastSize)
					/ ((float) refreshRate / 1000) / 1024.0f * 8.0f;
			lastSize = this.appData.dItems.get(dIndex).getTotalDownloadSize();
		}
		float[] computedNumbers = new float[25];
		
		//COMPUTING NUMBERS
		float currentMaxSpeed = speedNumbers[0];
		float currentMinSpeed = speedNumbers[0];
		averageSpeed = 0;
		for (int i = 0; i < 25; i++) {
			if (speedNumbers[i] < currentMinSpeed)
				currentMinSpeed = speedNumbers[i];
			if (speedNumbers[i] > currentMaxSpeed)
				currentMaxSpeed = speedNumbers[i];
			averageSpeed += speedNumbers[i];
		}
		averageSpeed /= 25.0f;
		// A larger max is adopted at once; otherwise the scale moves 2% per frame toward the
		// window max, so a spike scrolling out does not rescale the chart abruptly. Min works the
		// same way downward.
		if (maxSpeed < currentMaxSpeed)
			maxSpeed = currentMaxSpeed;
		else
			maxSpeed = (currentMaxSpeed * 0.02f) + (0.98f * maxSpeed);
		if (minSpeed > currentMinSpeed)
			minSpeed = currentMinSpeed;
		else
			minSpeed = (currentMinSpeed * 0.02f) + (0.98f * minSpeed);
		
		float currentMaxMinDifference = maxSpeed - minSpeed;
		
		//NORMALIZE AND EASE TOWARDS NEW VALUES
		for (int i = 0; i < 25; i++) {
			// A spread of 1 Kbps or less flattens every bar to 0, avoiding division by a tiny or
			// zero range; otherwise min maps to 0 and max to 1.
			if (currentMaxMinDifference > 1.0f)
				computedNumbers[i] = (speedNumbers[i] - minSpeed) / currentMaxMinDifference;
			else
				computedNumbers[i] = 0.0f;
			// Each frame closes 10% of the gap times the interval fraction, so easing speeds up
			// later in each interval and stops just after a sample.
			currentSpeedRanges[i] = currentSpeedRanges[i]
					+ ((computedNumbers[i] - currentSpeedRanges[i]) * (0.1f * notRefreshedStatus));
		}
		
		//DRAW LINES
		p.setShader(new LinearGradient(centerX - 0.275f * area, centerY + 0.35f * area, centerX
				+ 0.275f * area, centerY, appData.appRes.getColor(R.color.Black), appData.appRes
				.getColor(R.color.MainColor), Shader.TileMode.MIRROR));

		//LINES
		for (int i = 0; i < 25; i++) {
			// Bar i sits at centerX - (0.275 - 0.025 i)·area, i.e. 0.275 area left of center for i
			// = 0 and 0.325 right for i = 24. It shifts left one 0.025 slot as the interval
			// elapses. Tops run from 0.23 area below center at height 0 to 0.11 at height 1, over
			// a base at 0.35.
			canvas.drawLine(centerX - (0.275f - i * 0.025f + 0.025f * notRefreshedStatus) * area,
					centerY + 0.35f * area,
					centerX - (0.275f - i * 0.025f + 0.025f * notRefreshedStatus) * area, centerY
							+ (0.23f - 0.12f * currentSpeedRanges[i]) * area, p);

			//CIRCLES
			canvas.drawCircle(
					centerX - (0.275f - i * 0.025f + 0.025f * notRefreshedStatus) * area,
					centerY + (0.23f - 0.12f * currentSpeedRanges[i]) * area,
					(int) (0.009f * area), p);
		}
		
		//DRAW SECANTS
		colors = new int[] { appData.appRes.getColor(R.color.Transparent),
				appData.appRes.getColor(R.color.Gray85), appData.appRes.getColor(R.color.MainColor),
				appData.appRes.getColor(R.color.MainColor) };
		float[] points = new float[] { 0f, 0.4f, 0.8f, 1.0f };
		p.setShader(new LinearGradient(centerX - 0.275f * area, 0, centerX
				+ 0.275f * area, 0, colors, points, Shader.TileMode.MIRROR));

		// Joins neighbouring bar tops, 24 segments for 25 bars, with stroke width growing with i;
		// i = 0 gets width 0, which Android draws as a hairline.
		for (int i = 0; i < 24; i++) {
			p.setStrokeWidth((int) (0.0005f * i * area));
			canvas.drawLine(
					centerX - (0.275f - i * 0.025f + 0.025f * notRefreshedStatus) * area,
					centerY + (0.23f - 0.12f * currentSpeedRanges[i]) * area,
					centerX - (0.275f - (i + 1) * 0.025f + 0.025f * notRefreshedStatus) * area,
					centerY
							+ (0.23f - 0.12f * currentSpeedRanges[i + 1]) * area, p);
		}
		
		//DRAW PERCENTAGE TEXT
		p.setStyle(Style.FILL);
		p.setStrokeWidth((int) (0.006f * area));
		p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
				.getColor(R.color.White), appData.appRes.getColor(R.color.White),
				Shader.TileMode.MIRROR));
		p.setTextSize(0.24f * area);
		// Progress is clamped to 0..99 and padded to two digits, so 0.05 shows 05 and a completed
		// download shows 99.
		int prog = (int) (progress * 100.0f);
		if (prog < 0) prog = 0;
		else if (prog > 99) prog = 99;
		if (prog < 10)
			canvas.drawText("0" + prog, centerX - 0.145f * area, centerY + 0.06f * area, p);
		else
			canvas.drawText("" + prog, centerX - 0.145f * area, centerY + 0.06f * area, p);
		
		//DRAW %
		p.setTextSize(0.08f * area);
		canvas.drawText("%", centerX + 0.120f * area, centerY + 0.06f * area, p);
		
		//DRAW AVERAGE SPEED
		p.setStrokeWidth((int) (0.004f * area));
		p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
				.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor),
				Shader.TileMode.MIRROR));
		p.setTextSize(0.05f * area);
		Rect bounds = new Rect();
		p.getTextBounds(""+(int)averageSpeed, 0, (""+(int)averageSpeed).length(), bounds);
		canvas.drawText(""+(int)averageSpeed, centerX - bounds.width(), centerY - 0.23f * area + ((float)bounds.height() * 0.5f), p);
		p.setTextSize(0.04f * area);
		canvas.drawText(" Kbps", centerX, centerY - 0.23f * area + ((float)bounds.height() * 0.5f), p);
		
		//DRAW PROGRESS UNDER CIRCLE
		p.setShader(new LinearGradient(0, 0, centerX, centerY, appData.appRes
				.getColor(R.color.Black), appData.appRes.getColor(R.color.Black),
				Shader.TileMode.MIRROR));
		p.setStrokeWidth((int) (0.21f * area));
		p.setStyle(Style.STROKE);
		// Ring radius shrinks from 0.5 to 0.35 area along curve 3; the moving light and its ring
		// use the same radius.
		float underCircleRad = 0.5f * area - 0.15f * area * finishedAnimTimer3;
		// A dark band 0.21 area wide at radius 0.395 area fills the region behind the arcs.
		canvas.drawCircle(centerX, centerY, (0.5f * area) * 0.79f, p);
		
		//DRAW UNDER CIRCLE GRADIENT
		float shrinkingRad = 0.395f * area - 0.22f * area * finishedAnimTimer4;
		float gradientRad = 0.5f * area;
		// RadialGradient rejects a radius of zero or less, which a zero-sized view would produce.
		if (gradientRad <= 0) gradientRad = 1;
		colors = new int[] { appData.appRes.getColor(R.color.Black), appData.appRes.getColor(R.color.Black), appData.appRes.getColor(R.color.Transparent30)};
		points = new float[] { 0f, 0.9f, 1f };
		// Black out to 90% of the radius, then fading to translucent, with the center shifted 0.05
		// area down.
		p.setShader(new RadialGradient(centerX, centerY + 0.05f * area, 1.05f * gradientRad, colors, points, Shader.TileMode.MIRROR));
		p.setStrokeWidth((int) (0.21f * area + 0.14f * area * finishedAnimTimer4));
		p.setStyle(Style.STROKE);
		canvas.drawCircle(centerX, centerY, shrinkingRad, p);
		
		
		//DRAW CIRCLES
		p.setShader(new LinearGradient(centerX, centerY - underCircleRad, centerX, centerY
				+ underCircleRad, appData.appRes
				.getColor(R.color.Gray25), appData.appRes.getColor(R.color.Gray25),
				Shader.TileMode.MIRROR));
		p.setStrokeWidth((int) (0.012f * area));
		p.setStyle(Style.STROKE);
		canvas.drawCircle(centerX, centerY, underCircleRad, p);
		
		//DRAW MOVING LIGHT
		if (!finished) {
			float light = (0.5f * area) - 0.15f * area * finishedAnimTimer3;
			colors = new int[] { appData.appRes.getColor(R.color.Transparent),
					appData.appRes.getColor(R.color.Transparent),
					appData.appRes.getColor(R.color.MainColor),
					appData.appRes.getColor(R.color.Transparent),
					appData.appRes.getColor(R.color.Transparent),};
			SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors,
					new float[] { 0.0f, .45f, .5f, .55f, 1 });
			Matrix matrix = new Matrix();
			matrix.preRotate((movingLightTimer * 360.0f) % 360, centerX, centerY);
			sweepGradient.setLocalMatrix(matrix);
	
			p.setShader(sweepGradient);
			p.setStrokeWidth((int) (0.010f * area));
			p.setStyle(Style.STROKE);
			canvas.drawCircle(centerX, centerY, light, p);
		}
		
		//DRAW MOVING LIGHT RING
		float light = (0.5f * area) - 0.15f * area * finishedAnimTimer3;
		colors = new int[]{ appData.appRes.getColor(R.color.Gray50), appData.appRes.getColor(R.color.Gray40), appData.appRes.getColor(R.color.Black) };
		points = new float[] {0f, 0.5f, 1f };
		// Ring shaded from gray at the top to black at the bottom.
		p.setShader(new LinearGradient(centerX, centerY - light, centerX, centerY + light, appData.appRes.getColor(R.color.Gray50), appData.appRes.getColor(R.color.Black), Shader.TileMode.MIRROR));
		p.setStrokeWidth((int) (0.014f * area));
		p.setStyle(Style.STROKE);
		canvas.drawCircle(centerX, centerY, light, p);
		
		//DRAW INDICATOR
		float arcSize = 0.7f * area;
		p.setStrokeWidth((int) (0.1f * area));
		p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes.getColor(R.color.Gray33),
				appData.appRes.getColor(R.color.Gray33), Shader.TileMode.MIRROR));
		p.setStrokeCap(Cap.ROUND);

		//DOWNLOADING INDICATOR
		canvas.drawArc(
				new RectF(centerX - 0.5f * arcSize, centerY - 0.5f * arcSize, arcSize + centerX - 0.5f
						* arcSize, centerY + arcSize - 0.5f * arcSize), 135 - 45f * finishedAnimTimer3, 270f
						+ 90f  * finishedAnimTimer3
						, false, p);
		//REAL PROGRESS PRECENTAGE PROGRESS
		if (progress > 0.0f) {
			arcSize = 0.7f * area;
			p.setStrokeWidth((int) (0.1f * area));
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			RectF f = new RectF(centerX - 0.5f * arcSize, centerY - 0.5f * arcSize, arcSize + centerX - 0.5f
					* arcSize, centerY + arcSize - 0.5f * arcSize);
			// Same start as the track; the fill sweeps 270 times progress, e.g. 0.5 gives 135
			// degrees ending at the top, plus the 90 degrees curve 3 adds, so a finished arc also
			// closes.
			float angleStart = (135f  - 45f * finishedAnimTimer3);
			float angleProgress = (270.0f * progress);
			canvas.drawArc(f, angleStart, angleProgress + 90f * finishedAnimTimer3, false, p);
		}
		
		//DRAW DOT
		p.setStrokeCap(Cap.ROUND);
		p.setStrokeWidth((int) (0.04f * area));
		// Each branch draws one finish stage, chosen by the first curve not yet ended: the dot at
		// the arc tip, then the dot rising to center, sliding left, the first checkmark stroke,
		// and finally both strokes.
		if (finisAnimSection2 < 1) {
			float dotCircleSize = 0.895f * area;
			colors = new int[] {appData.appRes.getColor(R.color.Gray68), appData.appRes.getColor(R.color.Gray68), appData.appRes.getColor(R.color.Gray85)};
			// The last part of the sweep blends toward Gray85 just behind the dot: none at
			// progress 0 and 20% (72 degrees) at progress 1. Curve 2 shrinks it away again.
			points = new float[] {0f, 1.0f - progress * 0.2f + finishedAnimTimer2 * 0.2f, 1f };
			
			SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, points);
			// The dot sits 4.35 degrees past the end of the fill, and curve 2 adds 40.65 more, so
			// at progress 1 it reaches 135 + 270 + 45 = 450, straight down, where stage 1 picks it
			// up.
			float dotAngle = (270.0f * progress) + 4.35f + 135f + (40.65f * finishedAnimTimer2);
			Matrix matrix = new Matrix();
			matrix.preRotate(dotAngle, centerX, centerY);
			sweepGradient.setLocalMatrix(matrix);
			
			p.setShader(sweepGradient);
			RectF f = new RectF(centerX - 0.5f * dotCircleSize, centerY - 0.5f * dotCircleSize, dotCircleSize + centerX - 0.5f
					* dotCircleSize, centerY + dotCircleSize - 0.5f * dotCircleSize);
			// A full 360-degree ring on the dot track, carrying the rotated sweep gradient.
			canvas.drawArc(f, 260, 360, false, p);
			
			dotCircleSize = 0.895f * area;
			
			//PROGRESS SMALL LINE
			float progressDotangle = ((270.0f * progress) + 4.35f + 135f + (40.65f * finishedAnimTimer2));
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			f = new RectF(centerX - 0.5f * dotCircleSize, centerY - 0.5f * dotCircleSize, dotCircleSize + centerX - 0.5f
					* dotCircleSize, centerY + dotCircleSize - 0.5f * dotCircleSize);

			float additionalSweep = 0.05f;
			// A 0.05-degree arc with round caps renders as a dot of the stroke width.
			canvas.drawArc(f, progressDotangle, additionalSweep, false, p);

		//STEP 1........................................
		} else if (finisAnimSection3 < 1) {
			p.setStyle(Style.FILL);
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			// Stage 1: the dot rises along curve 3 from the bottom of its track, 0.4475 area below
			// center (half the 0.895 track), to the center.
			canvas.drawCircle(centerX, centerY + 0.4475f * area - 0.4475f * area * finishedAnimTimer3, (int) (0.02f * area), p);
			
		//STEP 2....................................
		} else if (finisAnimSection5 < 1) {
			p.setStyle(Style.FILL);
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			// Stage 2: the dot slides 0.2 area left along curve 5.
			canvas.drawCircle(centerX - 0.2f * area * finishedAnimTimer5, centerY, (int) (0.02f * area), p);
			
		//STEP 3....................................	
		} else if (finisAnimSection6 < 1) {
			p.setStyle(Style.FILL);
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			// Stage 3: the first checkmark stroke grows from 0.21 area left of center, near where
			// the dot stopped, down and right by up to 0.14 area on each axis.
			canvas.drawLine(centerX - 0.21f * area, centerY, centerX - 0.21f * area + 0.14f * area * finishedAnimTimer6, centerY + 0.14f * area * finishedAnimTimer6, p);
		
		//STEP 4......................................		
		} else if (finisAnimSection7 <= 1) {
			p.setStyle(Style.FILL);
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), Shader.TileMode.MIRROR));
			canvas.drawLine(centerX - 0.21f * area, centerY, centerX - 0.21f * area + 0.14f * area * finishedAnimTimer6, centerY + 0.14f * area * finishedAnimTimer6, p);
			canvas.drawLine( centerX - 0.07f * area, centerY + 0.14f * area, centerX - 0.07f * area + 0.26f * area * finishedAnimTimer7, centerY + 0.14f * area - 0.26f * area * finishedAnimTimer7, p);
		}
		p.setStyle(Style.FILL);
		
		//DRAW SPEED UNDER CIRCLE
		if (finisAnimSection1 < 1) {
			colors = new int[] {appData.appRes.getColor(R.color.Gray25), appData.appRes.getColor(R.color.Gray25), appData.appRes.getColor(R.color.Gray25),
					appData.appRes.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor), appData.appRes.getColor(R.color.MainColor)
			};
			points = new float[] {0f, 0.49f, 0.495f, 0.505f, 0.51f, 1f};
			// The gradient runs from -width to centerX and repeats every 1.5 widths; its sharp
			// gray-to-main break falls at -width/4 and it wraps back to gray at centerX, so the
			// strip is main color left of center and gray right of it.
			p.setShader(new LinearGradient(-width, 0f, centerX, 0f, colors, points, Shader.TileMode.REPEAT));
			canvas.drawRoundRect(new RectF(centerX - 0.4f * area + 0.4f * area * finishedAnimTimer1, centerY + 0.38f * area + 0.04f * area * finishedAnimTimer1, centerX + 0.4f * area - 0.4f * area * finishedAnimTimer1, centerY + 0.5f * area - 0.04f * area * finishedAnimTimer1), 0.05f * area, 0.05f * area, p);
		}
		//DRAW ACTUAL SIZE
		if (finisAnimSection1 < 0) {
			float size = this.appData.dItems.get(dIndex).fileSize;
			float downSize = this.appData.dItems.get(dIndex).getTotalDownloadSize();
			// An unknown negative total with bytes already downloaded falls back to the downloaded
			// size.
			if (size < 0.0f && downSize > 0) size = downSize;
			
			String vol = "B";
			// The unit is picked from the total alone and applied to both numbers, and each unit
			// takes over above 800 of the one below; e.g. 900 KB (921600 bytes) shows as 0.879 MB.
			if (size > 838860800) {
				vol = "GB";
				size /= 1073741824.0f;
				downSize /= 1073741824.0f;
			} else if (size > 819200) {
				vol = "MB";
				size /= 1048576.0f;
				downSize /= 1048576.0f;
			} else if (size > 800) {
				vol = "KB";
				size /= 1024.0f;
				downSize /= 1024.0f;
			}
			
			p.setTypeface(Typeface.DEFAULT);
			p.setStyle(Style.FILL);
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.Black), appData.appRes.getColor(R.color.Black),
					Shader.TileMode.MIRROR));
			p.setTextSize(0.07f * area);
			
			String str;
			// Fewer decimals as the number grows keep the text width steady: 3.5 gives 3.500, 35
			// gives 35.00, 350 gives 350.0.
			if (size < 10.0f)
				str = String.format("%.3f", size);
			else if (size < 100.0f)
				str = String.format("%.2f", size);
			else
				str = String.format("%.1f", size);
			// The total goes right of center with its unit after it; the downloaded amount goes in
			// bold on the left.
			canvas.drawText(str, centerX + 0.064f * area, centerY + 0.465f * area, p);
	
			p.setTypeface(Typeface.DEFAULT);
			p.setTextSize(0.055f * area);
			canvas.drawText(vol, centerX + 0.250f * area, centerY + 0.465f * area, p);
	
			p.setShader(new LinearGradient(0, 0, 0, area, appData.appRes
					.getColor(R.color.Black), appData.appRes.getColor(R.color.Black),
					Shader.TileMode.MIRROR));
			p.setTextSize(0.07f * area);
			if (downSize < 10.0f)
				str = String.format("%.3f", downSize);
			else if (downSize < 100.0f)
				str = String.format("%.2f", downSize);
			else
				str = String.format("%.1f", downSize);
			p.setTypeface(Typeface.DEFAULT_BOLD);
			canvas.drawText(str, centerX - 0.33f * area, centerY + 0.465f * area, p);
	
			p.setTypeface(Typeface.DEFAULT);
			p.setTextSize(0.055f * area);
			canvas.drawText(vol, centerX - 0.14f * area, centerY + 0.465f * area, p);
		}

		super.onDraw(canvas);

		// Schedules another onDraw, so the view animates by itself with no external timer.
		this.invalidate();
	}
	
	
}
