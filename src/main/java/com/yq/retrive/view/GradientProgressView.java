/*
 * Draws a circular progress indicator: a filled circle of radius circleSize, a full ring around it
 * and, once progress is above zero, a gradient arc from the top covering progress / maxProgress of
 * the ring, with the percentage written in the centre. Sizes and colours are read from XML
 * attributes in the constructor and then turned into Paint objects, so the constructor's order
 * matters. setProgress stores the value and requests a redraw. onDraw recomputes the centre from
 * the current view size each time.
 */
package com.yq.retrive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import common.GradientProgressViewAttrs;

public class GradientProgressView extends View {

    /**
     * Denominator of the sweep: progress is a count out of this value, not a fraction.
     */
    public int maxProgress = 100;
    public Paint backgroundPaint;
    public Paint ringPaint;
    public Paint progressPaint;
    public Paint textPaint;
    public int gradientStartColor;
    public int gradientEndColor;
    public int textColor;
    public int ringColor;
    public int centerX;
    public int centerY;
    public int progress;
    // 大圆半径
    public float circleSize;
    // 弧半径
    public float arcRadius;
    public RectF arcRect;
    /**
     * Built lazily on the first draw that has progress and kept afterwards, so its centre is the
     * view's centre at that moment.
     */
    public SweepGradient sweepGradient;
    public float strokeWidth;
    public int circleColor;
    public float textWidth;
    public float textHeight;

    public GradientProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be loaded before initPaints, which copies the colours and sizes from
        // these fields into the paints.
        loadAttributes(context, attrs);

        initPaints();

    }

    /**
     * 加载属性
     */
    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, GradientProgressViewAttrs.STYLEABLE, 0, 0);
        // Missing attributes fall back to these pixel values: 80 for circleSize and 10 for
        // strokeWidth.
        circleSize = typedArray.getDimension(2, 80);
        strokeWidth = typedArray.getDimension(7, 10);
        circleColor = typedArray.getColor(0, 0xffffffff);

        textColor = typedArray.getColor(4, 0xffffffff);
        gradientStartColor = typedArray.getColor(6, 0xffffffff);
        gradientEndColor = typedArray.getColor(5, 0xffffffff);
        ringColor = typedArray.getColor(3, 0xffffffff);
        // Puts the ring's centre line half a stroke outside the filled circle. With the defaults
        // this is 80 + 10 / 2 = 85, so the stroke covers radii 80 to 90 and its inner edge meets
        // the circle.
        arcRadius = circleSize + strokeWidth / 2;
        progress = typedArray.getInt(1, 0);
        // Recycled once every value has been read; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    public void setText(String string) {
    }

    /**
     * 初始化Paint
     */
    public final void initPaints() {

        arcRect = new RectF();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(circleColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // Text size is half the circle radius, 40 px with the defaults; textHeight below is
        // measured for this size and is not updated if the size changes later.
        textPaint.setTextSize(circleSize / 2);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }


    @Override
    public void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 画背景圆
        canvas.drawCircle(centerX, centerY, circleSize, backgroundPaint);

        // 画环
        // 定义的圆弧的形状和大小的界限
        RectF oval1 = new RectF();
        // 左上角
        oval1.left = centerX - arcRadius;
        oval1.top = centerY - arcRadius;
        // 右下角
        oval1.right = centerX - arcRadius + arcRadius * 2;
        oval1.bottom = centerY - arcRadius + arcRadius * 2;
        // A full 360-degree sweep in the ring colour, drawn before the progress arc so that the
        // arc sits on top of it.
        canvas.drawArc(oval1, 0, 360, false, ringPaint);


        //进度
        if (progress>0){
            // 定义的圆弧的形状和大小的界限
            arcRect.left = centerX - arcRadius;
            arcRect.top = centerY - arcRadius;
            arcRect.right = centerX - arcRadius + arcRadius * 2;
            arcRect.bottom = centerY - arcRadius + arcRadius * 2;
            // SweepGradient's zero angle points right, so rotating it by -90 degrees about the
            // centre starts the colours at the top, where the arc starts. The colours run from
            // textColor at 0 to gradientStartColor at half a turn and gradientEndColor at 95%,
            // which holds to the end.
            if (sweepGradient==null){
                int[] colors=new int[]{textColor, gradientStartColor, gradientEndColor};
                float[] positions=new float[]{0.0f,0.5f, 0.95f};
                sweepGradient= new SweepGradient(centerX, centerY,colors,positions);
                Matrix matrix = new Matrix();
                matrix.setRotate(-90, centerX, centerY);
                sweepGradient.setLocalMatrix(matrix);
                progressPaint.setShader(sweepGradient);
            }
            // Starts at -90 degrees (the top) and sweeps clockwise by progress / maxProgress of a
            // turn; progress 25 gives 25 / 100 * 360 = 90 degrees, a quarter ring. The float cast
            // keeps 25 / 100 from truncating to 0.
            canvas.drawArc(arcRect, -90,  (float)progress/maxProgress*360, false, progressPaint);

            String txt = progress + "%";
            //写字
            textWidth = textPaint.measureText(txt, 0, txt.length());
            // Centred horizontally by the measured width; the baseline is moved down a quarter of
            // the font height to sit the text near the vertical centre. No text, not even 0%, is
            // drawn while progress is 0 or less.
            canvas.drawText(txt, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }

    }




    /**
     * postInvalidate may be called from any thread; the new value appears on the next frame.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressTxtColor(int color) {
        // Changes only the paint and does not invalidate, so the new colour shows at the next
        // redraw; the gradient still starts from the textColor field.
        textPaint.setColor(color);
    }
}
