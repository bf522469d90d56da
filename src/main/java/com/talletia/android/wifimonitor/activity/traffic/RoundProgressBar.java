/*
 * Draws a round gauge: a background ring, a progress arc that starts at the top and runs
 * clockwise, a one-degree red marker at an alert percentage, and an optional centred
 * value-and-unit label. The look is read once from XML attributes in the constructor. Callers then
 * set total, unit, alert line and progress through setters. Only setProgress asks for a redraw,
 * through postInvalidate, so it may be called from a worker thread; the other setters show at the
 * next draw. onDraw never reads padding_rate; it is only stored for callers that size the
 * surrounding layout.
 */
package com.talletia.android.wifimonitor.activity.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.talletia.android.wifimonitor.R;

import java.text.DecimalFormat;

@SuppressLint("DrawAllocation")
public class RoundProgressBar extends View {

    /**
     * 画笔对象
     */
    private Paint paint = new Paint();

    /**
     * 圆环的颜色
     */
    private int roundColor;

    /**
     * 圆环进度的颜色
     */
    private int roundProgressColor;

    /**
     * 中间进度百分比的字符串的颜色
     */
    private int textColor;

    /**
     * 中间进度百分比的字符串的字体
     */
    private float textSize;

    /**
     * 圆环的宽度
     */
    private float roundWidth;

    /**
     * 最大进度
     */
    private int max;

    /**
     * 当前进度
     */
    private int progress;

    /**
     * 是否显示中间的进度
     */
    private boolean textIsDisplayable;

    /**
     * 进度的风格，实心或者空心
     */
    private int style;

    /**
     * 总数据
     */
    private float total;

    /**
     * 界限
     */
    private int line;

    /**
     * 数据单位
     */
    private String unit;

    /**
     * 泡泡大小比例(默认圆环区间的100%]
     */
    private int padding_rate;

    /**
     * Values for the style attribute: STROKE draws a ring arc with its label and markers, and FILL
     * draws a solid pie wedge without them.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // The integer indexes below are positions in the RoundProgressBar styleable array. The
        // given default is used when attrs is null or the attribute is absent.
        roundColor = mTypedArray.getColor(0, Color.RED);
        roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
        textColor = mTypedArray.getColor(3, Color.GREEN);
        textSize = mTypedArray.getDimension(4, 90);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(5, 100);
        padding_rate = mTypedArray.getInteger(8, 100);
        textIsDisplayable = mTypedArray.getBoolean(6, true);
        style = mTypedArray.getInt(7, 0);

        // The TypedArray must be recycled after all values are read, and it must not be read again
        // afterwards.
        mTypedArray.recycle();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // centre is used for both x and y, so the gauge is sized from the width alone. radius
        // keeps half the stroke inside the edge: width 200 and roundWidth 10 give centre 100 and
        // radius 95, so the stroke spans 90 to 100 and touches the border.
        int centre = getWidth() / 2; // 获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径

        // 1.画圆
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环

        // 2.画文字
        paint.setStrokeWidth(0);
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setTextSize(textSize);
        paint.setColor(textColor); // 设置文字颜色
        paint.setTypeface(Typeface.DEFAULT); // 设置字体

        DecimalFormat df = new DecimalFormat("0.##");// 保留2位小数
        // The label width is measured first so the text can start half its width left of centre.
        // The baseline is lowered by half the text size so the label sits about the middle.
        float words_width = 0;
        if ("time".equals(unit)) {
            words_width = paint.measureText(df.format(total) + getResources().getString(R.string.traffic_hours));
        } else {
            words_width = paint.measureText(df.format(total) + "MB");
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE); // 设置实心
        // The label is drawn only with STROKE style, a non-zero total and a unit of time, mb, gb
        // or tb; a null or other unit draws no label. "0.##" shows 2.0 as 2 and 1.256 as 1.26.
        if (textIsDisplayable && (total != 0) && (style == STROKE)) {
            String data_value = df.format(total);// 保留2位小数
            if ("time".equals(unit)) {
                canvas.drawText((data_value + getResources().getString(R.string.traffic_hours)), centre - words_width / 2, centre + textSize / 2, paint); // 画出数据
            }
            if ("mb".equals(unit)) {
                canvas.drawText((data_value + getResources().getString(R.string.traffic_mb)), centre - words_width / 2, centre + textSize / 2, paint); // 画出数据
            }
            if ("gb".equals(unit)) {
                canvas.drawText((data_value + getResources().getString(R.string.traffic_gb)), centre - words_width / 2, centre + textSize / 2, paint); // 画出数据
            }
            if ("tb".equals(unit)) {
                canvas.drawText((data_value + getResources().getString(R.string.traffic_tb)), centre - words_width / 2, centre + textSize / 2, paint); // 画出数据
            }
        }

        // 5.画进度弧线
        paint.setStrokeWidth(3);
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(roundProgressColor); // 设置进度的颜色
        // setProgress clamps progress to max, so the red colour is reached only when max is at
        // least 100, for example a full ring when max is 100.
        if (progress >= 100) { // 超过100后,显示红色
            paint.setColor(getResources().getColor(R.color.red));
        } else {
            paint.setColor(roundProgressColor); // 设置进度的颜色
        }
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius); // 用于定义的圆弧的形状和大小的界限

        switch (style) {
            case STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true); // 消除锯齿
                // Canvas angles run clockwise from three o'clock, so 270 is twelve o'clock. The
                // sweep uses integer division: progress 37 of max 100 gives 13320 / 100 = 133
                // degrees, and max 0 gives no sweep instead of dividing by zero.
                canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
                paint.setColor(getResources().getColor(R.color.red));
                canvas.drawArc(oval, 270 + 360 * line / 100, 1, false, paint); // 画出界限

                // 在起点和当前进度处画白色分隔线
                if (progress < max) {
                    // progress below max means max is above zero, so the division for the second
                    // tick is safe. The white ticks mark the start and the current end of the arc.
                    paint.setColor(getResources().getColor(R.color.white));
                    canvas.drawArc(oval, 270, 1, false, paint);
                    paint.setColor(getResources().getColor(R.color.white));
                    canvas.drawArc(oval, (270 + 360 * progress / max), 1, false, paint);
                }

                break;
            }
            case FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Zero progress skips the wedge. useCenter true joins both arc ends to the centre,
                // which makes a filled slice.
                if (progress != 0) {
                    canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * progress / max, true, paint); // 根据进度画圆弧
                }
                break;
            }
        }
    }

    /**
     * 获取最大进度.需要同步
     *
     * @return
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 获取界限.需要同步
     *
     * @return
     */
    public synchronized int getAlertLine() {
        return line;
    }

    /**
     * 设置界限
     *
     * @param line
     */
    public synchronized void setAlertLine(int line) {
        // Only negative values are rejected; onDraw reads the value as a percentage of the circle.
        if (line < 0) {
            throw new IllegalArgumentException("line not less than 0");
        }
        this.line = line;
    }

    /**
     * 设置总数据
     *
     * @param total
     */
    public synchronized void setTotal(float total) {
        if (total < 0) {
            throw new IllegalArgumentException("total not less than 0");
        }
        this.total = total;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // The current progress is neither clamped nor redrawn here. Max 0 is allowed, and onDraw
        // then draws no arc.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // After this clamp the stored progress never exceeds max. postInvalidate schedules onDraw
        // on the UI thread, which lets the activity's animation thread call this method.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    /**
     * 获取圆环的颜色
     *
     * @return
     */
    public int getCricleColor() {
        return roundColor;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 设置圆环的颜色
     *
     * @param cricleColor
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    /**
     * 获取圆环进度的颜色
     *
     * @return
     */
    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    /**
     * 设置圆环进度的颜色
     *
     * @param cricleProgressColor
     */
    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    /**
     * 获取中间进度百分比的字符串的颜色
     *
     * @return
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置中间进度百分比的字符串的颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 获取中间进度百分比的字符串的字体
     *
     * @return
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * 设置中间进度百分比的字符串的字体
     *
     * @param textSize
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * 获取圆环的宽度
     *
     * @return
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * 设置圆环的宽度
     *
     * @param roundWidth
     */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * Percentage used by TrafficMonitorActivity to compute layout padding; nothing in this view
     * applies it.
     */
    public int getPadding_rate() {
        return padding_rate;
    }

    public void setPadding_rate(int padding_rate) {
        this.padding_rate = padding_rate;
    }
}
