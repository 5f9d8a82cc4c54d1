/*
 * Checks Board and GameScreen rules in the running emulator: group removal, falling, rising,
 * pieces, and winning and losing. Each test builds a fresh level through level(), edits the board
 * arrays directly, calls the method under test and reads the cells back. A removed tile reads as
 * 100 plus its kind, as Board's remove stores it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameScreenTest {

    // Level 1 with kinds 1 and 2 laid as a checkerboard, so no two neighbours match.
    private GameScreen level() throws Exception {
        // Waits until the game shows its first TextScreen before a GameScreen is built.
        Emulator.start();
        GameScreen game = new GameScreen(0);
        game.init();
        for (int row = 2; row < game.rows; row++) {
            for (int col = 0; col < game.cols; col++) {
                // (row + col) % 2 alternates kinds 1 and 2, leaving kind 3 free for a test to
                // plant.
                game.board.cells[row][col] = 1 + (row + col) % 2;
            }
        }
        return game;
    }

    @Test
    public void fireRemovesTheGroupUnderTheCursor() throws Exception {
        GameScreen game = level();
        int[][] cells = game.board.cells;
        // The pair is the only kind-3 group, so removing it must leave its other neighbours alone.
        cells[game.cursorY][game.cursorX] = 3;
        cells[game.cursorY][game.cursorX + 1] = 3;

        game.keyPressed(-5);
        game.update();

        assertEquals(103, cells[game.cursorY][game.cursorX]);
        assertEquals(103, cells[game.cursorY][game.cursorX + 1]);
        assertTrue(cells[game.cursorY][game.cursorX - 1] < 100);
    }

    @Test
    public void aLoneTileStays() throws Exception {
        Board board = level().board;
        int kind = board.cells[6][5];
        // In the checkerboard the group of (6, 5) is just itself: count 1 is below minGroup 2, so
        // hit removes nothing.
        board.hit(6, 5, kind, 2);
        assertEquals(kind, board.cells[6][5]);
    }

    @Test
    public void tilesFallIntoAGapHalfACellACall() throws Exception {
        Board board = level().board;
        int kind = board.cells[10][0];
        board.cells[11][0] = 0;

        // Rows are scanned bottom up, so row 10 turns falling first and every tile above then sees
        // a falling tile below and gets offset 5 too.
        board.dropFloating();
        assertEquals(-kind, board.cells[10][0]);
        assertEquals(5, board.offsets[10][0]);

        // Offset 5 over an empty cell moves each tile down a row; the tile reaching the last row
        // lands and turns positive, and row 2 is left empty.
        board.dropFloating();
        assertEquals(kind, board.cells[11][0]);
        assertEquals(0, board.offsets[11][0]);
        assertEquals(0, board.cells[2][0]);
    }

    @Test
    public void raiseMovesRowsUpAndFillsTheBottomRow() throws Exception {
        Board board = level().board;
        int bottom = board.cells[11][3];
        board.raise();
        assertEquals(bottom, board.cells[10][3]);
        for (int col = 0; col < 10; col++) {
            // New tiles come from random(1, kinds); the bound 3 is this test's expectation for
            // level 0.
            assertTrue(board.cells[11][col] >= 1 && board.cells[11][col] <= 3);
        }
    }

    @Test
    public void aLitPieceBlowsUpItsSquareAndSlowsTheGame() throws Exception {
        Board board = level().board;
        board.placePiece(6, 5);
        assertTrue(board.pieces[6][5][0] > 0);

        // Moving the stored time back 5000 ms lights the piece without waiting; updatePieces then
        // stores the current time.
        board.pieces[6][5][1] -= 5000;
        board.updatePieces();
        assertTrue(board.pieces[6][5][0] < 0);

        board.pieces[6][5][1] -= 10000;
        board.updatePieces();
        // explode clears rows 5 to 7 and columns 4 to 6, all visible, so all nine become 100 plus
        // their kind.
        for (int row = 5; row <= 7; row++) {
            for (int col = 4; col <= 6; col++) {
                assertTrue(board.cells[row][col] >= 100);
            }
        }
        assertTrue(board.cells[6][3] < 100);
        assertTrue(GameScreen.slowed);
        // slowed is static, so it is reset for the tests that follow.
        GameScreen.slowed = false;
    }

    @Test
    public void aLevelIsLostBelowTwentyAndWonByTimeOrByAFullBoardOnceStarted() throws Exception {
        GameScreen game = level();
        game.checkFinished();
        assertFalse(game.finished); // full, but not yet started

        game.started = true;
        game.checkFinished();
        assertTrue(game.finished);
        assertEquals(1, game.result);

        game = level();
        game.secondsLeft = 0;
        game.checkFinished();
        assertEquals(1, game.result);

        game = level();
        // Rows 2 to 10 across 10 columns assume a 12 by 10 board: the bottom row's 10 tiles of 100
        // visible cells give 10 percent, below the 20 percent limit.
        for (int row = 2; row < 11; row++) {
            for (int col = 0; col < 10; col++) {
                game.board.cells[row][col] = 0;
            }
        }
        game.checkFinished();
        assertTrue(game.finished);
        assertEquals(0, game.result);
        assertEquals(3, game.state);
    }
}
