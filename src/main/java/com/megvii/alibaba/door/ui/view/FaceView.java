/*
 * Draws animated ring markers over detected faces on a camera preview. setFaceList maps each
 * FacePassFace box from preview coordinates into view coordinates through transFace, builds a
 * Circle per face, averages circles that share a trackId and stores the result in mAvgCircles.
 * onDraw reads that list and paints a thin inner circle, two thick rotating arcs and three thin
 * rotating arcs around each face, coloured by the type set through setWarning or reset. Two
 * infinite animators drive the arc angles; the constructor starts them, detaching stops them and
 * attaching again restarts them.
 */
package com.megvii.alibaba.door.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import megvii.facepass.types.FacePassFace;

public class FaceView extends View {

    public static final int CIRCLE_TYPE_NORMAL = 1;
    public static final int CIRCLE_TYPE_WARNING = 2;
    public static final int CIRCLE_TYPE_ERROR = 3;

    private static final int MSG_RESET = 1000;
    private static final int TIME_DELAYED_RESET = 3000;
    private static final boolean AUTO_RESET = false;

    private static final int STROKE_THIN = 2;
    private static final int STROKE_THICK = 10;

    private static final int BLUE = Color.parseColor("#FF227CFF");
    private static final int BLUE_LIGHT = Color.parseColor("#B2227CFF");
    private static final int RED = Color.parseColor("#CCD73D3B");
    private static final int YELLOW = Color.parseColor("#B3FF9C0D");

    /**
     * Preview frame size in landscape order; transFace swaps the two because it rotates faces by
     * 90 degrees before scaling them to the view.
     */
    private float mPreviewWidth = 1280.0f;
    private float mPreviewHeight = 960.0f;

    /**
     * View size read by transFace while either value is still zero, then reused for later frames.
     */
    private float mHeight;
    private float mWidth;

    /**
     * Holds at most one frame of circles, so the averaging loop in setFaceList only ever sees the
     * frame it just added.
     */
    private LinkedBlockingQueue<Circle[]> mCircleCacheQueue = new LinkedBlockingQueue<>(1);
    /**
     * A copy-on-write list, so onDraw iterates over a snapshot even if setFaceList clears or
     * refills the list during a draw.
     */
    private List<Circle> mAvgCircles = new CopyOnWriteArrayList<Circle>();
    private float mRotate1;
    private float mRotate2;
    /**
     * Animator 1 runs from 360 to 0 over 4.5 s for the middle arcs, and animator 2 runs from 0 to
     * 360 over 6 s for the outer arcs, so the two rings turn in opposite directions at different
     * speeds.
     */
    private ValueAnimator mValueAnimator1 = ValueAnimator.ofFloat(360f, 0f);
    private ValueAnimator mValueAnimator2 = ValueAnimator.ofFloat(0f, 360f);
    private ValueAnimator.AnimatorUpdateListener mUpdateListener1;
    private ValueAnimator.AnimatorUpdateListener mUpdateListener2;
    private int circleType = CIRCLE_TYPE_NORMAL;
    private Paint mPaint1;
    private Paint mPaint;
    /**
     * Holds the view only through a weak reference; onDetachedFromWindow drops its pending
     * messages.
     */
    private FaceView.ResultViewHandler mHandler = new ResultViewHandler(FaceView.this);

    public FaceView(Context context) {
        this(context, null, 0);
    }

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setColor(BLUE_LIGHT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_THIN);
        mPaint.setAntiAlias(true);

        mPaint1 = new Paint();
        mPaint1.setColor(BLUE);
        mPaint1.setStyle(Paint.Style.STROKE);
        mPaint1.setStrokeWidth(STROKE_THICK);
        mPaint1.setAntiAlias(true);

        mValueAnimator1.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator1.setInterpolator(new LinearInterpolator());
        mValueAnimator1.setDuration(4500);
        // Only this listener calls invalidate, so every redraw, including the outer ring's new
        // mRotate2 angle, happens on animator 1's ticks.
        mValueAnimator1.start();
        mValueAnimator1.addUpdateListener(mUpdateListener1 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotate1 = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        mValueAnimator2.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator2.setInterpolator(new LinearInterpolator());
        mValueAnimator2.setDuration(6000);
        mValueAnimator2.start();
        mValueAnimator2.addUpdateListener(mUpdateListener2 = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotate2 = (float) animation.getAnimatedValue();
            }
        });
    }

    public void setFaceList(FacePassFace[] faces) {
        // A null or empty array clears both the cache and the averaged list, so the next
        // animator-driven draw shows no markers.
        if (faces == null || faces.length == 0) {
            mCircleCacheQueue.clear();
            mAvgCircles.clear();
            return;
        }
        Circle[] circles = new Circle[faces.length];
        for (int i = 0; i < faces.length; i++) {
            circles[i] = transFace(faces[i]);
        }
        // Removing the old frame first keeps offer from failing on the full capacity-1 queue.
        if (mCircleCacheQueue.remainingCapacity() == 0) {
            mCircleCacheQueue.poll();
        }
        mCircleCacheQueue.offer(circles);
        mAvgCircles.clear();
        // For each face, gathers every cached circle with the same trackId and adds their average;
        // two faces with one trackId in the same frame are averaged together and each adds an
        // entry.
        for (int i = 0; i < circles.length; i++) {
            List<Circle> c = new ArrayList<>();
            for (Circle[] cc : mCircleCacheQueue) {
                for (int k = 0; k < cc.length; k++) {
                    if(circles[i].trackId == cc[k].trackId){
                        c.add(cc[k]);
                    }
                }
            }
            mAvgCircles.add(Circle.avg(c));
        }
    }

    /**
     * Any value other than the three CIRCLE_TYPE constants leaves onDraw using whatever colours
     * the paints last had.
     */
    public void setWarning(int type) {
        circleType = type;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-adds the listeners that onDetachedFromWindow removed; on the first attach the check
        // skips this because the constructor has already started both animators.
        if (!mValueAnimator1.isStarted()) {
            mValueAnimator1.addUpdateListener(mUpdateListener1);
            mValueAnimator1.start();
        }
        if (!mValueAnimator2.isStarted()) {
            mValueAnimator2.addUpdateListener(mUpdateListener2);
            mValueAnimator2.start();
        }
    }

    /**
     * The animators are started in the constructor; after this stops them, onAttachedToWindow
     * starts them again when the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mValueAnimator1 != null) {
            mValueAnimator1.removeAllUpdateListeners();
            mValueAnimator1.cancel();
        }
        if (mValueAnimator2 != null) {
            mValueAnimator2.removeAllUpdateListeners();
            mValueAnimator2.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAvgCircles != null && !mAvgCircles.isEmpty()) {
            // Both paints are recoloured on every draw because all circles share them and the type
            // can change between frames.
            switch (circleType) {
                case CIRCLE_TYPE_NORMAL:
                    mPaint.setColor(BLUE);
                    mPaint1.setColor(BLUE);
                    break;
                case CIRCLE_TYPE_WARNING:
                    mPaint.setColor(YELLOW);
                    mPaint1.setColor(YELLOW);
                    break;
                case CIRCLE_TYPE_ERROR:
                    mPaint.setColor(RED);
                    mPaint1.setColor(RED);
                    break;
            }
            // For each face: a full circle at radius with the thin paint, two opposite 90-degree
            // arcs on rect2 offset by mRotate1 with the thick paint, and three 60-degree arcs 120
            // degrees apart on rect3 offset by mRotate2.
            for (Circle circle : mAvgCircles) {
                // 画内圈
                canvas.drawCircle(circle.x, circle.y, circle.radius, mPaint);
                // 画中圈
                canvas.drawArc(circle.rect2, mRotate1 + 0f, 90, false, mPaint1);
                canvas.drawArc(circle.rect2, mRotate1 + 180f, 90, false, mPaint1);
                // 画外圈
                canvas.drawArc(circle.rect3, mRotate2 + 0f, 60, false, mPaint);
                canvas.drawArc(circle.rect3, mRotate2 + 120f, 60, false, mPaint);
                canvas.drawArc(circle.rect3, mRotate2 + 240f, 60, false, mPaint);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Rotates the box 90 degrees about the origin, shifts it right by the preview height, then
     * scales by view size over rotated preview size, so (x, y) lands at ((previewHeight - y) *
     * width / previewHeight, x * height / previewWidth). With a 960x1280 view the scale is 1, and
     * a face box (100, 200, 300, 400) maps to (560, 100, 760, 300).
     */
    private Circle transFace(FacePassFace face) {
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getWidth();
            mHeight = getHeight();
        }
        Matrix mat = new Matrix();
        mat.postRotate(90f);
        mat.postTranslate(mPreviewHeight, 0f);
        mat.postScale(mWidth / mPreviewHeight, mHeight / mPreviewWidth);

        float left = face.rect.left;
        float top = face.rect.top;
        float right = face.rect.right;
        float bottom = face.rect.bottom;

        RectF dRect = new RectF();// 返回的矩形
        RectF sRect = new RectF(left, top, right, bottom);
        mat.mapRect(dRect, sRect);
        return new Circle(face.trackId, dRect.left, dRect.top, dRect.right, dRect.bottom);
    }

    public void reset() {
        circleType = CIRCLE_TYPE_NORMAL;
    }

    /**
     * Every message it receives resets the marker type to normal, provided the view has not been
     * garbage-collected.
     */
    static class ResultViewHandler extends Handler {

        private WeakReference<FaceView> mViewWeakReference;

        private ResultViewHandler(FaceView resultView) {
            mViewWeakReference = new WeakReference<>(resultView);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceView resultView = mViewWeakReference.get();
            if (resultView != null) {
                resultView.reset();
            }
        }

    }

    /**
     * Marker geometry built from a view-space face box: a centre, the inner radius and square
     * bounds for the rings; left, top, right and bottom keep the source box so avg can sum them.
     */
    static class Circle {
        long trackId;
        float x;
        float y;
        float left;
        float top;
        float right;
        float bottom;
        float radius;
        RectF rect;
        RectF rect1;
        RectF rect2;
        RectF rect3;

        Circle(long trackId, float left, float top, float right, float bottom) {
            this.trackId = trackId;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            rect = new RectF(left, top, right, bottom);
            rect1 = new RectF(left, top, right, bottom);
            rect2 = new RectF(left, top, right, bottom);
            rect3 = new RectF(left, top, right, bottom);
            // 围绕着红框转
            float width = rect.width();
            float height = rect.height();
            x = rect.centerX();
            y = rect.centerY();
            // Raises the centre by a sixth of the box height, for example by about 33.3 for a box
            // 200 high.
            y = y - (height / 6);
            // Makes rect square with side max(width, height) by widening its shorter axis around
            // the raised centre, so rect.width() is that side in both branches.
            if (width > height) {
                rect.top = y - (width / 2);
                rect.bottom = y + (width / 2);
            } else {
                rect.left = x - (height / 2);
                rect.right = x + (height / 2);
            }
            // 圆圈大一点
            float radius1 = rect.width() / 2f * 1.8571428f;
            float radius2 = rect.width() / 2f * 1.8571428f - 5;
            float radius3 = rect.width() / 2f * 2.142857f;
            this.radius = radius1;
            rect1.left = x - radius1;
            rect1.top = y - radius1;
            rect1.right = x + radius1;
            rect1.bottom = y + radius1;
            rect2.left = x - radius2;
            rect2.top = y - radius2;
            rect2.right = x + radius2;
            rect2.bottom = y + radius2;
            rect3.left = x - radius3;
            rect3.top = y - radius3;
            rect3.right = x + radius3;
            rect3.bottom = y + radius3;
        }

        @Override
        public String toString() {
            return "[Circle]trackId:" + trackId;
        }

        /**
         * Averages the bounds of the entries that share the first entry's trackId, skipping nulls
         * and other ids, and builds a new Circle from the means; an empty list gives null. Lefts
         * of 100 and 110 give a left of 105.
         */
        static Circle avg(List<Circle> circles) {
            Circle avg;
            int size = circles.size();
            if (size == 0) {
                return null;
            } else {
                long trackId = circles.get(0).trackId;
                float l = circles.get(0).left;
                float t = circles.get(0).top;
                float r = circles.get(0).right;
                float b = circles.get(0).bottom;
                int count = 1;
                for (int i = 1; i < size; i++) {
                    Circle c = circles.get(i);
                    if (c != null) {
                        if (trackId == circles.get(i).trackId) {
                            l = l + c.left;
                            t = t + c.top;
                            r = r + c.right;
                            b = b + c.bottom;
                            count++;
                        }
                    }
                }
                avg = new Circle(trackId, l / count, t / count, r / count, b / count);
            }
            return avg;
        }
    }
}
