package com.dravaria.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 手势视图
public final class LockPatternView2 extends View {
    /**
     * A 3x3 grid. pattern holds the cells in the order they were drawn, and selectedCells marks
     * the same cells by [row][column]. Both must always change together.
     */
    private Paint circlePaint = new Paint();
    private Paint dotPaint = new Paint();
    private Paint pathPaint = new Paint();
    private int normalColor = -8880766;
    private int correctColor = -11892481;
    private int pathColor = -12681217;
    private int wrongColor = -109988;
    private int dotColor = -8275969;
    private ArrayList pattern = new ArrayList(9);
    private boolean[][] selectedCells = new boolean[3][3];
    /**
     * The finger position, or the moving tip while in Animate mode. It is -1 until the first touch
     * or animation.
     */
    private float inProgressX = -1.0f;
    private float inProgressY = -1.0f;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean stealthMode = false;
    private boolean hapticEnabled = true;
    private boolean patternInProgress = false;
    private float cellWidth;
    private float cellHeight;
    /**
     * The path stroke width is cellWidth * strokeScale * 0.5. For example, 100px cells give a 5px
     * stroke.
     */
    private float strokeScale = 0.1f;
    /**
     * Only the middle 60% of a cell, along each axis, counts as a hit. A stroke that passes near
     * the gap between two cells therefore selects neither.
     */
    private float hitFactor = 0.6f;
    private final Path path = new Path();
    private final Rect dirtyRect = new Rect();
    private PatternListener listener;
    private long animationStartTime;

    private LockPatternView2(Context context, AttributeSet attributeSet) {
        super(context, null);
        setClickable(true);
        // Round joins and caps keep the corners at cell centers smooth. Alpha 128 draws the path
        // half transparent.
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

    public final void setHapticFeedback(boolean z) {
        this.hapticEnabled = z;
    }

    public final void setOnPatternListener(PatternListener PatternListener) {
        this.listener = PatternListener;
    }

    /**
     * The list must hold Cell items with row and column in 0..2. Any other value indexes outside
     * selectedCells. The cells are stored before setDisplayMode runs, so Animate finds a non-empty
     * pattern.
     */
    public final void setPattern(DisplayMode displayMode2, List list) {
        this.pattern.clear();
        this.pattern.addAll(list);
        clearCellStates();
        for (Cell cell : (List<Cell>) list) {
            this.selectedCells[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(displayMode2);
    }

    /**
     * Animate needs at least one cell, or this throws IllegalStateException. The tip starts at the
     * first cell. All cells are unmarked because onDraw lights them one step at a time.
     */
    public final void setDisplayMode(DisplayMode displayMode2) {
        this.displayMode = displayMode2;
        if (displayMode2 == DisplayMode.Animate) {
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

    public final void clearPattern() {
        resetPattern();
    }

    /**
     * This does not notify the listener. Callers that need it notify the listener themselves.
     */
    private void resetPattern() {
        this.pattern.clear();
        clearCellStates();
        this.displayMode = DisplayMode.Correct;
        invalidate();
    }

    private void clearCellStates() {
        for (int i = 0; i < 3; i++) {
            for (int i2 = 0; i2 < 3; i2++) {
                this.selectedCells[i][i2] = false;
            }
        }
    }

    public final void disableInput() {
        this.inputEnabled = false;
    }

    public final void enableInput() {
        this.inputEnabled = true;
    }

    /**
     * Each cell is a third of the padded content area. For example, a 300px width with no padding
     * gives 100px cells.
     */
    protected final void onSizeChanged(int i, int i2, int i3, int i4) {
        this.cellWidth = (i - getPaddingLeft() - getPaddingRight()) / 3.0f;
        this.cellHeight = (i2 - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    /**
     * AT_MOST (Integer.MIN_VALUE) takes the larger of the limit and the suggested size.
     * UNSPECIFIED (0) takes the suggested size. EXACTLY takes the given size.
     */
    private static int measureDimension(int i, int i2) {
        int size = MeasureSpec.getSize(i);
        switch (MeasureSpec.getMode(i)) {
            case Integer.MIN_VALUE:
                return Math.max(size, i2);
            case 0:
                return i2;
            default:
                return size;
        }
    }

    /**
     * This is 0 before the first onSizeChanged, because cellWidth starts at 0.
     */
    protected final int getSuggestedMinimumWidth() {
        return (int) (this.cellWidth * 3.0f);
    }

    protected final int getSuggestedMinimumHeight() {
        return (int) (this.cellHeight * 3.0f);
    }

    protected final void onMeasure(int i, int i2) {
        int suggestedMinimumWidth = getSuggestedMinimumWidth();
        int suggestedMinimumHeight = getSuggestedMinimumHeight();
        suggestedMinimumWidth = measureDimension(i, suggestedMinimumWidth);
        suggestedMinimumHeight = measureDimension(i2, suggestedMinimumHeight);
        Log.v("LockPatternView", "LockPatternView dimensions: " + suggestedMinimumWidth + "x" + suggestedMinimumHeight);
        setMeasuredDimension(suggestedMinimumWidth, suggestedMinimumHeight);
    }

    /**
     * Returns null outside the hit bands or over an already selected cell. As a side effect, it
     * appends the hit cell, plus any cell it skipped over, and plays haptic feedback. For example,
     * with 100px cells and no padding, row 0 is hit for y in 20..80.
     */
    private Cell detectCellAt(float f, float f2) {
        int i = -1;
        float f3 = this.cellHeight * this.hitFactor;
        float paddingTop = ((float) getPaddingTop()) + ((this.cellHeight - f3) / 2.0f);
        int i2 = -1;
        for (int i3 = 0; i3 < 3; i3++) {
            float f4 = (this.cellHeight * ((float) i3)) + paddingTop;
            if (f2 >= f4 && f2 <= f4 + f3) {
                i2 = i3;
                break;
            }
        }
        if (i2 < 0) {
            return null;
        }
        float f5 = this.cellWidth * this.hitFactor;
        float paddingLeft = ((float) getPaddingLeft()) + ((this.cellWidth - f5) / 2.0f);
        for (int i3 = 0; i3 < 3; i3++) {
            float f6 = (this.cellWidth * ((float) i3)) + paddingLeft;
            if (f >= f6 && f <= f6 + f5) {
                i = i3;
                break;
            }
        }
        Cell cell = (i < 0 || this.selectedCells[i2][i]) ? null : Cell.of(i2, i);
        if (cell == null) {
            return null;
        }
        Cell cell2 = null;
        if (!this.pattern.isEmpty()) {
            Cell cell3 = (Cell) this.pattern.get(this.pattern.size() - 1);
            // For example, last (0,0) and new (2,2) give (1,1), and new (0,2) gives (0,1). When no
            // cell lies between, as with new (2,1), the result is the last cell itself. It is
            // already selected, so it is skipped below.
            i = cell.getRow() - cell3.getRow();
            i2 = cell.getColumn() - cell3.getColumn();
            // a cell lying between the last one and the new one is picked up as well
            cell2 = Cell.of((!(Math.abs(i) == 2 && Math.abs(i2) != 1) ? cell3.getRow() : cell3.getRow() + (i > 0 ? 1 : -1)), (Math.abs(i2) == 2 && Math.abs(i) != 1) ? cell3.getColumn() + (i2 > 0 ? 1 : -1) : cell3.getColumn());
        }
        // The skipped cell is appended first so the order follows the stroke.
        if (cell2 != null && !this.selectedCells[cell2.getRow()][cell2.getColumn()]) {
            addCell(cell2);
        }
        addCell(cell);
        if (this.hapticEnabled) {
            // 1 is VIRTUAL_KEY. Flags 3 ignore both the view and the global haptic setting.
            performHapticFeedback(1, 3);
        }
        return cell;
    }

    private void addCell(Cell Cell2) {
        this.selectedCells[Cell2.getRow()][Cell2.getColumn()] = true;
        this.pattern.add(Cell2);
        if (this.listener != null) {
            PatternListener patternListener = this.listener;
            List list = this.pattern;
        }
        announceStatus("已添加单元格");
    }

    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // While input is disabled, events are not consumed, so they pass on to other handlers.
        if (!this.inputEnabled || !isEnabled()) {
            return false;
        }
        Cell detectCellAt;
        int sizeAfter;
        int sizeBefore;
        switch (motionEvent.getAction()) {
            // ACTION_DOWN always discards the previous pattern, including one being shown as
            // Wrong.
            case 0:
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
                if (detectCellAt != null) {
                    float centerX = getCellCenterX(detectCellAt.getColumn());
                    float centerY = getCellCenterY(detectCellAt.getRow());
                    float f = this.cellWidth / 2.0f;
                    float f1 = this.cellHeight / 2.0f;
                    // Only the touched cell's box is redrawn.
                    invalidate((int) (centerX - f), (int) (centerY - f1), (int) (centerX + f), (int) (centerY + f1));
                }
                this.inProgressX = x;
                this.inProgressY = y;
                return true;
            // ACTION_UP with no cells reports nothing. Otherwise the listener gets the view's own
            // list, which the next touch clears.
            case 1:
                if (this.pattern.isEmpty()) {
                    return true;
                }
                this.patternInProgress = false;
                if (this.listener != null) {
                    this.listener.onPatternDetected(this.pattern);
                }
                announceStatus("图案绘制完成");
                invalidate();
                return true;
            // ACTION_MOVE walks the batched historical points in order, so a fast swipe does not
            // skip cells. The last pass uses the current point.
            case 2:
                int historySize = motionEvent.getHistorySize();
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
                    // A size of exactly 1 means the first cell was reached during a move, after a
                    // down that landed outside every cell.
                    if (detectCellAt != null && sizeAfter == 1) {
                        this.patternInProgress = true;
                        notifyPatternStarted();
                    }
                    // Redraw only after a move of more than 1% of the cell width, measured as
                    // Manhattan distance. With 100px cells that is 1px.
                    if (Math.abs(historicalX - this.inProgressX) + Math.abs(historicalY - this.inProgressY) > this.cellWidth * 0.01f) {
                        float f = this.inProgressX;
                        float f2 = this.inProgressY;
                        this.inProgressX = historicalX;
                        this.inProgressY = historicalY;
                        if (!this.patternInProgress || sizeAfter <= 0) {
                            invalidate();
                        } else {
                            ArrayList arrayList = this.pattern;
                            // Boxes are padded by the stroke width so the edges of the stroke are
                            // repainted too.
                            float f5 = (this.strokeScale * this.cellWidth) * 0.5f;
                            int i2 = sizeAfter - 1;
                            Cell cell = (Cell) arrayList.get(i2);
                            float centerX = getCellCenterX(cell.getColumn());
                            float centerY = getCellCenterY(cell.getRow());
                            Rect rect = this.dirtyRect;
                            float maxX;
                            // The coordinates are ordered into min and max because Rect needs left
                            // <= right and top <= bottom.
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
                            rect.set((int) (historicalX - f5), (int) (historicalY - f5), (int) (maxX + f5), (int) (maxY + f5));
                            // Adds the box from the last cell to the previous finger point, so the
                            // old segment gets erased.
                            if (!(centerX < f)) {
                                float swap = f;
                                f = centerX;
                                centerX = swap;
                            }
                            if (!(centerY < f2)) {
                                float swap = f2;
                                f2 = centerY;
                                centerY = swap;
                            }
                            rect.union((int) (centerX - f5), (int) (centerY - f5), (int) (f + f5), (int) (f2 + f5));
                            if (detectCellAt != null) {
                                float startX = getCellCenterX(detectCellAt.getColumn());
                                float startY = getCellCenterY(detectCellAt.getRow());
                                float endX;
                                float endY;
                                if (sizeAfter >= 2) {
                                    // This index is the cell that was last before this point was
                                    // handled. For example, sizeBefore 2 and sizeAfter 4 (with a
                                    // skipped cell added) give index 1.
                                    cell = (Cell) arrayList.get(i2 - (sizeAfter - sizeBefore));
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
                                    endX = startX;
                                    endY = startY;
                                }
                                float f3 = this.cellWidth / 2.0f;
                                float f4 = this.cellHeight / 2.0f;
                                // When a cell was added, the box becomes the span from that
                                // earlier cell to the new one, padded by half a cell.
                                rect.set((int) (startX - f3), (int) (startY - f4), (int) (endX + f3), (int) (endY + f4));
                            }
                            invalidate(rect);
                        }
                    }
                }
                return true;
            // ACTION_CANCEL drops the pattern as if the user had cleared it.
            case 3:
                resetPattern();
                this.patternInProgress = false;
                notifyPatternCleared();
                return true;
            default:
                return false;
        }
    }

    /**
     * 4 is TYPE_VIEW_SELECTED. The description is set only for this event and then removed, so the
     * view keeps none afterwards.
     */
    private void announceStatus(String str) {
        setContentDescription(str);
        sendAccessibilityEvent(4);
        setContentDescription(null);
    }

    /**
     * For example, with no padding, 100px cells and column 2, the center is 200 + 50 = 250.
     */
    private float getCellCenterX(int i) {
        return ((float) getPaddingLeft()) + (((float) i) * this.cellWidth) + (this.cellWidth / 2.0f);
    }

    private float getCellCenterY(int i) {
        return ((float) getPaddingTop()) + (((float) i) * this.cellHeight) + (this.cellHeight / 2.0f);
    }

    protected final void onDraw(Canvas canvas) {
        ArrayList arrayList = this.pattern;
        int size = arrayList.size();
        boolean[][] zArr = this.selectedCells;
        if (this.displayMode == DisplayMode.Animate) {
            // Each step lasts 700 ms, and one extra step shows the full pattern. For 3 cells the
            // cycle is 2800 ms. At 1750 ms, i is 2: two cells are lit and the tip is halfway to
            // the third.
            int elapsedRealtime = (int) (SystemClock.elapsedRealtime() - this.animationStartTime) % ((size + 1) * 700);
            int i = elapsedRealtime / 700;
            clearCellStates();
            for (int i2 = 0; i2 < i; i2++) {
                Cell cell = (Cell) arrayList.get(i2);
                zArr[cell.getRow()][cell.getColumn()] = true;
            }
            // When i equals size, every cell is lit and the tip does not move. When i is 0,
            // nothing is lit.
            if (i > 0 && i < size) {
                float f = ((float) (elapsedRealtime % 700)) / 700.0f;
                Cell cell2 = (Cell) arrayList.get(i - 1);
                float centerX = getCellCenterX(cell2.getColumn());
                float centerY = getCellCenterY(cell2.getRow());
                cell2 = (Cell) arrayList.get(i);
                float offsetX = (getCellCenterX(cell2.getColumn()) - centerX) * f;
                float offsetY = f * (getCellCenterY(cell2.getRow()) - centerY);
                this.inProgressX = centerX + offsetX;
                this.inProgressY = centerY + offsetY;
            }
            // Invalidating from onDraw requests the next frame for as long as the mode stays
            // Animate.
            invalidate();
        }
        Paint paint = this.pathPaint;
        float f2 = this.cellWidth;
        float f3 = this.cellHeight;
        float f4 = (f2 * this.strokeScale) * 0.5f;
        paint.setStrokeWidth(f4);
        Path path = this.path;
        // rewind clears the path but keeps its storage for reuse on every frame.
        path.rewind();
        int i3;
        // Stealth mode hides the path unless the pattern is shown as Wrong.
        if (this.stealthMode && this.displayMode != DisplayMode.Wrong) {
            i3 = 0;
        } else {
            i3 = 1;
        }
        if (i3 != 0) {
            int i4 = 0;
            for (int i5 = 0; i5 < size; i5++) {
                Cell cell3 = (Cell) arrayList.get(i5);
                // Drawing stops at the first unlit cell, so during animation only the lit prefix
                // is drawn.
                if (!zArr[cell3.getRow()][cell3.getColumn()]) {
                    break;
                }
                i4 = 1;
                float centerX3 = getCellCenterX(cell3.getColumn());
                float centerY3 = getCellCenterY(cell3.getRow());
                if (i5 == 0) {
                    path.moveTo(centerX3, centerY3);
                } else {
                    path.lineTo(centerX3, centerY3);
                }
            }
            // The line to the tip is added only after at least one cell has been drawn, because
            // the path needs a moveTo first.
            if ((this.patternInProgress || this.displayMode == DisplayMode.Animate) && i4 != 0) {
                path.lineTo(this.inProgressX, this.inProgressY);
            }
            if (this.displayMode == DisplayMode.Wrong) {
                this.pathPaint.setColor(wrongColor);
            } else {
                this.pathPaint.setColor(this.pathColor);
            }
            canvas.drawPath(path, this.pathPaint);
        }
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        for (int i = 0; i < 3; i++) {
            float f5 = paddingTop + (i * f3);
            for (int i6 = 0; i6 < 3; i6++) {
                int left = (int) (paddingLeft + (((float) i6) * f2));
                int top = (int) f5;
                // Highlighted cells are hidden in stealth mode except when Wrong. A pattern in
                // progress always uses the correct colors.
                if (zArr[i][i6] && (!this.stealthMode || this.displayMode == DisplayMode.Wrong)) {
                    if (this.patternInProgress) {
                        this.circlePaint.setColor(correctColor);
                        this.dotPaint.setColor(-3355444);
                    } else if (this.displayMode == DisplayMode.Wrong) {
                        this.circlePaint.setColor(wrongColor);
                        this.dotPaint.setColor(-7829368);
                    } else if (this.displayMode == DisplayMode.Correct || this.displayMode == DisplayMode.Animate) {
                        this.circlePaint.setColor(correctColor);
                        this.dotPaint.setColor(dotColor);
                    } else {
                        throw new IllegalStateException("unknown display mode " + this.displayMode);
                    }
                } else {
                    this.circlePaint.setColor(normalColor);
                    // Color 0 is fully transparent, so unselected cells show no dot.
                    this.dotPaint.setColor(0);
                }
                float width = this.cellWidth;
                float height = this.cellHeight;
                this.circlePaint.setStyle(Paint.Style.STROKE);
                this.circlePaint.setStrokeWidth(3.0f);
                float f6 = left + width / 2.0f;
                float f7 = top + height / 2.0f;
                // The ring radius is a third of the cell width and the dot radius a tenth. For
                // 100px cells that is about 33px and 10px.
                canvas.drawCircle(f6, f7, width / 3.0f, this.circlePaint);
                this.dotPaint.setStrokeWidth(1.0f);
                canvas.drawCircle(f6, f7, width / 10.0f, this.dotPaint);
            }
        }
    }

    /**
     * The display mode is saved as an ordinal, so reordering the DisplayMode constants changes the
     * meaning of saved states.
     */
    protected final Parcelable onSaveInstanceState() {
        return new SavedState(super.onSaveInstanceState(), GestureStore.patternToString(this.pattern), this.displayMode.ordinal(), this.inputEnabled, this.stealthMode, this.hapticEnabled, (byte) 0);
    }

    protected final void onRestoreInstanceState(Parcelable parcelable) {
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The cells are restored as Correct, and then the saved mode is assigned directly. This
        // skips the checks and animation start in setDisplayMode.
        setPattern(DisplayMode.Correct, GestureStore.stringToPattern(savedState.getPatternString()));
        this.displayMode = DisplayMode.values()[savedState.getDisplayModeOrdinal()];
        this.inputEnabled = savedState.getInputEnabled();
        this.stealthMode = savedState.getStealthMode();
        this.hapticEnabled = savedState.getHapticEnabled();
    }
}
