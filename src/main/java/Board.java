/**
 * The cells of one level: tile kinds, the pieces on the tiles and how far falling tiles have
 * dropped. Rows 0 and 1 are hidden; the visible rows are 2 to rows - 1, the bottom one last.
 */
public final class Board {

    // 0 empty, 1..kinds a tile, negative a falling tile, 100 + kind a removed tile
    public int[][] cells;
    // [0] the piece's kind, negative once lit; [1] the GameScreen.timers[4] time it landed or lit
    public int[][][] pieces;
    // tenths of a cell a falling tile has dropped below its row
    public int[][] offsets;

    private int rows;
    private int cols;
    private int kinds;
    private int pieceKinds;

    public Board(int rows, int cols, int kinds, int filledRows, int pieceKinds, GameScreen game) {
        this.rows = rows;
        this.cols = cols;
        this.kinds = kinds;
        this.pieceKinds = pieceKinds;
        cells = new int[rows][cols];
        pieces = new int[rows][cols][2];
        offsets = new int[rows][cols];
        for (int row = rows - filledRows; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                cells[row][col] = GameUtil.random(1, kinds);
            }
        }
    }

    // Removes the tiles of kind joined to (row, col) when there are at least minGroup of them.
    public final void hit(int row, int col, int kind, int minGroup) {
        int[] group = new int[rows * cols];
        boolean[][] seen = new boolean[rows][cols];
        int count = 0;
        group[count++] = row * cols + col;
        seen[row][col] = true;
        for (int i = 0; i < count; i++) {
            int r = group[i] / cols;
            int c = group[i] % cols;
            for (int d = 0; d < 4; d++) {
                int nr = r + (d == 0 ? -1 : d == 1 ? 1 : 0);
                int nc = c + (d == 2 ? -1 : d == 3 ? 1 : 0);
                if (nr >= 2 && nr < rows && nc >= 0 && nc < cols && !seen[nr][nc]
                        && cells[nr][nc] == kind) {
                    seen[nr][nc] = true;
                    group[count++] = nr * cols + nc;
                }
            }
        }
        if (count >= minGroup) {
            for (int i = 0; i < count; i++) {
                remove(group[i] / cols, group[i] % cols);
            }
        }
    }

    private void remove(int row, int col) {
        cells[row][col] = Math.abs(cells[row][col]) + 100;
        pieces[row][col][0] = 0;
        pieces[row][col][1] = 0;
    }

    public final void placePiece(int row, int col) {
        pieces[row][col][0] = GameUtil.random(1, pieceKinds);
        pieces[row][col][1] = GameScreen.timers[4].elapsed();
    }

    // A piece lights 5 s after landing and blows up 10 s after lighting.
    public final void updatePieces() {
        int now = GameScreen.timers[4].elapsed();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int[] piece = pieces[row][col];
                if (piece[0] > 0 && now - piece[1] >= 5000) {
                    piece[0] = -piece[0];
                    piece[1] = now;
                } else if (piece[0] < 0 && now - piece[1] >= 10000) {
                    explode(row, col);
                }
            }
        }
    }

    // Removes the visible tiles in the 3x3 square around (row, col) and slows the game down.
    private void explode(int row, int col) {
        pieces[row][col][0] = 0;
        pieces[row][col][1] = 0;
        for (int r = Math.max(row - 1, 2); r <= row + 1 && r < rows; r++) {
            for (int c = Math.max(col - 1, 0); c <= col + 1 && c < cols; c++) {
                if (cells[r][c] != 0 && cells[r][c] < 100) {
                    remove(r, c);
                }
            }
        }
        GameScreen.slowed = true;
        GameScreen.slowStart = System.currentTimeMillis();
    }

    // Moves each tile over an empty or falling cell half a cell down; whole cells move a row.
    public final void dropFloating() {
        for (int row = rows - 2; row >= 0; row--) {
            for (int col = 0; col < cols; col++) {
                int cell = cells[row][col];
                if (cell == 0 || cell >= 100) {
                    continue;
                }
                int below = cells[row + 1][col];
                if (below > 0) {
                    // Resting
                    cells[row][col] = Math.abs(cell);
                    offsets[row][col] = 0;
                    continue;
                }
                cells[row][col] = -Math.abs(cell);
                if (offsets[row][col] < 5) {
                    offsets[row][col] += 5;
                } else if (below == 0) {
                    cells[row + 1][col] = cells[row][col];
                    pieces[row + 1][col][0] = pieces[row][col][0];
                    pieces[row + 1][col][1] = pieces[row][col][1];
                    offsets[row + 1][col] = 0;
                    cells[row][col] = 0;
                    pieces[row][col][0] = 0;
                    pieces[row][col][1] = 0;
                    offsets[row][col] = 0;
                    if (row + 1 == rows - 1 || cells[row + 2][col] > 0) {
                        // Landed
                        cells[row + 1][col] = -cells[row + 1][col];
                    }
                }
            }
        }
    }

    // Moves every row up one, losing row 0, and fills the bottom row with new tiles.
    public final void raise() {
        for (int row = 0; row < rows - 1; row++) {
            for (int col = 0; col < cols; col++) {
                cells[row][col] = cells[row + 1][col];
                pieces[row][col][0] = pieces[row + 1][col][0];
                pieces[row][col][1] = pieces[row + 1][col][1];
                offsets[row][col] = offsets[row + 1][col];
            }
        }
        for (int col = 0; col < cols; col++) {
            cells[rows - 1][col] = GameUtil.random(1, kinds);
            pieces[rows - 1][col][0] = 0;
            pieces[rows - 1][col][1] = 0;
            offsets[rows - 1][col] = 0;
        }
    }

    // The number of tiles in each column; 0 marks an empty column.
    public final int[] columnSupport() {
        int[] support = new int[cols];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (cells[row][col] != 0 && cells[row][col] < 100) {
                    support[col]++;
                }
            }
        }
        return support;
    }

    // Tiles in the visible rows as a percentage of their cells.
    public final int getFillPercent() {
        int tiles = 0;
        for (int row = 2; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (cells[row][col] != 0 && cells[row][col] < 100) {
                    tiles++;
                }
            }
        }
        return tiles * 100 / ((rows - 2) * cols);
    }
}
