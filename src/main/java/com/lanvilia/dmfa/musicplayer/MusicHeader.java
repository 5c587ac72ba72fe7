/*
 * Draws a circular player face that repaints itself continuously: onDraw reads the attached
 * MediaPlayer, updates progress and the mm:ss labels, and paints a scrolling bar strip, a marquee
 * title, a 270-degree progress arc with a tip dot, and a time pill. Timing comes from
 * System.currentTimeMillis compared against stored start times, and each frame ends with
 * invalidate(), so each frame both advances and renders the animations. onTouchEvent only stores
 * the finger position and a seekStatus value; onDraw turns that position into an arc angle, shows
 * the dragged time, and calls seekTo once after release. When finished is true, a 3000 ms timeline
 * of seven staged eased values reshapes the arc and tip into a two-stroke mark and collapses the
 * time pill.
 */
package com.lanvilia.dmfa.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lanvilia.dmfa.R;
import com.lanvilia.dmfa.main.structs.AD;
import com.lanvilia.dmfa.musicplayer.structs.PlayModeTypes;

public class MusicHeader extends View{

    /**
     * Read on every frame for all colors (appRes) and the playback mode, so it must be assigned
     * before the view first draws; onDraw dereferences it without a null check.
     */
    public AD appData;
    /**
     * Optional source of duration and position; while it is null, progress and the labels keep
     * their last values, and dragging neither moves the shown progress nor seeks.
     */
    public MediaPlayer musicPlayer;
    /**
     * Must not be null, since its length is read every frame; titles longer than 10 characters
     * scroll as a marquee.
     */
    public String songName = "";
    /**
     * Start of the 20-character window cut from the tripled title; it advances by one per tick and
     * wraps at songName.length() + 3.
     */
    private int songNameIndex= 0;

    public float areaPercent = 0.9f;

    /**
     * Milliseconds between ticks of the bar strip and title marquee; refreshTime holds the time of
     * the last tick, and is 0 until the first frame.
     */
    private long refreshRate = 100;
    private long refreshTime = 0;
    private long animationStart = 0;
    /**
     * Length in ms of one revolution of the moving light; movingLightTimer is the fraction of the
     * current revolution, turned into a rotation of timer × 360 degrees.
     */
    private long movingLightDuration = 800;
    private float movingLightTimer = 1000;

    /**
     * Position along the arc from 0 to 1, computed from whole seconds, so during playback it steps
     * once per second; while dragging it follows the finger instead.
     */
    public float progress = 0;

    /**
     * Cyclic height source for the bar strip: only its first 25 entries are shown, and each tick
     * rotates the whole array left by one, so values reappear after a full cycle. Values are
     * scaled against the running min and max, so only their relative sizes matter.
     */
    public float[] speedNumbers = new float[] {5116, 5528, 3393, 2204, 3496, 5986, 3957, 2182, 1254, 6412, 6108, 4258,
            6357, 5298, 3257, 4349, 3393, 6044, 7126, 5631, 3542, 4582, 3564, 6662, 7349, 6682, 5284, 5548, 6993,
             6064, 9961, 5282, 7658, 6116, 7261, 8245, 8664, 9949, 5018, 6284, 8644, 6126, 4587, 5468, 6933,
             7864, 8229, 8123, 5078, 6449, 8944, 6156, 5880, 4148, 6761, 7484, 6227, 5435, 6916, 5928,  3384,
             2304, 4361, 5228, 3162,  2480, 1655, 6842, 4884, 5583, 6958, 6042, 5611, 3442, 5030,};

    /**
     * Smoothed bar heights from 0 to 1, one per visible slot; they ease toward the scaled table
     * values while playing and toward 0 otherwise, and shift left together with the table.
     */
    public float[] currentSpeedRanges = new float[25];

    private long lastSize = 0;

    /**
     * Running envelope of the visible window: a new extreme is taken at once; otherwise each frame
     * moves it 2% of the way toward the window's current max or min.
     */
    private float maxSpeed = 0;
    private float minSpeed = 0;
    private float averageSpeed = 0;

    /**
     * Fraction of the current tick interval already elapsed; besides sliding the bars, it also
     * sets the easing rate of the heights, so a value of 0 freezes both.
     */
    private float notRefreshedStatus = 0;

    /**
     * Switches onDraw from the playback display to the finishing animation; finishedTime records
     * when the first finished frame was drawn.
     */
    private boolean finished = false ;
    private long finishedTime = 0;
    /**
     * Divisor for the finishing timeline: finishedAnimTimer = elapsed / 3000, and the last stage
     * ends at 0.545, about 1635 ms after finishedTime.
     */
    private long finishedAnimDuration = 3000;
    private float finishedAnimTimer = 0;
    /**
     * Per-stage eased values, each held at 0 before its window of the timeline and at 1 after it.
     */
    private float finishedAnimTimer1 = 0;
    private float finishedAnimTimer2 = 0;
    private float finishedAnimTimer3 = 0;
    private float finishedAnimTimer4 = 0;
    private float finishedAnimTimer5 = 0;
    private float finishedAnimTimer6 = 0;
    private float finishedAnimTimer7 = 0;

    /**
     * Per-stage state: -1 before the stage's window, 0 inside it, 1 after it; the drawing code
     * uses these to pick which shape to draw.
     */
    private int finisAnimSection1 = -1;
    private int finisAnimSection2 = -1;
    private int finisAnimSection3 = -1;
    private int finisAnimSection4 = -1;
    private int finisAnimSection5 = -1;
    private int finisAnimSection6 = -1;
    private int finisAnimSection7 = -1;

    /**
     * Elapsed and total time as mm:ss; they keep their previous text whenever the duration cannot
     * be read.
     */
    private String currentTimeStr= "00:00";
    private String lastTimeStr= "00:00";

    /**
     * 0 when no finger is down, 1 after ACTION_DOWN, 2 during ACTION_MOVE; seeked is set while a
     * drag is shown, so that exactly one seekTo follows the release.
     */
    private float seekStatus = 0;
    private boolean seeked = false;

    private float posX = 0;
    private float posY = 0 ;
    private float cWidth;
    private float cHeight;

    /**
     * Each constructor only passes its arguments to View; no XML attributes are read.
     */
    public MusicHeader(Context context) {
        super(context);
    }
    public MusicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MusicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public MusicHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * Runs the whole frame. It first updates the tick clock, the light timer, the playback labels,
     * touch seeking and the finishing stages, then paints layers back to front, each later layer
     * covering the earlier ones. It builds a fresh Paint and shaders every frame and ends with
     * invalidate(). The timers use wall-clock time, but the height easing and the min/max decay
     * step once per frame, so their speed depends on frame rate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The measured size is read fresh each frame, so a resize takes effect on the next draw;
        // every coordinate below is centerX or centerY plus a multiple of d.
        float cWidth = this.getMeasuredWidth();
        float cHeight= this.getMeasuredHeight();
        float centerX = cWidth * 0.5f;
        float centerY = cHeight * 0.5f;
        // drawing area size: the shorter side scaled by areaPercent
        float d = (cWidth > cHeight ? cHeight: cWidth) * areaPercent;

        boolean ticked = false;
        // The wave strip advances on a fixed tick of refreshRate ms. ticked is true only on the frame
        // where a tick fires. notRefreshedStatus is the fraction of the interval already elapsed
        // (0 just after a tick, near 1 just before the next). It slides the bars between ticks so
        // they move smoothly.
        if (refreshTime == 0){
            // The first frame only starts the clock, so the first tick fires once refreshRate ms
            // have passed.
            refreshTime = System.currentTimeMillis();
        }
        if (refreshTime + refreshRate < System.currentTimeMillis()) {
           refreshTime =  System.currentTimeMillis();
           ticked=true;
           notRefreshedStatus = 0;
        } else {
            // Example: 40 ms after a tick with refreshRate 100 this gives 0.4, and each bar sits
            // 0.4 × 0.025 × d = 0.01 × d left of its slot.
            notRefreshedStatus = (float) (System.currentTimeMillis()-refreshTime) / refreshRate;
        }

        if (animationStart == 0){
            animationStart = System.currentTimeMillis();
        }

        if (finished == false) {
            // The light timer ramps from 0 to 1 over movingLightDuration, then restarts; on the
            // restart frame the previous value is kept. Example: 200 ms into a cycle gives 0.25, a
            // 90-degree rotation.
            if (animationStart + movingLightDuration > System.currentTimeMillis()) {
                movingLightTimer = (float) (System.currentTimeMillis()-animationStart) / movingLightDuration;
            } else {
                animationStart = System.currentTimeMillis();
            }
            if (musicPlayer!=null){
                // Both values are in milliseconds; a duration that is not positive skips all time
                // and progress updates.
                int fullLen = musicPlayer.getDuration();
                int currentLen = musicPlayer.getCurrentPosition();

                if (fullLen > 0){
                    float det = (float) musicPlayer.getCurrentPosition() / musicPlayer.getDuration();
                    int fLen = fullLen;
                    int cLen = currentLen;

                    // Out-of-range readings (20,000,000 ms or more, or negative) are zeroed. That
                    // makes fullLenSecs 0 and skips the update below, leaving progress and the
                    // labels unchanged.
                    if (fLen >= 20000000 || cLen >= 20000000){
                        fLen = 0; cLen = 0;
                    }
                    if (fLen < 0 || cLen < 0){
                        fLen = 0; cLen = 0;
                    }
                    // Clamping the position to the duration keeps progress at most 1.
                    if (cLen > fLen){  cLen = fLen; }

                    // Whole seconds: for example, 185,700 ms becomes 185 s, shown as 03:05.
                    int fullLenSecs = fLen / 1000;
                    int currentLenSecs = cLen / 1000;
                    // Under one second of duration this is 0, which also avoids dividing by zero.
                    if (fullLenSecs>0 ) {
                        // Example: 60 s into a 240 s track gives 0.25, a quarter of the 270-degree
                        // arc.
                        progress = (float) currentLenSecs / fullLenSecs;

                        // While a finger is down (seekStatus 1 or 2), progress and the
                        // current-time label follow the touch point, but the player is not moved.
                        // seekTo runs only once, on the first frame after ACTION_UP or
                        // ACTION_CANCEL, in the else branch below.
                        if (seekStatus > 0) {
                            // map the touch point to an angle on the progress arc
                            float pX = posX - centerX;
                            float pY = posY - centerY;
                            float distance = (float) Math.sqrt((double) (pX*pX) + (pY*pY));
                            // The vector is rescaled to the tip ring radius of 0.4475 × d; this
                            // keeps the signs of pX and pY, which is all the angle below depends
                            // on.
                            pX = (pX / distance) * 0.4475f * d;
                            pY = (pY / distance) * 0.4475f * d;

                            float m  = (float) Math.atan((double)(pY/pX));
                            m = (float) Math.toDegrees(m);

                            // atan covers only -90 to 90 degrees, so points left of center get 180
                            // added. Subtracting 90 and adding 720 before % 360 turns the result
                            // into the clockwise angle from straight below the center, in 0 to
                            // 360. Example: a touch straight right of center gives 0 + 720 - 90 =
                            // 630, and 630 % 360 = 270.
                            if (pX < 0 ) {
                                m = (m + 180 + (2)*360 - 90) % 360;
                            } else  {
                                m = (m + (2)*360 - 90) % 360;
                            }
                            // The arc starts 45 degrees clockwise from the bottom and spans 270,
                            // so m = 45 maps to 0 and m = 315 maps to 1. Example: m = 270
                            // (straight right) gives 225 / 270 ≈ 0.833.
                            progress = (m - 45f) / 270f;
                            // Touches in the 90-degree gap at the bottom are clamped: the left
                            // half of the gap (m below 45) snaps to 0, and the right half (m above
                            // 315) snaps to 1.
                            if (m < 45) {
                                progress = 0;
                            }
                            if (m > 315 ) {
                                progress = 1;
                            }
                            // The label follows the drag: with 240 s total and progress 0.5, it
                            // shows 02:00.
                            currentLenSecs = (int) (fullLenSecs * progress);
                            seeked = true;
                        }else {
                            // This runs only on the first frame after release: the same angle math
                            // is redone with the release position stored by onTouchEvent.
                            if (seeked) {
                                float pX = posX - centerX;
                                float pY = posY - centerY;
                                float distance = (float) Math.sqrt((double) (pX * pX) + (pY * pY));
                                pX = (pX / distance) * 0.4475f * d;
                                pY = (pY / distance) * 0.4475f * d;

                                float m = (float) Math.atan((double) (pY / pX));
                                m = (float) Math.toDegrees(m);

                                if (pX < 0) {
                                    m = (m + 180 + (2) * 360 - 90) % 360;
                                } else {
                                    m = (m + (2) * 360 - 90) % 360;
                                }
                                progress = (m - 45f) / 270f;
                                if (m < 45) {
                                    progress = 0;
                                }
                                if (m > 315) {
                                    progress = 1;
                                }
                                currentLenSecs = (int) (fullLenSecs * progress);

                                if (musicPlayer != null) {
                                    // The seek uses the exact millisecond duration, while the
                                    // label was built from whole seconds. Example: 0.5 of 240,500
                                    // ms seeks to 120,250 ms.
                                    musicPlayer.seekTo((int) (musicPlayer.getDuration() * progress));
                                }
                                // Clearing the flag makes this a one-shot seek per gesture.
                                seeked = false;
                            }
                        }

                        // Values below 10 get a leading zero, so 5 becomes 05; minutes of 100 or
                        // more print as three digits.
                        String fullLenSecString = ((fullLenSecs%60)<10)?"0"+(fullLenSecs%60):(fullLenSecs%60) + "";
                        String fullLenMinString = ((fullLenSecs/60)<10)?"0"+(fullLenSecs/60):(fullLenSecs/60) + "";
                        String currentLenSecString = ((currentLenSecs%60)<10)?"0"+(currentLenSecs%60):(currentLenSecs%60) + "";
                        String currentLenMinString = ((currentLenSecs/60)<10)?"0"+(currentLenSecs/60):(currentLenSecs/60) + "";

                        lastTimeStr = fullLenMinString +":"+fullLenSecString;
                        currentTimeStr = currentLenMinString +":"+currentLenSecString;
                    }

                }
            }
        }
        // This is the finishing timeline. Each stage maps its own slice of finishedAnimTimer onto
        // 0 to 1 and passes it through an Android interpolator. Some slices overlap; for example,
        // stage 4 starts inside stage 3.
        if (finished == true) {
            if (finishedTime == 0 ) { finishedTime = System.currentTimeMillis(); }
            // Zeroing the tick fraction stops both the bar slide and the height easing for the
            // whole finishing sequence.
            notRefreshedStatus = 0;
            finishedAnimTimer = (float) (System.currentTimeMillis()-finishedTime) / finishedAnimDuration;
            // Stage 1 covers 0 to 0.08 of the timeline (0 to 240 ms) and collapses the time pill.
            // Example: at 120 ms the input is 0.04 / 0.08 = 0.5, and AccelerateInterpolator
            // returns 0.5² = 0.25.
            if (finishedAnimTimer <=0) {
                finishedAnimTimer1 = 0;
                finisAnimSection1 = -1;
            } else if (finishedAnimTimer >= 0.08f) {
                finishedAnimTimer1 = 1;
                finisAnimSection1 = 1;
            } else {
                finishedAnimTimer1 = new AccelerateInterpolator().getInterpolation((finishedAnimTimer * (1/0.08f))) ;
                finisAnimSection1 = 0;
            }

            // Stage 2 covers 0.015 to 0.14, divided by its width of 0.125, and turns the tip dot
            // toward the bottom of its ring.
            if (finishedAnimTimer <=0.015f) {
                finishedAnimTimer2 = 0;
                finisAnimSection2 = -1;
            } else if (finishedAnimTimer >= 0.14f) {
                finishedAnimTimer2 = 1;
                finisAnimSection2 = 1;
            } else {
                finishedAnimTimer2 = new AccelerateDecelerateInterpolator().getInterpolation(((finishedAnimTimer -0.015f) * (1/0.125f)));
                finisAnimSection2 = 0;
            }

            // Stage 3 covers 0.14 to 0.30: it closes the arc into a circle, shrinks the inner
            // rings and moves the dot to the center. AnticipateInterpolator first dips below 0, so
            // these briefly move the opposite way before advancing.
            if (finishedAnimTimer <=0.14f) {
                finishedAnimTimer3 = 0;
                finisAnimSection3 = -1;
            } else if (finishedAnimTimer >= 0.3f) {
                finishedAnimTimer3 = 1;
                finisAnimSection3 = 1;
            } else {
                finishedAnimTimer3 = new AnticipateInterpolator().getInterpolation(((finishedAnimTimer  - 0.14f) * (1/0.16f)));
                finisAnimSection3 = 0;
            }

            // Stage 4 covers 0.27 to 0.295 and draws the outer ring inward while thickening it.
            if (finishedAnimTimer <=0.27f) {
                finishedAnimTimer4 = 0;
                finisAnimSection4 = -1;
            } else if (finishedAnimTimer >= 0.295f) {
                finishedAnimTimer4 = 1;
                finisAnimSection4 = 1;
            } else {
                finishedAnimTimer4 = new LinearInterpolator().getInterpolation((((finishedAnimTimer - 0.270f - 0.005f) * (1/0.025f))));
                finisAnimSection4 = 0;
            }

            // Stage 5 covers 0.30 to 0.34 and slides the center dot left by 0.2 × d, decelerating.
            if (finishedAnimTimer <=0.3f) {
                finishedAnimTimer5 = 0;
                finisAnimSection5 = -1;
            } else if (finishedAnimTimer >= 0.34f) {
                finishedAnimTimer5 = 1;
                finisAnimSection5 = 1;
            } else {
                finishedAnimTimer5 = new DecelerateInterpolator().getInterpolation((((finishedAnimTimer - 0.3f) * (1/0.04f))));
                finisAnimSection5 = 0;
            }

            // Stage 6 covers 0.34 to 0.42 and grows the first stroke of the mark;
            // OvershootInterpolator goes past 1 before settling, so the stroke briefly overshoots
            // its length.
            if (finishedAnimTimer <=0.34f) {
                finishedAnimTimer6 = 0;
                finisAnimSection6 = -1;
            } else if (finishedAnimTimer >= 0.42f) {
                finishedAnimTimer6 = 1;
                finisAnimSection6 = 1;
            } else {
                finishedAnimTimer6 = new OvershootInterpolator().getInterpolation((((finishedAnimTimer -0.34f) * (1/0.08f))));
                finisAnimSection6 = 0;
            }

            // Stage 7 covers 0.42 to 0.545 and grows the second, longer stroke, also with
            // overshoot.
            if (finishedAnimTimer <=0.42f) {
                finishedAnimTimer7 = 0;
                finisAnimSection7 = -1;
            } else if (finishedAnimTimer >= 0.545f) {
                finishedAnimTimer7 = 1;
                finisAnimSection7 = 1;
            } else {
                finishedAnimTimer7 = new OvershootInterpolator().getInterpolation((((finishedAnimTimer -0.42f) * (1/0.125f))));
                finisAnimSection7 = 0;
            }
        }

        // Later sections change this Paint's style, width and shader in turn, and each relies on
        // the settings left by the one before it.
        Paint paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);


        //background
        paint.setStrokeWidth((int) (d * 0.03f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Filling the whole canvas erases the previous frame.
        canvas.drawColor(appData.appRes.getColor(R.color.waveFormBackgroundColor));

        paint.setStrokeWidth((int) (d * 0.018f));
        paint.setShader(new LinearGradient(  0 , centerY + (0.35f*d),0 , centerY + (0.1f*d)  ,appData.appRes.getColor(R.color.defaultBlackColor) , appData.appRes.getColor(R.color.waveFormWavesColor)  , Shader.TileMode.MIRROR));
        paint.setStrokeCap(Paint.Cap.ROUND);
        Matrix matrix = null;
        boolean allLines = (finished == false);

        // On a tick, the table rotates left by one with its first value moved to the end, and the
        // smoothed heights shift left as well. Slot 24 restarts at 0, so the new rightmost bar
        // grows up from the baseline instead of jumping.
        if (ticked & allLines) {
            float first  = speedNumbers[0];
            for (int i=0; i< speedNumbers.length - 1 ;i++) {
                speedNumbers[i] = speedNumbers[i+1];
                if (i < 24) {
                    currentSpeedRanges[i] = currentSpeedRanges[i+1];
                }
            }
            speedNumbers[speedNumbers.length-1] = first;
            currentSpeedRanges[24] = 0;

        }

        // The visible window is speedNumbers[0..24]; its min, max and sum are collected in one
        // pass.
        float[] relativeSpeedNumbers = new float[25];
        float windowMax = speedNumbers[0];
        float windowMin = speedNumbers[0];

        averageSpeed = 0;

        for (int i =0; i < relativeSpeedNumbers.length; i++) {
            if (speedNumbers[i] < windowMin){
                windowMin = speedNumbers[i];
            }
            if (speedNumbers[i] > windowMax){
                windowMax = speedNumbers[i];
            }
            averageSpeed  += speedNumbers[i];
        }
        averageSpeed /= 25;
        // Example of the decay: with maxSpeed 10,000 and a window max of 9,000, the new maxSpeed
        // is 0.02 × 9,000 + 0.98 × 10,000 = 9,980. After these updates, maxSpeed is never below
        // the window max and minSpeed is never above the window min.
        if (maxSpeed < windowMax){
            maxSpeed = windowMax ;
        } else {
            maxSpeed = (windowMax * 0.02f ) + maxSpeed * 0.98f;
        }
        // minSpeed starts at 0 and, with positive table values, only climbs toward the window min,
        // by 2% of the gap per frame.
        if (minSpeed > windowMin){
            minSpeed = windowMin;
        } else {
            minSpeed = (windowMin * 0.02f ) + minSpeed * 0.98f;
        }

        // Because of the envelope bounds above, each scaled value lies in 0 to 1. When the
        // envelope is no wider than 1, all bars show full height instead of dividing by a tiny
        // span.
        float windSpeedDiff = ((maxSpeed - minSpeed));
        for (int i =0; i < relativeSpeedNumbers.length; i++) {
            if (windSpeedDiff >1) {
                relativeSpeedNumbers[i] = (speedNumbers[i] - minSpeed) / windSpeedDiff;
            } else {
                relativeSpeedNumbers[i] = 1f;
            }
            // Heights ease by a share of the remaining gap that grows from 0 right after a tick to
            // nearly 10% just before the next. Example: at status 0.5, a bar at 0.2 heading for 1
            // moves to 0.2 + 0.8 × 0.05 = 0.24. In any mode other than player_playing, the target
            // is 0.
            if (appData.playerMode != PlayModeTypes.player_playing){
                currentSpeedRanges[i] += ((0f -currentSpeedRanges[i]) * (notRefreshedStatus * 0.1f));
            }else {
                currentSpeedRanges[i] += ((relativeSpeedNumbers[i] -currentSpeedRanges[i]) * (notRefreshedStatus * 0.1f));
            }
        }
        paint.setShader(new LinearGradient(  centerX - (0.275f * d) , centerY + (0.35f*d) ,centerX + (0.275f * d) , centerY  ,appData.appRes.getColor(R.color.defaultBlackColor) , appData.appRes.getColor(R.color.waveFormWavesColor)  , Shader.TileMode.MIRROR));
        for (int i=0; i < 25;i++ ) {
            // Slot i sits at centerX + (0.025 × i - 0.275) × d, running from -0.275 × d for slot 0
            // to +0.325 × d for slot 24, minus the slide. Each bar rises from the baseline at
            // centerY + 0.35 × d to a top between 0.23 × d (height 0) and 0.11 × d (height 1)
            // below center, capped by a dot.
            canvas.drawLine(centerX-((0.275f - (i*0.025f) + (notRefreshedStatus * 0.025f)) *d)  , centerY + (0.35f*d), centerX -((0.275f - (i*0.025f) + (notRefreshedStatus * 0.025f)) *d), centerY +(( 0.23f - (0.12f * currentSpeedRanges[i])) *d)   , paint);
            canvas.drawCircle( centerX -((0.275f - (i*0.025f) + (notRefreshedStatus * 0.025f)) *d) , centerY +((0.23f - (0.12f * currentSpeedRanges[i])) *d) ,(int) (0.009f * d)  , paint);
        }

        //        waves
        int lowColor = appData.appRes.getColor(R.color.waveFormLowColor);

        int midColor = appData.appRes.getColor(R.color.defaultWhiteColor);
        int lastColor = appData.appRes.getColor(R.color.waveFormWavesColor);

        int[] colorsList = new int[]{  lowColor, midColor, lastColor,lastColor };
        float[] pointList = new float[]{  0   , 0.4f , 0.8f , 1};
        paint.setShader(new LinearGradient(  centerX -((0.275f * d )) , 0  ,centerX + (0.275f * d) , 0  ,  colorsList  , pointList    , Shader.TileMode.MIRROR));
        // 24 segments join the tops of neighbouring bars into one line. Stroke width grows with i,
        // from 0 on the left to 0.0115 × d on the right; the (int) cast rounds small widths down
        // to 0, which Android draws as a hairline.
        for (int i = 0; i< 24 ;i++){
            paint.setStrokeWidth((int) (d * (0.00050f * i)));
            canvas.drawLine(centerX -((0.275f - (i*0.025f) + (notRefreshedStatus * 0.025f)) *d) ,
                    centerY +((0.23f - (0.12f * currentSpeedRanges[i])) *d),
                    centerX -((0.275f - (( i +1) *0.025f) + (notRefreshedStatus * 0.025f)) *d),
                    centerY +( (0.23f - (0.12f*currentSpeedRanges[i+1])) *d) , paint);
        }

        // song name
        paint.setStyle(Paint.Style.FILL);
        String sName = songName;
        // Titles over 10 characters are tripled with three-space gaps and cut to 20 characters
        // starting at songNameIndex. Since the index stays below length + 3 and the length is at
        // least 11, the cut always fits. For length 11 the tripled text has 39 characters, and the
        // largest cut ends at 13 + 20 = 33.
        if (songName.length()>10){
            sName = songName +  "   " + songName+ "   " +songName;
            if (ticked){
                songNameIndex = (songNameIndex+1)%(songName.length() + 3);
            }
            // Re-applying the modulo keeps the index in range when songName is replaced by a
            // shorter title between ticks.
            songNameIndex = songNameIndex%(songName.length() + 3);
            sName = sName.substring(songNameIndex, songNameIndex + 20);
        }
    	paint.setStrokeWidth((int) (d * 0.004f));
        paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));
    	paint.setTextSize(d*0.05f);
        Rect bounds = new Rect();
        paint.getTextBounds(sName, 0, sName.length(), bounds);
        // The title is centered horizontally using the measured text width, with its baseline 0.19
        // × d above center.
        canvas.drawText(sName  , centerX - (bounds.width()/2) , centerY-(d * 0.19f )   ,   paint);

        //        init player
        paint.setShader(new LinearGradient(0, 0, centerX, centerY, appData.appRes.getColor(R.color.waveFormBackgroundColor), appData.appRes.getColor(R.color.waveFormBackgroundColor), Shader.TileMode.MIRROR));
        // A background-colored ring from radius 0.29 × d to 0.5 × d paints over whatever earlier
        // layers reached into that band.
        paint.setStrokeWidth((int) (d * 0.21f));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, d * 0.395f, paint);

        // During stage 4, this ring's radius shrinks from 0.395 × d to 0.175 × d while its width
        // grows to 0.35 × d. Its inner edge therefore reaches the center, and the ring becomes a
        // disc of radius 0.35 × d that covers the bar strip and the title.
        float shadowRatio = d * 0.22f * finishedAnimTimer4;
        // The radial gradient needs a positive radius, so an unmeasured view with d of 0 falls
        // back to 1.
        float shadowBlurRatio = 0.5f * d; if (shadowBlurRatio<=0) { shadowBlurRatio = 1; }
        int colors2[] = new int[] {appData.appRes.getColor(R.color.waveFormBackgroundColor),appData.appRes.getColor(R.color.waveFormBackgroundColor), appData.appRes.getColor(R.color.effectArea),};
        float   pos2[] = new float[] {0,0.9f, 1, };
        paint.setShader(new RadialGradient(centerX,centerY + d * 0.05f,shadowBlurRatio * 1.05f ,colors2, pos2 , Shader.TileMode.MIRROR));
        paint.setStrokeWidth((int) (d * 0.21f + d * 0.14f * finishedAnimTimer4));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,centerY, ( (d * 0.395f) - shadowRatio ), paint);


//        half. shadow
        shadowRatio = 0.5f * d - 0.15f * d * finishedAnimTimer3;
        // shadowRatio is now the radius of the inner ring pair: 0.5 × d normally, shrinking to
        // 0.35 × d (the arc's radius) as stage 3 completes.
        paint.setShader(new LinearGradient( centerX , centerY - shadowRatio , centerX  , centerY + shadowRatio , appData.appRes.getColor(R.color.halfPlayerAreaShadowColor) ,appData.appRes.getColor(R.color.halfPlayerAreaShadowColor)  , Shader.TileMode.MIRROR));
        paint.setStrokeWidth((int) ((d * 0.012f) ));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,centerY,shadowRatio, paint);

        if ( finished == false) {
            // The moving light ring uses a sweep gradient with its bright band between 0.45 and
            // 0.55 of the circle. It is rotated by movingLightTimer × 360 degrees, so the band
            // circles the center once per movingLightDuration.
            float lightSize = 0.5f * d - 0.15f * d * finishedAnimTimer3;
            int colors3[] = new int[]{appData.appRes.getColor(R.color.halfPlayerAreaLightColor), appData.appRes.getColor(R.color.halfPlayerAreaLightColor), appData.appRes.getColor(R.color.waveFormWavesColor), appData.appRes.getColor(R.color.halfPlayerAreaLightColor), appData.appRes.getColor(R.color.halfPlayerAreaLightColor)};
            float pos3[] = new float[]{0, 0.45f, 0.5f, 0.55f, 1};

            SweepGradient sg2 = new SweepGradient(centerX, centerY, colors3, pos3);
            matrix = new Matrix();
            matrix.preRotate(movingLightTimer * 360 % 360, centerX, centerY);
            sg2.setLocalMatrix(matrix);
            paint.setShader(sg2);
            paint.setStrokeWidth((int) ((d * 0.01f)));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, lightSize, paint);
        }

//        half. light
        int colors4[] = new int[] {appData.appRes.getColor(R.color.halfPlayerAreaLightColor3),appData.appRes.getColor(R.color.halfPlayerAreaLightColor2), appData.appRes.getColor(R.color.waveFormBackgroundColor),};
        float   pos4[] = new float[] {0,0.5f, 1, };
        // A second ring at the shadow ring's radius fades vertically from the light color at the
        // top to the background color at the bottom.
        paint.setShader(new LinearGradient(centerX,centerY - shadowRatio ,centerX,centerY + shadowRatio , appData.appRes.getColor(R.color.halfPlayerAreaLightColor3) ,  appData.appRes.getColor(R.color.waveFormBackgroundColor), Shader.TileMode.MIRROR));
        paint.setStrokeWidth((int) ((d * 0.014f) ));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX,centerY,shadowRatio, paint);


        // half player
        paint.setStrokeWidth((int) ((d * 0.1f) ));
        paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.halfPlayerAreaColor) , appData.appRes.getColor(R.color.halfPlayerAreaColor) , Shader.TileMode.MIRROR));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The track arc has radius 0.35 × d. It starts at 135 degrees (bottom-left, measured
        // clockwise from 3 o'clock) and sweeps 270, leaving a 90-degree gap at the bottom. Stage 3
        // moves the start to 90 and the sweep to 360, closing it into a full circle.
        canvas.drawArc(new RectF(centerX-(0.7f * d * 0.5f), centerY-(0.7f *d * 0.5f ) , centerX + (0.7f * d) - (0.7f *d * 0.5f) , centerY + -(0.7f * d * 0.5f)+(0.7f *d ))  , 135 - 45 * finishedAnimTimer3 , 270 + 90*finishedAnimTimer3 , false , paint);

//        half player progress

        if (progress > 0) {
            paint.setStrokeWidth((int) ((d * 0.1f)));
            paint.setShader(new LinearGradient(0, 0, 0, d, appData.appRes.getColor(R.color.waveFormWavesColor), appData.appRes.getColor(R.color.waveFormWavesColor), Shader.TileMode.MIRROR));
            RectF arcRect =  new RectF(centerX - (0.7f * d * 0.5f), centerY - (0.7f * d * 0.5f), centerX + (0.7f * d) - (0.7f * d * 0.5f), centerY + -(0.7f * d * 0.5f) + (0.7f * d));
            // The progress arc shares the track's start and sweeps 270 × progress; for example,
            // progress 0.5 sweeps 135 degrees and ends at 270, straight above the center. During
            // stage 3 it gains the same extra 90 degrees as the track.
            float angleComponent   = 135 - 45*finishedAnimTimer3;
            float angleComponent2  = 270 * progress;
            canvas.drawArc(arcRect, angleComponent, (90)*finishedAnimTimer3 + angleComponent2, false, paint);
        }

//        halfPlayer tipler
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((int) ((d * 0.04f) ));
        // The tip is shown until stage 2 completes: a full ring of radius 0.4475 × d, tinted by a
        // rotated sweep gradient, plus a dot at the tip.
        if (finisAnimSection2 < 1){
            shadowRatio = 0.895f * d;
        int colors33[] = new int[] {appData.appRes.getColor(R.color.halfPlayerTipColor),appData.appRes.getColor(R.color.halfPlayerTipColor), appData.appRes.getColor(R.color.defaultWhiteColor),};
        // The gradient is halfPlayerTipColor up to 1 - 0.2 × progress of the circle, then shades
        // to white over the remaining 0.2 × progress. That is 72 × progress degrees ending at the
        // tip, since the rotation below puts the gradient's start and end at the tip angle.
        float   pos33[] = new float[] {0,(1 - (0.2f * progress)) + ((0.2f) * finishedAnimTimer2), 1, };
        SweepGradient sg3 = new SweepGradient(centerX,centerY,colors33, pos33 );
        // The tip angle is the progress arc's end, 135 + 270 × progress, plus 4.35 degrees. Stage
        // 2 adds up to 40.65 more, so at progress 1 the tip reaches 450, which is 90 degrees:
        // straight below the center, where the stage 3 dot starts.
        float rotateVal = 270 * progress + 4.35f + 135 + 40.65f * finishedAnimTimer2;
        matrix = new Matrix();
        matrix.preRotate(rotateVal, centerX, centerY);
        sg3.setLocalMatrix(matrix);
        paint.setShader(sg3);
        canvas.drawArc(new RectF(centerX - (shadowRatio * 0.5f) ,  centerY  - (shadowRatio * 0.5f)   , centerX + shadowRatio - (shadowRatio *0.5f)    ,centerY  -(shadowRatio * 0.5f) +shadowRatio)  , 260 , 360  , false , paint);

            shadowRatio = 0.895f * d;
            float tipAngle = 270 * progress + 4.35f + 135 + 40.65f * finishedAnimTimer2;
            paint.setShader(new LinearGradient(  0 , 0 , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));
            // A 0.05-degree sweep with a round cap draws a single dot of stroke width at angle tipAngle.
            canvas.drawArc(new RectF(centerX - (shadowRatio * 0.5f) ,  centerY  - (shadowRatio * 0.5f)   , centerX + shadowRatio - (shadowRatio *0.5f)    ,centerY  -(shadowRatio * 0.5f) +shadowRatio)  , tipAngle , 0.05f  , false , paint);

        } else if (finisAnimSection3 < 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));
            // Stage 3: the dot rises from the bottom of the tip ring (0.4475 × d below center) to
            // the center.
            canvas.drawCircle(centerX, centerY + (0.4475f * d) - ((0.4475f * d) * finishedAnimTimer3),  (int) (d * 0.02f), paint);
        } else if (finisAnimSection5 < 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));
            // Stage 5: the dot slides from the center to 0.2 × d left of it.
            canvas.drawCircle(centerX - (0.2f * d) * finishedAnimTimer5, centerY ,  (int) (d * 0.02f), paint);
        } else if (finisAnimSection6 < 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));

            // Stage 6: the first stroke grows from 0.21 × d left of center, moving down and to the
            // right by up to 0.14 × d on each axis.
            canvas.drawLine(centerX - (0.21f * d)  , centerY ,    (centerX - (0.21f * d)) + (0.14f * d ) * finishedAnimTimer6    , centerY + (0.14f * d ) * finishedAnimTimer6, paint);
        } else if (finisAnimSection7 <=1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(  0 , 0  , 0 , d  , appData.appRes.getColor(R.color.waveFormWavesColor) , appData.appRes.getColor(R.color.waveFormWavesColor) , Shader.TileMode.MIRROR));

            canvas.drawLine(centerX - (0.21f * d)  , centerY ,    (centerX - (0.21f * d)) + (0.14f * d ) * finishedAnimTimer6    , centerY + (0.14f * d ) * finishedAnimTimer6, paint);
            // The second stroke starts where the first ends, at (centerX - 0.07 × d, centerY +
            // 0.14 × d), and rises up and to the right by up to 0.26 × d on each axis.
            canvas.drawLine(centerX - (0.07f * d)  , centerY + (0.14f * d ) ,    (centerX - (0.07f * d)) + (0.26f * d ) * finishedAnimTimer7  , (centerY + (0.14f * d)) - (0.26f * d ) * finishedAnimTimer7, paint);
        }

        paint.setStyle(Paint.Style.FILL);
//        time info areas
        if (finisAnimSection1 < 1){
            // The time pill is shown until stage 1 completes. Its rectangle spans centerX ± 0.4 ×
            // d and 0.38 to 0.5 × d below center; stage 1 shrinks it to zero width and 0.04 × d
            // height around its middle.
            int highColor = appData.appRes.getColor(R.color.halfPlayerAreaShadowColor);
            midColor = appData.appRes.getColor(R.color.waveFormWavesColor);

            colorsList = new int[]{  highColor, highColor, highColor , midColor ,  midColor  , midColor   };
            pointList = new float[]{  0   , 0.49f , 0.495f ,0.505f , 0.51f  , 1};
            // With REPEAT from -cWidth to centerX, the gradient's period ends and restarts exactly
            // at centerX. The pill therefore shows midColor left of center and highColor right of
            // it with a hard edge, and the 0.49 to 0.51 transitions fall outside the pill.
            paint.setShader(new LinearGradient(   -cWidth , 0  , centerX , 0  ,  colorsList  , pointList     , Shader.TileMode.REPEAT));
            canvas.drawRoundRect(new RectF(centerX - (0.4f * d) + (0.4f * d) * finishedAnimTimer1 , centerY + (0.38f * d) + (0.04f * d) * finishedAnimTimer1, centerX + (0.4f * d) - (0.4f * d) * finishedAnimTimer1, centerY + (0.5f * d) - (0.04f * d) * finishedAnimTimer1),(0.05f* d),(0.05f*d),paint);

        }

//        time Informations
        if (finisAnimSection1  < 0) {
            // The labels draw only before stage 1 begins (section -1), so they disappear as soon
            // as the pill starts to collapse. The bold elapsed time sits on the pill's left half
            // and the total on its right, both in the background color.
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(  0 , 0    , 0 , d   , appData.appRes.getColor(R.color.waveFormBackgroundColor) , appData.appRes.getColor(R.color.waveFormBackgroundColor) , Shader.TileMode.MIRROR));
            paint.setTextSize(d * 0.07f);
            canvas.drawText(lastTimeStr, centerX + (0.1075f * d), centerY + (0.465f*d), paint);

            paint.setShader(new LinearGradient(0, 0, 0, d, appData.appRes.getColor(R.color.waveFormBackgroundColor), appData.appRes.getColor(R.color.waveFormBackgroundColor), Shader.TileMode.MIRROR));
            paint.setTextSize(d * 0.07f);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(currentTimeStr, centerX - (0.285f * d), centerY + (0.465f*d), paint);

        }

        super.onDraw(canvas);
        // Requesting another draw from inside onDraw keeps frames coming continuously; every timer
        // and the tick clock advance only through these repeated calls.
        invalidate();
    }
    /**
     * Consumes every touch by returning true, so the view receives the whole gesture. It changes
     * no playback itself and only sets seekStatus for onDraw to act on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The position is recorded on every event, including the final ACTION_UP (or
        // ACTION_CANCEL), which is the point onDraw seeks to.
        posX = event.getX();
        posY = event.getY();
        // Action codes other than these four leave seekStatus as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                seekStatus  = 1;
                break;
            case MotionEvent.ACTION_MOVE: {
                seekStatus  = 2;
            }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                seekStatus  = 0;
                break;// touch up
        }
        // Asked on every event, so an enclosing parent does not intercept the drag while the arc
        // is being moved.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

}
