package com.brarero.otdr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A Wi-Fi signal level as four rising bars. setLevel(dBm) lights them by the same bands as the
 * list's icons: above -55 four, above -70 three, above -85 two, else one.
 */
public class LevelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int level;

    public LevelView(Context context) { super(context); }

    public LevelView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setLevel(int dBm) {
        level = dBm > -55 ? 4 : dBm > -70 ? 3 : dBm > -85 ? 2 : 1;
        setContentDescription(dBm + " dBm");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / 4f, h = getHeight();
        for (int i = 0; i < 4; i++) {
            paint.setColor(i < level ? Color.rgb(76, 175, 80) : Color.LTGRAY);
            canvas.drawRect(i * w + w * 0.15f, h - h * (i + 1) / 4f, (i + 1) * w - w * 0.15f, h, paint);
        }
    }
}
