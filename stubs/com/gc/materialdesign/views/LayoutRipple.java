// Stand-in for com.gc.materialdesign.views.LayoutRipple, a library no registry serves: a layout
// that draws a growing circle from the touch point while pressed, at the speed set by the caller.
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rippleSpeed = 10f;
    private float x = -1, y = -1, radius;

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        paint.setColor(0x33000000);
    }

    public void setRippleSpeed(float rippleSpeed) {
        this.rippleSpeed = rippleSpeed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            radius = 0;
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            x = -1;
        }
        invalidate();
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (x >= 0 && radius < Math.max(getWidth(), getHeight())) {
            canvas.drawCircle(x, y, radius, paint);
            radius += rippleSpeed / 10f;
            invalidate();
        }
    }
}
