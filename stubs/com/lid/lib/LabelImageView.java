// Stand-in for LabelImageView (com.lid.lib, not served): an ImageView that, while its label is
// visible, draws a corner triangle in the top-left with the label text along it.
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LabelImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private boolean mLabelVisual;
    private String mLabelText = "";

    public LabelImageView(Context context) {
        super(context);
    }

    /**
     * Label attributes in attrs are ignored here, so the label stays hidden until
     * setLabelVisual(true) and setLabelText are called; the library's view also reads its label
     * settings from XML.
     */
    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelVisual(boolean visual) {
        mLabelVisual = visual;
        invalidate();
    }

    public void setLabelText(String text) {
        mLabelText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mLabelVisual || mLabelText.isEmpty()) return;
        float size = Math.min(Math.min(getWidth(), getHeight()), 40 * getResources().getDisplayMetrics().density);
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(size, 0);
        mPath.lineTo(0, size);
        mPath.close();
        mPaint.setColor(0xFFFF5722);
        canvas.drawPath(mPath, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(size / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.rotate(-45, size * 0.35f, size * 0.35f);
        canvas.drawText(mLabelText, size * 0.35f, size * 0.35f + mPaint.getTextSize() / 3, mPaint);
        canvas.restore();
    }
}
