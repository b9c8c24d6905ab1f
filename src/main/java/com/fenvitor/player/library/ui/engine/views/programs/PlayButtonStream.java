/*
 * Custom view that draws a play, pause or loading symbol over a filled circle, and redraws
 * whenever a setter changes a colour or the state. It starts PAUSED, so state is never null, and
 * both colours stay 0 (transparent) until they are set.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A stream's play button: a circle in the background colour showing, in the foreground colour,
 * a play triangle (paused), pause bars (playing) or an open ring (loading).
 */
public class PlayButtonStream extends View {

    public enum State {
        LOADING, PLAYING, PAUSED
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private int bgColor;
    private int color;
    private State state;

    public PlayButtonStream(Context context, AttributeSet attrs) {
        super(context, attrs);
        setState(State.PAUSED);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** Shows the state; the content description names it. */
    public void setState(State state) {
        this.state = state;
        setContentDescription(state.name());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // Size is a quarter of the shorter side and the circle's radius is twice that, so the
        // circle just fits: a 200×100 view gives centre (100, 50), size 25 and radius 50.
        float size = Math.min(x, y) / 2;
        // Style is set back to FILL on every draw because the loading branch leaves the shared
        // paint in STROKE.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvas.drawCircle(x, y, size * 2, paint);
        paint.setColor(color);
        if (state == State.PAUSED) {
            triangle.reset();
            triangle.moveTo(x - size * 0.7f, y - size);
            triangle.lineTo(x + size, y);
            triangle.lineTo(x - size * 0.7f, y + size);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else if (state == State.PLAYING) {
            // Two bars, each 0.55·size wide with a 0.5·size gap between them, both 2·size tall.
            canvas.drawRect(x - size * 0.8f, y - size, x - size * 0.25f, y + size, paint);
            canvas.drawRect(x + size * 0.25f, y - size, x + size * 0.8f, y + size, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size / 3);
            // Three quarters of a ring, starting at the 3 o'clock position and sweeping clockwise.
            canvas.drawArc(x - size, y - size, x + size, y + size, 0, 270, false, paint);
        }
    }
}
