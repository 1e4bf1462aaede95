/*
 * Draws a 3×3 grid of circles and records, in order, the cells a finger passes through as a
 * pattern. Touch events feed detectCellAt, which adds the hit cell and any cell jumped over to
 * both the ordered pattern list and the selectedCells grid; onDraw reads both to draw the
 * connecting line, the live segment to the finger and each circle's color. The PatternListener
 * hears when a drag reaches its first cell, when a down misses every cell or the gesture is
 * cancelled, and gets the list when the finger lifts. Callers can also set a pattern and show it
 * as correct, wrong or animated.
 */
package com.dravaria.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

// 手势视图
public final class LockPatternView2 extends View {
    private Paint circlePaint = new Paint();
    private Paint dotPaint = new Paint();
    private Paint pathPaint = new Paint();
    private int normalColor = -8880766;
    private int correctColor = -11892481;
    private int pathColor = -12681217;
    private int wrongColor = -109988;
    private int dotColor = -8275969;
    /**
     * Ordered cells of the current pattern; touch input adds a cell only while it is unselected in
     * selectedCells, so a drawn pattern holds each of the nine cells at most once.
     */
    private ArrayList pattern = new ArrayList(9);
    /**
     * selectedCells[row][column] marks cells in the pattern; in Animate mode onDraw rewrites it
     * every frame to light only the cells reached so far.
     */
    private boolean[][] selectedCells = new boolean[3][3];
    /**
     * Tip of the live line: the finger position while drawing, or the interpolated point in
     * Animate mode; -1 until first set.
     */
    private float inProgressX = -1.0f;
    private float inProgressY = -1.0f;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean stealthMode = false;
    private boolean hapticEnabled = true;
    /**
     * True from a touch that reaches a cell until the finger lifts or the gesture is cancelled;
     * onDraw then extends the path to the tip and colors selected circles as in progress.
     */
    private boolean patternInProgress = false;
    /**
     * Set in onSizeChanged; zero until the first layout, so the suggested minimum size is 0 until
     * then.
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * Path stroke width is cellWidth × strokeScale × 0.5: a 300 px cell gives a 15 px line.
     */
    private float strokeScale = 0.1f;
    /**
     * Centered fraction of each cell that counts as a hit; see detectCellAt.
     */
    private float hitFactor = 0.6f;
    private final Path path = new Path();
    /**
     * Reused by ACTION_MOVE for its partial redraw bounds; each use starts with set, so nothing
     * carries over.
     */
    private final Rect dirtyRect = new Rect();
    private PatternListener listener;
    /**
     * elapsedRealtime when Animate mode began; onDraw measures the animation cycle from it.
     */
    private long animationStartTime;

    /**
     * Configures only the path paint; the circle and dot paints get their colors and strokes in
     * onDraw.
     */
    private LockPatternView2(Context context, AttributeSet attributeSet) {
        super(context, null);
        setClickable(true);
        this.pathPaint.setAntiAlias(true);
        this.pathPaint.setDither(true);
        this.pathPaint.setColor(this.pathColor);
        this.pathPaint.setAlpha(128);
        this.pathPaint.setStyle(Paint.Style.STROKE);
        this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
        this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public LockPatternView2(Context context) {
        this(context, null);
    }

    public final void setHapticFeedback(boolean enabled) {
        this.hapticEnabled = enabled;
    }

    public final void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * Copies cells into the pattern and marks each in selectedCells; a row or column outside 0 to
     * 2 throws ArrayIndexOutOfBoundsException on the 3×3 array. The mode is applied last so that
     * Animate sees the new pattern.
     */
    public final void setPattern(DisplayMode mode, List cells) {
        this.pattern.clear();
        this.pattern.addAll(cells);
        clearCellStates();
        for (Cell cell : (List<Cell>) cells) {
            this.selectedCells[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(mode);
    }

    public final void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        // Animate needs at least one cell: the tip starts on the first cell's center, and the grid
        // is cleared so onDraw can relight cells step by step.
        if (mode == DisplayMode.Animate) {
            if (this.pattern.size() == 0) {
                throw new IllegalStateException("you must have a pattern to animate if you want to set the display mode to animate");
            }
            this.animationStartTime = SystemClock.elapsedRealtime();
            Cell cell = (Cell) this.pattern.get(0);
            this.inProgressX = getCellCenterX(cell.getColumn());
            this.inProgressY = getCellCenterY(cell.getRow());
            clearCellStates();
        }
        invalidate();
    }

    private void notifyPatternStarted() {
        if (listener != null) {
            listener.onPatternStart();
        }
        announceStatus("开始绘制图案");
    }

    private void notifyPatternCleared() {
        if (listener != null) {
            listener.onPatternCleared();
        }
        announceStatus("图案已清除");
    }

    /**
     * Unlike a cancelled gesture, this neither notifies the listener nor changes
     * patternInProgress.
     */
    public final void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        this.pattern.clear();
        clearCellStates();
        this.displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearCellStates() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                this.selectedCells[row][column] = false;
            }
        }
    }

    public final void disableInput() {
        this.inputEnabled = false;
    }

    public final void enableInput() {
        this.inputEnabled = true;
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each cell takes a third of the padded area: a 900 px wide view with 30 px padding on
        // each side gives 280 px cells.
        this.cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        this.cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    /**
     * AT_MOST takes the larger of the limit and the suggested size. UNSPECIFIED takes the
     * suggested size. EXACTLY takes the given size.
     */
    private static int measureDimension(int measureSpec, int suggestedSize) {
        int size = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                return Math.max(size, suggestedSize);
            case MeasureSpec.UNSPECIFIED:
                return suggestedSize;
            default:
                return size;
        }
    }

    /**
     * Three cells wide, so 0 until onSizeChanged has run.
     */
    protected final int getSuggestedMinimumWidth() {
        return (int) (this.cellWidth * 3.0f);
    }

    protected final int getSuggestedMinimumHeight() {
        return (int) (this.cellHeight * 3.0f);
    }

    /**
     * With no suggested size yet, an UNSPECIFIED spec measures to 0 and an AT_MOST spec to its
     * limit.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        int suggestedMinimumHeight = getSuggestedMinimumHeight();
        suggestedMinimumWidth = measureDimension(widthMeasureSpec, suggestedMinimumWidth);
        suggestedMinimumHeight = measureDimension(heightMeasureSpec, suggestedMinimumHeight);
        Log.v("LockPatternView", "LockPatternView dimensions: " + suggestedMinimumWidth + "x" + suggestedMinimumHeight);
        setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight);
    }

    /**
     * Maps a touch point to a new cell and adds it. Rows are found first, using bands hitFactor
     * tall centered in each cell, then columns the same way; a miss on either axis, or a cell
     * already selected, returns null and adds nothing. Example: cellHeight 300 with no padding
     * gives hitHeight 180 and an inset of 60, so row 0 spans y 60 to 240 and row 1 spans 360 to
     * 540; y = 250 hits no row.
     */
    private Cell detectCellAt(float x, float y) {
        int column = -1;
        float hitHeight = this.cellHeight * this.hitFactor;
        float paddingTop = getPaddingTop() + ((this.cellHeight - hitHeight) / 2.0f);
        int row = -1;
        for (int index = 0; index < 3; index++) {
            float hitTop = (this.cellHeight * index) + paddingTop;
            if (y >= hitTop && y <= hitTop + hitHeight) {
                row = index;
                break;
            }
        }
        if (row < 0) {
            return null;
        }
        float hitWidth = this.cellWidth * this.hitFactor;
        float paddingLeft = getPaddingLeft() + ((this.cellWidth - hitWidth) / 2.0f);
        for (int index = 0; index < 3; index++) {
            float hitLeft = (this.cellWidth * index) + paddingLeft;
            if (x >= hitLeft && x <= hitLeft + hitWidth) {
                column = index;
                break;
            }
        }
        Cell cell = (column < 0 || this.selectedCells[row][column]) ? null : Cell.of(row, column);
        if (cell == null) {
            return null;
        }
        // Each axis moves halfway only when it stepped by 2 and the other axis did not step by
        // exactly 1: from (0,0) to (0,2) this gives (0,1), to (2,2) gives (1,1), and to (1,2)
        // gives (0,0), the last cell itself.
        Cell skippedCell = null;
        if (!this.pattern.isEmpty()) {
            Cell lastCell = (Cell) this.pattern.get(this.pattern.size() - 1);
            int rowStep = cell.getRow() - lastCell.getRow();
            int columnStep = cell.getColumn() - lastCell.getColumn();
            // a cell lying between the last one and the new one is picked up as well
            skippedCell = Cell.of((!(Math.abs(rowStep) == 2 && Math.abs(columnStep) != 1) ? lastCell.getRow() : lastCell.getRow() + (rowStep > 0 ? 1 : -1)), (Math.abs(columnStep) == 2 && Math.abs(rowStep) != 1) ? lastCell.getColumn() + (columnStep > 0 ? 1 : -1) : lastCell.getColumn());
        }
        // When nothing lies between, skippedCell equals the last cell, which is already selected,
        // so this check keeps it out; the skipped cell goes in before the new one to keep the
        // drawing order.
        if (skippedCell != null && !this.selectedCells[skippedCell.getRow()][skippedCell.getColumn()]) {
            addCell(skippedCell);
        }
        addCell(cell);
        if (this.hapticEnabled) {
            // The flags ignore both the view and the global haptic setting.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        // Returns only the hit cell, though the pattern may have grown by two; ACTION_MOVE
        // measures the growth by comparing sizes.
        return cell;
    }

    private void addCell(Cell cell) {
        this.selectedCells[cell.getRow()][cell.getColumn()] = true;
        this.pattern.add(cell);
        announceStatus("已添加单元格");
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the touch unhandled while input is off or the view is disabled.
        if (!this.inputEnabled || !isEnabled()) {
            return false;
        }
        Cell detectCellAt;
        int sizeAfter;
        int sizeBefore;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern, including one left on screen in
                // Wrong mode.
                resetPattern();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                detectCellAt = detectCellAt(x, y);
                if (detectCellAt != null) {
                    this.patternInProgress = true;
                    this.displayMode = DisplayMode.Correct;
                    notifyPatternStarted();
                } else {
                    this.patternInProgress = false;
                    notifyPatternCleared();
                }
                // Only the touched cell's box needs redrawing: its center plus or minus half a
                // cell on each axis.
                if (detectCellAt != null) {
                    float centerX = getCellCenterX(detectCellAt.getColumn());
                    float centerY = getCellCenterY(detectCellAt.getRow());
                    float halfWidth = this.cellWidth / 2.0f;
                    float halfHeight = this.cellHeight / 2.0f;
                    invalidate((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth), (int) (centerY + halfHeight));
                }
                // The tip follows the finger even when no cell was hit, so later moves measure
                // from here.
                this.inProgressX = x;
                this.inProgressY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cells reports nothing to the listener.
                if (this.pattern.isEmpty()) {
                    return true;
                }
                this.patternInProgress = false;
                if (this.listener != null) {
                    // The listener gets the view's own list rather than a copy, so later touches
                    // and clearPattern change what it holds.
                    this.listener.onPatternDetected(this.pattern);
                }
                announceStatus("图案绘制完成");
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int historySize = motionEvent.getHistorySize();
                // A move event can batch earlier samples; the loop tests each historical point and
                // then the current one, so cells crossed between delivered events are still
                // detected.
                for (int i = 0; i < historySize + 1; i++) {
                    float historicalX;
                    float historicalY;
                    if (i < historySize) {
                        historicalX = motionEvent.getHistoricalX(i);
                    } else {
                        historicalX = motionEvent.getX();
                    }
                    if (i < historySize) {
                        historicalY = motionEvent.getHistoricalY(i);
                    } else {
                        historicalY = motionEvent.getY();
                    }
                    sizeBefore = this.pattern.size();
                    detectCellAt = detectCellAt(historicalX, historicalY);
                    sizeAfter = this.pattern.size();
                    // A non-null result with a size of one means this sample added the first cell,
                    // for a drag that began off the grid.
                    if (detectCellAt != null && sizeAfter == 1) {
                        this.patternInProgress = true;
                        notifyPatternStarted();
                    }
                    // Redraws only after the finger moves more than 1% of a cell width, measured
                    // as |dx| + |dy|: with 300 px cells that is over 3 px.
                    if (Math.abs(historicalX - this.inProgressX) + Math.abs(historicalY - this.inProgressY) > this.cellWidth * 0.01f) {
                        float oldX = this.inProgressX;
                        float oldY = this.inProgressY;
                        this.inProgressX = historicalX;
                        this.inProgressY = historicalY;
                        // Without a line in progress the whole view is redrawn.
                        if (!this.patternInProgress || sizeAfter <= 0) {
                            invalidate();
                        } else {
                            // strokePad equals the path's stroke width set in onDraw, so the
                            // redraw box covers the line's thickness.
                            float strokePad = (this.strokeScale * this.cellWidth) * 0.5f;
                            int lastIndex = sizeAfter - 1;
                            Cell cell = (Cell) this.pattern.get(lastIndex);
                            float centerX = getCellCenterX(cell.getColumn());
                            float centerY = getCellCenterY(cell.getRow());
                            // The box first spans the last cell's center and the new finger
                            // position, ordered into min and max corners.
                            Rect rect = this.dirtyRect;
                            float maxX;
                            if (centerX < historicalX) {
                                maxX = historicalX;
                                historicalX = centerX;
                            } else {
                                maxX = centerX;
                            }
                            float maxY;
                            if (centerY < historicalY) {
                                maxY = historicalY;
                                historicalY = centerY;
                            } else {
                                maxY = centerY;
                            }
                            rect.set((int) (historicalX - strokePad), (int) (historicalY - strokePad), (int) (maxX + strokePad), (int) (maxY + strokePad));
                            // Then it grows to cover the old segment from that center to the
                            // previous tip, so the stale line is redrawn; the swaps leave the
                            // smaller values in centerX and centerY.
                            if (!(centerX < oldX)) {
                                float swap = oldX;
                                oldX = centerX;
                                centerX = swap;
                            }
                            if (!(centerY < oldY)) {
                                float swap = oldY;
                                oldY = centerY;
                                centerY = swap;
                            }
                            rect.union((int) (centerX - strokePad), (int) (centerY - strokePad), (int) (oldX + strokePad), (int) (oldY + strokePad));
                            // When a cell was hit, set replaces the box with one spanning the new
                            // cell and the cell that was last before this sample, each padded by
                            // half a cell. lastIndex − (sizeAfter − sizeBefore) indexes that
                            // earlier cell: sizes going from 2 to 4 give 3 − 2 = 1.
                            if (detectCellAt != null) {
                                float startX = getCellCenterX(detectCellAt.getColumn());
                                float startY = getCellCenterY(detectCellAt.getRow());
                                float endX;
                                float endY;
                                if (sizeAfter >= 2) {
                                    cell = (Cell) this.pattern.get(lastIndex - (sizeAfter - sizeBefore));
                                    endX = getCellCenterX(cell.getColumn());
                                    endY = getCellCenterY(cell.getRow());
                                    if (!(startX < endX)) {
                                        float swap = endX;
                                        endX = startX;
                                        startX = swap;
                                    }
                                    if (!(startY < endY)) {
                                        float swap = endY;
                                        endY = startY;
                                        startY = swap;
                                    }
                                } else {
                                    // A first cell has no earlier one, so the box covers only its
                                    // own cell.
                                    endX = startX;
                                    endY = startY;
                                }
                                float halfWidth = this.cellWidth / 2.0f;
                                float halfHeight = this.cellHeight / 2.0f;
                                rect.set((int) (startX - halfWidth), (int) (startY - halfHeight), (int) (endX + halfWidth), (int) (endY + halfHeight));
                            }
                            invalidate(rect);
                        }
                    }
                }
                return true;
            // A cancelled gesture clears everything and reports the pattern as cleared.
            case MotionEvent.ACTION_CANCEL:
                resetPattern();
                this.patternInProgress = false;
                notifyPatternCleared();
                return true;
            default:
                return false;
        }
    }

    /**
     * The description is set only for this event and then removed, so the view keeps none
     * afterwards.
     */
    private void announceStatus(String description) {
        setContentDescription(description);
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        setContentDescription(null);
    }

    /**
     * Column center is padding plus whole cells plus half a cell: column 1 with 280 px cells and
     * 30 px padding is 30 + 280 + 140 = 450.
     */
    private float getCellCenterX(int column) {
        return getPaddingLeft() + (column * this.cellWidth) + (this.cellWidth / 2.0f);
    }

    private float getCellCenterY(int row) {
        return getPaddingTop() + (row * this.cellHeight) + (this.cellHeight / 2.0f);
    }

    protected final void onDraw(Canvas canvas) {
        int size = this.pattern.size();
        if (this.displayMode == DisplayMode.Animate) {
            // Each step lasts 700 ms, and one extra step shows the full pattern. For 3 cells the
            // cycle is 2800 ms. At 1750 ms, step is 2: two cells are lit and the tip is halfway to
            // the third.
            int elapsedRealtime = (int) (SystemClock.elapsedRealtime() - this.animationStartTime) % ((size + 1) * 700);
            int step = elapsedRealtime / 700;
            // The grid is rebuilt every frame from step, so during Animate selectedCells shows
            // animation progress, not input.
            clearCellStates();
            for (int index = 0; index < step; index++) {
                Cell cell = (Cell) this.pattern.get(index);
                this.selectedCells[cell.getRow()][cell.getColumn()] = true;
            }
            // When step equals size, every cell is lit and the tip does not move. When step is 0,
            // nothing is lit.
            if (step > 0 && step < size) {
                // progress is the fraction of the current 700 ms step; the tip moves that far
                // along the segment from cell step−1 to cell step.
                float progress = (elapsedRealtime % 700) / 700.0f;
                Cell cell = (Cell) this.pattern.get(step - 1);
                float centerX = getCellCenterX(cell.getColumn());
                float centerY = getCellCenterY(cell.getRow());
                cell = (Cell) this.pattern.get(step);
                float offsetX = (getCellCenterX(cell.getColumn()) - centerX) * progress;
                float offsetY = progress * (getCellCenterY(cell.getRow()) - centerY);
                this.inProgressX = centerX + offsetX;
                this.inProgressY = centerY + offsetY;
            }
            // Requests the next frame at once, so the animation runs for as long as the mode stays
            // Animate.
            invalidate();
        }
        this.pathPaint.setStrokeWidth((this.cellWidth * this.strokeScale) * 0.5f);
        this.path.rewind();
        // Stealth mode hides the path unless the pattern is shown as Wrong.
        boolean showPath = !(this.stealthMode && this.displayMode != DisplayMode.Wrong);
        if (showPath) {
            boolean anyCellDrawn = false;
            for (int index = 0; index < size; index++) {
                Cell cell = (Cell) this.pattern.get(index);
                // The path stops at the first unselected cell, which in Animate mode limits it to
                // the cells lit so far.
                if (!this.selectedCells[cell.getRow()][cell.getColumn()]) {
                    break;
                }
                anyCellDrawn = true;
                float centerX = getCellCenterX(cell.getColumn());
                float centerY = getCellCenterY(cell.getRow());
                if (index == 0) {
                    this.path.moveTo(centerX, centerY);
                } else {
                    this.path.lineTo(centerX, centerY);
                }
            }
            if ((this.patternInProgress || this.displayMode == DisplayMode.Animate) && anyCellDrawn) {
                this.path.lineTo(this.inProgressX, this.inProgressY);
            }
            if (this.displayMode == DisplayMode.Wrong) {
                this.pathPaint.setColor(wrongColor);
            } else {
                this.pathPaint.setColor(this.pathColor);
            }
            canvas.drawPath(this.path, this.pathPaint);
        }
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        for (int row = 0; row < 3; row++) {
            float rowTop = paddingTop + (row * this.cellHeight);
            for (int column = 0; column < 3; column++) {
                int left = (int) (paddingLeft + (column * this.cellWidth));
                int top = (int) rowTop;
                // Selection is shown only when visible, which in stealth mode means Wrong mode
                // only; a drawing in progress takes the correct colors whatever the mode.
                if (this.selectedCells[row][column] && (!this.stealthMode || this.displayMode == DisplayMode.Wrong)) {
                    if (this.patternInProgress) {
                        this.circlePaint.setColor(correctColor);
                        this.dotPaint.setColor(Color.LTGRAY);
                    } else if (this.displayMode == DisplayMode.Wrong) {
                        this.circlePaint.setColor(wrongColor);
                        this.dotPaint.setColor(Color.GRAY);
                    } else if (this.displayMode == DisplayMode.Correct || this.displayMode == DisplayMode.Animate) {
                        this.circlePaint.setColor(correctColor);
                        this.dotPaint.setColor(dotColor);
                    } else {
                        throw new IllegalStateException("unknown display mode " + this.displayMode);
                    }
                } else {
                    this.circlePaint.setColor(normalColor);
                    // Transparent, so unselected cells show no dot.
                    this.dotPaint.setColor(Color.TRANSPARENT);
                }
                float width = this.cellWidth;
                float height = this.cellHeight;
                this.circlePaint.setStyle(Paint.Style.STROKE);
                this.circlePaint.setStrokeWidth(3.0f);
                float centerX = left + width / 2.0f;
                float centerY = top + height / 2.0f;
                // Ring radius is a third of the cell width and dot radius a tenth: 100 px and 30
                // px for 300 px cells; both use width only, so the circles stay round in
                // non-square cells.
                canvas.drawCircle(centerX, centerY, width / 3.0f, this.circlePaint);
                this.dotPaint.setStrokeWidth(1.0f);
                canvas.drawCircle(centerX, centerY, width / 10.0f, this.dotPaint);
            }
        }
    }

    protected final Parcelable onSaveInstanceState() {
        // The pattern is saved through GestureStore.patternToString and the mode by its ordinal,
        // so reordering DisplayMode's constants changes which mode a saved state restores to.
        return new SavedState(super.onSaveInstanceState(), GestureStore.patternToString(this.pattern), this.displayMode.ordinal(), this.inputEnabled, this.stealthMode, this.hapticEnabled, (byte) 0);
    }

    protected final void onRestoreInstanceState(Parcelable parcelable) {
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        setPattern(DisplayMode.Correct, GestureStore.stringToPattern(savedState.getPatternString()));
        // Assigned directly after setPattern, so the Animate setup in setDisplayMode (start time,
        // tip, cleared grid) does not run on restore.
        this.displayMode = DisplayMode.values()[savedState.getDisplayModeOrdinal()];
        this.inputEnabled = savedState.getInputEnabled();
        this.stealthMode = savedState.getStealthMode();
        this.hapticEnabled = savedState.getHapticEnabled();
    }
}
