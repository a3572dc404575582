/*
 * A vertical index strip that draws thirty fixed labels, four non-letter entries followed by A to
 * Z, in equal rows, and reports the label under the finger to a listener. onMeasure must run
 * before onDraw or onTouchEvent, since it sets the width and row height both of them use.
 */
package com.elsaria.minerva.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class QuickIndexBar extends View {
    /**
     * 声明监听器接口
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }

    /**
     * This order is both the top-to-bottom drawing order and the index space that touch positions
     * map into.
     */
    private static final String[] LETTERS = { "定位", "最近", "热门", "全部", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z" };
    private OnLetterChangedListener listener;
    // 声明绘制索引的画笔
    private Paint paint;
    // 声明行高
    private float itemHeight;
    // 声明控件宽度
    private int viewWidth;

    /**
     * 构造方法
     * 
     * @param context
     */
    public QuickIndexBar(Context context) {
        this(context, null);
    }

    /**
     * 一般由系统自动调用，并且自动传入两个参数
     */
    public QuickIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 在构造方法中实例化需要的对象，
     * 在onMeasure方法中为几个影响绘制的对象赋值。 最后在onDraw方法中进行绘制。
     * 
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public QuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Paint.setTextSize takes pixels, so labels are 20 px regardless of screen density.
        paint.setTextSize(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制所有索引
        for (int i = 0; i < LETTERS.length; i++) {
            String text = LETTERS[i];
            // 取得这个索引文本的宽度
            float textWidth = paint.measureText(text);
            // 测量这个文本的矩形区域
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            float textHeight = rect.height();
            // 获取控件的宽度，绘制文本，x坐标应该是控件宽度的一半 - 文本宽度的一半
            float x = viewWidth * 0.5f - textWidth * 0.5f;
            // The baseline sits at the row's centre plus half the text's bound height; with
            // itemHeight 20 and a bound height of 14, "A" at index 4 is drawn at 10 + 7 + 80 = 97.
            float y = itemHeight * 0.5f + textHeight * 0.5f + i * itemHeight;
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 在 onMeasure方法中可以测量出当前控件的宽度和高度
        // 高度 ÷ 索引个数 = 每个索引的高度 itemHeight（整数除法）
        int height = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // For example, heights of 600 and 610 pixels both give rows of 20; in the second case the
        // bottom 10 pixels hold no label.
        itemHeight = height / LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 得到用户所在位置的索引
        float y = event.getY();
        // The cast truncates toward zero, so a y slightly above the top, such as -5 with rows of
        // 20, still gives index 0 and selects the first label.
        int index = (int) (y / itemHeight);
        OnLetterChangedListener listener = this.listener;
        switch (action) {
            // DOWN and MOVE both notify, and each move within one row calls the listener again
            // with the same label; the listener must be set beforehand, since it is called without
            // a null check.
            case MotionEvent.ACTION_DOWN :
                if (-1 != index) {
                    if (index >= 0 && index < LETTERS.length) {
                        // 如果点中了一个有效的索引，通知监听器
                        listener.onLetterChanged(LETTERS[index]);
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE :
                if (-1 != index) {
                    if (index >= 0 && index < LETTERS.length) {
                        // 如果点中了一个有效的索引，通知监听器
                        listener.onLetterChanged(LETTERS[index]);
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP :
                invalidate();
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture,
        // including its MOVE and UP events.
        return true;
    }

    public OnLetterChangedListener getOnTouchingLetterChangedListener() {
        return listener;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.listener = onLetterChangedListener;
    }

}
