/*
 * Draws a coloured dot in a left padding band that the constructor reserves, with the colour
 * picked from an integer status code set through setStatus. Each setStatus call stores the code
 * and schedules a redraw.
 */
package com.widget.noname.qingyao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with a dot before it whose colour tells the local server's status: 1 starting (orange),
 * 2 running (green), 3 stopping (yellow), 4 error (red), 5 closed (grey).
 */
public class RedDotTextView extends AppCompatTextView {
    /**
     * Padding of three radii (36 px) reserves the band, and the dot is centred at 1.5 radii (18
     * px), so it spans 6 to 30 px and leaves a 6 px gap before the text.
     */
    private static final int DOT_RADIUS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 5, which falls to the default branch and draws grey.
     */
    private int status = 5;

    public RedDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(getPaddingLeft() + DOT_RADIUS * 3, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setStatus(int status) {
        this.status = status;
        // onDraw reads status, so without a redraw the old colour would stay on screen.
        invalidate();
    }

    private int getStatusColor() {
        switch (status) {
            case 1:
                return Color.rgb(255, 152, 0);
            case 2:
                return Color.rgb(67, 160, 71);
            case 3:
                return Color.rgb(253, 216, 53);
            case 4:
                return Color.rgb(229, 57, 53);
            // Any code outside 1 to 4, including 5 and 0, draws grey.
            default:
                return Color.GRAY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getStatusColor());
        // The centre y of half the height keeps the dot vertically centred for any line count.
        canvas.drawCircle(DOT_RADIUS * 1.5f, getHeight() / 2f, DOT_RADIUS, paint);
    }
}
