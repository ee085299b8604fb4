/*
 * A custom view holding a list of step labels, a current index and a done flag. setSteps, go and
 * done change that state, and each calls invalidate so onDraw repaints from it. onMeasure asks for
 * a 56dp height within the parent's limits. onDraw splits the width into one equal cell per step.
 */
package norlator.my.menu.utils;

import norlator.my.menu.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of labelled steps joined by a line; the steps up to the current one are marked, and all of
 * them once done.
 */
public class StepView extends View {

    private final List<String> steps = new ArrayList<>();
    private int currentStep = 0;
    private boolean done = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setSteps(List<String> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        // A new list restarts at the first step and clears done, so an old index cannot point past
        // the new list.
        currentStep = 0;
        done = false;
        invalidate();
    }

    public void go(int step, boolean animate) {
        // Out-of-range steps are ignored and the current step is kept; the animate flag has no
        // effect.
        if (step >= 0 && step < steps.size()) {
            currentStep = step;
            invalidate();
        }
    }

    public void done(boolean done) {
        this.done = done;
        invalidate();
    }

    public int getStepCount() {
        return steps.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) {
            return;
        }
        int reachedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        float radius = 8 * density;
        // With 3 steps on a 300px view, each cell is 100px and the circles sit at x = 50, 150 and
        // 250.
        float cellWidth = getWidth() / (float) count;
        float circleY = radius + 4 * density;
        for (int i = 0; i < count; i++) {
            float x = cellWidth * i + cellWidth / 2;
            // Steps before the current one count as reached, and the current one only once done is
            // set. At step 1 of 3 without done, only step 0 is coloured.
            boolean reached = i < currentStep || (i == currentStep && done);
            paint.setColor(reached ? reachedColor : Color.LTGRAY);
            if (i > 0) {
                paint.setStrokeWidth(2 * density);
                // Runs from the previous circle's right edge to this circle's left edge, in this
                // step's colour.
                canvas.drawLine(x - cellWidth + radius, circleY, x - radius, circleY, paint);
            }
            canvas.drawCircle(x, circleY, radius, paint);
            paint.setColor(reached ? Color.DKGRAY : Color.GRAY);
            canvas.drawText(steps.get(i), x, circleY + radius + 16 * density, paint);
        }
    }
}
