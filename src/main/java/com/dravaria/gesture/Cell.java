/*
 * The nine immutable cells are built once in the static block. of() checks the bounds and returns
 * the shared instance, so two calls with the same row and column return the same object.
 */
package com.dravaria.gesture;

/**
 * One dot of the 3x3 pattern grid. of() hands out the same instance for a row and column.
 */
public final class Cell {
    private static final Cell[][] CELLS = new Cell[3][3];

    static {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                CELLS[row][column] = new Cell(row, column);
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
        // Any index outside 0..2 throws instead of wrapping or clamping.
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            throw new IllegalArgumentException("row and column must be 0..2");
        }
        return CELLS[row][column];
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        // Debug form only. Pattern strings are built elsewhere, not from this text.
        return "(row=" + row + ",clmn=" + column + ")";
    }
}
