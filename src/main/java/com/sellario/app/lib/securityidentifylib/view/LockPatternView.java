/*
 * A 3x3 gesture-pattern view. Touches are mapped to cells, and each cell is added to an ordered
 * list and marked in a parallel selected grid. The listener hears when a pattern starts, when each
 * cell is added, when it completes and when it is cleared. A new press clears the old pattern, so
 * a finished one stays on screen until the next press or clearPattern, and it is repainted in red
 * if the caller sets DisplayMode.Wrong. Drawing uses the cell sizes from onSizeChanged and colours
 * from GesturePwdParams.
 */
package com.sellario.app.lib.securityidentifylib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.sellario.app.lib.securityidentifylib.config.GesturePwdParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图：按下、滑过的点依次连成图案，抬起时回调 onPatternDetected。
 */
public class LockPatternView extends View {

    /**
     * 一个点，row、column 取 0..2
     */
    public static class Cell {
        /**
         * All nine cells are created once, so of returns shared instances that compare correctly
         * by identity; of throws for a row or column outside 0..2.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        /**
         * Only Wrong changes the drawing, to red; Correct and Animate look the same.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        /**
         * Receives the view's live list, which keeps changing; copy it to keep it.
         */
        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Receives a copy taken when the finger lifts.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Ordered cells of the current pattern; selected mirrors it for constant-time duplicate
     * checks.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled = true;
    private float cellWidth;
    private float cellHeight;
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        // Clearing also resets the display mode, so the next pattern starts in normal colours.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: width 330 with padding 15 on each side gives cells 100 wide.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    /**
     * 只有点中心 60% 的范围算命中；跳过的中间点一并加入
     */
    private void detectCell(float x, float y) {
        int row = hit(y - getPaddingTop(), cellHeight);
        int column = hit(x - getPaddingLeft(), cellWidth);
        // A miss or an already chosen cell adds nothing, so each cell appears at most once.
        if (row < 0 || column < 0 || selected[row][column]) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            // A jump of two rows, two columns or both, in a straight or diagonal line, passes over
            // a middle cell. For example, (0,0) to (0,2) adds (0,1) first, and (0,0) to (2,2) adds
            // (1,1). (0,0) to (2,1) has no middle cell. Both deltas zero cannot reach here, since
            // that cell is already selected.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int midRow = last.getRow() + dRow / 2;
                int midColumn = last.getColumn() + dColumn / 2;
                if (!selected[midRow][midColumn]) {
                    addCell(Cell.of(midRow, midColumn));
                }
            }
        }
        addCell(Cell.of(row, column));
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    private static int hit(float position, float size) {
        // The cast truncates toward zero, so a small negative position gives index 0, and the
        // inCell test then rejects it because inCell is negative.
        int index = (int) (position / size);
        float inCell = position - index * size;
        // Example with size 100: position 150 is index 1 with inCell 50, a hit; 110 has inCell 10,
        // under 20, a miss; 310 is index 3, a miss.
        if (index < 0 || index > 2 || inCell < size * 0.2f || inCell > size * 0.8f) {
            return -1;
        }
        return index;
    }

    private void addCell(Cell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts a fresh pattern.
                clearPattern();
                detectCell(event.getX(), event.getY());
                if (listener != null) {
                    // A press that misses every cell reports cleared; the first move that then
                    // hits a cell reports the start.
                    if (pattern.isEmpty()) {
                        listener.onPatternCleared();
                    } else {
                        listener.onPatternStart();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean wasEmpty = pattern.isEmpty();
                // Historical points batched into this event are checked first, in order, so a fast
                // swipe does not skip cells between events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectCell(event.getX(), event.getY());
                if (wasEmpty && !pattern.isEmpty() && listener != null) {
                    listener.onPatternStart();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The pattern is not cleared here; it stays visible until the next press.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            default:
                // Other actions, including extra pointers, are not consumed.
                return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A value of -1 in GesturePwdParams means unset, and drawing falls back to gray and blue.
        int normal = GesturePwdParams.lineColor != -1 ? GesturePwdParams.lineColor : Color.GRAY;
        int chosen = GesturePwdParams.colorValue != -1 ? GesturePwdParams.colorValue : Color.BLUE;
        int active = displayMode == DisplayMode.Wrong ? Color.RED : chosen;
        paint.setStyle(Paint.Style.STROKE);
        // Example with cells 100 wide: lines are 5 wide and circles have a radius of about 16.7.
        paint.setStrokeWidth(cellWidth * 0.05f);
        paint.setColor(active);
        // Lines join consecutive cell centres and are drawn before the circles, so the circles sit
        // on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(selected[row][column] ? active : normal);
                paint.setStyle(selected[row][column] ? Paint.Style.FILL : Paint.Style.STROKE);
                canvas.drawCircle(centerX(column), centerY(row), cellWidth / 6, paint);
            }
        }
    }
}
