/*
 * Plays one timed level of a block-clearing game. loop calls init, which must load the level table
 * before computeLayout reads it, then runs 75 ms frames: update moves the cursor, removes the
 * group under it on fire, places pieces, raises and settles the stacks and ticks the clocks, while
 * paint draws the board, pieces and HUD. keyPressed only sets flags for the next update to
 * consume, and the pause key switches state so that the following update runs a blocking menu. The
 * loop ends when finished is set, with result 0 for a lost game, 1 for a won one and 2 for quit.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Screen {

    public boolean finished;

    /**
     * 1 runs the game, 2 shows the pause menu on the next update, 3 holds the final board for one
     * second before the loop ends.
     */
    public int state;

    /**
     * 0 lost by fill, 1 won by time or a full board, 2 quit from the menu.
     */
    public int result;

    /**
     * Counts logic frames; paint uses it to blink pieces.
     */
    public int frames;

    // Keyboard state
    private int keyDirection = 0;
    /**
     * Frames left before a held direction repeats; set to 2 after each step, so a held key moves
     * the cursor every second frame.
     */
    private int keyRepeatDelay = 0;
    /**
     * The pressed flags keep a press made between frames, so a quick tap still moves once even if
     * released before update runs.
     */
    boolean leftPressed;
    boolean rightPressed;
    boolean upPressed;
    boolean downPressed;
    boolean firePressed;

    // Displayed state
    Board board;
    /**
     * Rows 0 and 1 are never drawn; the visible board is rows 2 to 11, so its height is rows - 2
     * cells.
     */
    int cols = 10;
    int rows = 12;
    int cellSize;
    int boardX;
    int boardY;
    int cursorX;
    int cursorY;
    boolean paused = false;
    int secondsLeft;
    long lastSecondTick; // last clock tick

    // Slowdown effect
    static boolean slowed;
    /**
     * While slowed is set the rise countdown stops; tickTimers clears it 10 seconds after
     * slowStart.
     */
    static long slowStart;

    public static ImageSet tileSprites;
    public static ImageSet pieceSprites;

    /**
     * Fill bar geometry: [0],[1] position, [2],[3] size, [4],[5] halves, [6] pixels per percent,
     * [8] fill colour, [9] frame colour; [7] copies [3].
     */
    int[] layout = new int[10];
    int riseCountdown; // seconds to the next rise
    long lastRiseTick; // last countdown tick
    int lastSpawnTime; // last spawn time
    int spawnCol, spawnRow; // last spawned col and row
    int fillPercent = 0; // fill percent
    /**
     * Latches true once the fill first drops below the level's start threshold; the rise countdown
     * and the full-board win wait for it.
     */
    boolean started;
    int level;
    int[][] levelTable;

    // Timer table
    public static Timer[] timers = { new Timer(), new Timer(), new Timer(),
            new Timer(), new Timer(), new Timer() // Main timer
    };

    /**
     * level indexes levelTable, whose ten rows allow 0 to 9.
     */
    public GameScreen(int level) {
        this.level = level;
    }

    // Game proc
    public final void loop() throws Exception {

        init();

        running = true;
        state = 1;

        // Each pass is paced by timers[5], reset before update so update and paint time count
        // toward the 75 ms; after a finishing state 3 the last frame stays up for one second.
        do {

            timers[5].reset();
            update();
            refresh();
            if (state == 3) {
                timers[5].waitUntil(1000);
            } else {
                timers[5].waitUntil(75);
            }
        } while (!finished);

        // Cleared so the canvas stops painting this screen and sending keys to it.
        running = false;
    }

    public final void init() throws Exception {
        loadSprites();
        loadLevel();
        computeLayout();
        state = 1;
    }

    private void loadSprites() throws Exception {
        tileSprites = Resources.tileImages;
        pieceSprites = Resources.pieceImages;
    }

    private void computeLayout() {
        // Cell size comes from the first tile image; with a 176x208 screen and 16-pixel cells,
        // boardX = (176 - 2 - 160) >> 1 = 7 and boardY = (208 - 2 - 160) >> 1 = 23.
        cellSize = tileSprites.getWidth(0);
        boardX = (ScreenCanvas.width - 2 - cellSize * cols) >> 1;
        boardY = (ScreenCanvas.height - 2 - cellSize * (rows - 2)) >> 1;
        cursorX = cols / 2;
        cursorY = rows / 2;
        layout[0] = boardX - 1;
        layout[1] = boardY - 6;
        layout[2] = cellSize * cols + 1;
        layout[3] = 3;
        layout[4] = layout[2] / 2;
        layout[5] = layout[3] / 2;
        // With a 161-pixel bar and a game-over threshold of 20, 161 / 80 = 2 pixels per percent,
        // so the bar spans 160 pixels at 20 percent fill and 0 at full.
        layout[6] = layout[2] / (100 - levelTable[level][7]);
        layout[7] = layout[3];
        layout[9] = Resources.lineColors[8];
        layout[8] = Resources.colors[8];
    }

    public final void loadLevel() throws Exception {
        // Initialize level parameters
        levelTable = new int[][] {
                // Per level: [0], [1], [5] board settings, [2] seconds between rises,
                // [3] removal setting, [4] game time in seconds,
                // [6] start and [7] game-over fill thresholds
                { rows - 2, 2, 11, 2, 180, 3, 80, 20 },

                { rows - 2, 2, 10, 2, 180, 4, 80, 20 },

                { rows - 2, 2, 8, 2, 180, 4, 80, 20 },

                { rows - 2, 2, 7, 2, 240, 4, 80, 20 },

                { rows - 2, 3, 6, 2, 240, 5, 80, 20 },

                { rows - 2, 3, 5, 2, 240, 5, 80, 20 },

                { rows - 2, 5, 5, 2, 360, 6, 80, 20 },

                { rows - 2, 5, 5, 2, 360, 6, 80, 20 },

                { rows - 2, 4, 5, 2, 360, 6, 80, 20 },

                { rows - 2, 3, 5, 2, 360, 6, 80, 20 }

        };
        // Set up the game board
        board = new Board(rows, cols, levelTable[level][5], levelTable[level][0],
                levelTable[level][1], this);
        // Wall-clock ticks for the game clock and the rise countdown start here; timers[3]
        // restarts so the first piece comes 6 seconds in.
        lastSecondTick = System.currentTimeMillis();
        secondsLeft = levelTable[level][4];
        riseCountdown = levelTable[level][2]; // seconds to the first rise
        lastRiseTick = System.currentTimeMillis(); // last countdown tick
        timers[2].reset();

        timers[3].reset();
        lastSpawnTime = timers[3].elapsed(); // spawn timer

        started = false;
    }

    // Update the game
    public final void update() throws Exception {
        // State 1 runs one logic step in this fixed order; state 2 runs the menu, which blocks
        // until a choice is made; other states do nothing.
        switch (state) {
            case 1: // Logic
                handleInput();
                spawnPiece();
                settleBlocks();
                tickTimers();
                checkFinished();
                break;
            case 2: // Menu
                handleMenuResult();
                break;
        }
    }

    // Handle all KEY PRESSED during one frame
    private void handleInput() {

        // Decremented before the checks, so a held key goes: move, delay 2, then 1, then 0 and
        // move again.
        if (keyRepeatDelay > 0) {
            keyRepeatDelay--;
        }

        // LEFT
        if (leftPressed || (keyDirection == 3 && keyRepeatDelay == 0)) {
            // Directions are checked independently, so several can apply in one frame; each step
            // resets the repeat delay.
            if (cursorX > 0) {
                cursorX--;
            }
            keyRepeatDelay = 2;
            leftPressed = false;
        }
        // RIGHT
        if (rightPressed || (keyDirection == 4 && keyRepeatDelay == 0)) {
            if (cursorX < cols - 1) {
                cursorX++;
            }
            keyRepeatDelay = 2;
            rightPressed = false;
        }
        // UP
        if (upPressed || (keyDirection == 1 && keyRepeatDelay == 0)) {
            // Row 2 is the top visible row, so the cursor stays within the drawn board.
            if (cursorY > 2) {
                cursorY--;
            }
            keyRepeatDelay = 2;
            upPressed = false;
        }
        // DOWN
        if (downPressed || (keyDirection == 2 && keyRepeatDelay == 0)) {
            if (cursorY < rows - 1) {
                cursorY++;
            }
            keyRepeatDelay = 2;
            downPressed = false;
        }
        // FIRE
        if (firePressed && !paused) {

            // Only positive cells can be hit; empty and negative cells are ignored.
            if (board.cells[cursorY][cursorX] > 0) {

                // Remove the group
                board.hit(cursorY, cursorX, board.cells[cursorY][cursorX],
                        levelTable[level][3]);
            }
            // Cleared after use so one press acts at most once.
            firePressed = false;
        }
    }

    /**
     * Every 6000 ms of timers[3] a piece is placed on a randomly drawn occupied cell;
     * board.updatePieces runs on every frame either way.
     */
    private void spawnPiece() {
        // Create new piece
        if (lastSpawnTime + 6000 < timers[3].elapsed()) {
            timers[3].reset();
            lastSpawnTime = timers[3].elapsed();

            boolean occupied;

            // Retry until an occupied cell is found
            do {
                // Rows start at 2 so pieces land only on visible rows; drawing repeats until an
                // occupied cell comes up.
                spawnRow = GameUtil.random(2, rows - 1);
                spawnCol = GameUtil.random(0, cols - 1);
                occupied = (board.cells[spawnRow][spawnCol] > 0);

                if (occupied) {
                    board.placePiece(spawnRow, spawnCol);
                }

            } while (!occupied);
        }
        board.updatePieces();
    }

    private void settleBlocks() {
        // Board logic
        if (started && !slowed
                && ((System.currentTimeMillis() - lastRiseTick) / 1000 >= 1)) {
            // Reset to now, so time past the full second is dropped and each countdown step takes
            // at least one second.
            lastRiseTick = System.currentTimeMillis();
            // Count down to the next rise
            riseCountdown = riseCountdown - 1;
        }
        // Level 0 raises the board every 11 seconds, level 4 every 6.
        if (riseCountdown == 0) {
            // Reset the countdown from the level table
            riseCountdown = levelTable[level][2];
            board.raise();
        }
        // Floating blocks fall before the column counts are taken, so the shift below sees settled
        // stacks.
        board.dropFloating();
        int[] columnCounts = board.columnSupport();

        // Shift stacks toward the board centre where the neighbouring column is empty
        for (int i = 0; i < columnCounts.length; i++) {
            // With 10 columns, columns 0 to 4 push their stack right into an empty neighbour and
            // columns 5 to 8 pull the stack of i + 1 left into an empty column i, so both halves
            // close gaps toward the centre.
            if (i < cols >> 1) {
                if (columnCounts[i + 1] == 0) {
                    // Works bottom-up cell by cell, carrying the piece data with each cell, and
                    // stops at the first empty source cell or occupied target.
                    for (int j = (rows - 1); j > 0 && board.cells[j][i] > 0; j--) {
                        if (board.cells[j][i + 1] == 0) {
                            board.cells[j][i + 1] = board.cells[j][i];
                            board.pieces[j][i + 1][0] = board.pieces[j][i][0];
                            board.pieces[j][i + 1][1] = board.pieces[j][i][1];
                            board.cells[j][i] = 0;
                            board.pieces[j][i][0] = 0;
                            board.pieces[j][i][1] = 0;
                        } else {
                            break;
                        }
                    }
                }
            } else {
                if (columnCounts[i] == 0 && i < cols - 1) {
                    for (int j = (rows - 1); j > 0; j--) {
                        // Stops at the first row where column i is filled or column i + 1 is
                        // empty.
                        if ((board.cells[j][i] == 0) && (board.cells[j][i + 1] > 0)) {
                            board.cells[j][i] = board.cells[j][i + 1];
                            board.pieces[j][i][0] = board.pieces[j][i + 1][0];
                            board.pieces[j][i][1] = board.pieces[j][i + 1][1];
                            board.cells[j][i + 1] = 0;
                            board.pieces[j][i + 1][0] = 0;
                            board.pieces[j][i + 1][1] = 0;

                        } else {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Update the timers and counters
    public final void tickTimers() {
        // End the slowdown after ten seconds
        if (slowed && System.currentTimeMillis() > slowStart + 10000) {
            // Ending the slowdown lets settleBlocks resume the rise countdown.
            slowed = false;
        }

        // Count down the game clock
        if (((System.currentTimeMillis() - lastSecondTick) / 1000 >= 1)) {
            // Takes one second off per elapsed second since the last tick; like the rise timer it
            // drops the remainder.
            lastSecondTick = System.currentTimeMillis();
            secondsLeft = secondsLeft - 1;
        }

    }

    public final void checkFinished() {
        // Fill percent
        fillPercent = board.getFillPercent();

        // With thresholds 80 and 20, the game starts when fill drops below 80 and is lost when it
        // drops below 20.
        if (!started) {
            started = fillPercent < levelTable[level][6];
        }

        // Checks run in order, so a timeout in the same frame as a loss overwrites result 0 with
        // 1.
        if (fillPercent < levelTable[level][7]) {
            // Below the game-over threshold
            fillPercent = 0;
            state = 3;
            result = 0;
            finished = true;
        }

        // Check win
        if (secondsLeft <= 0) {
            state = 3;
            result = 1;
            finished = true;
        }

        // Winning by a full board leaves state at 1, so the loop ends after a normal 75 ms frame
        // without the one-second hold.
        if (started && fillPercent == 100) {

            result = 1;
            finished = true;
        }

        // Increment animation frames
        frames++;
    }

    /**
     * Labels are looked up by string id; cancel and title go to OptionMenu, and the returned byte
     * is widened to int, where handleMenuResult treats -1 like choice 0.
     */
    private int showMenu(int[] itemIds, int cancel, String title) throws Exception {
        String[] labels = new String[itemIds.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = TextUtil.getString(itemIds[i]);
        }

        OptionMenu menu = new OptionMenu(labels, cancel, title);
        menu.run();
        byte selection = menu.getSelection();
        menu.dismiss();
        return selection;
    }

    private void handleMenuResult() throws Exception {

        // Choices outside -1 to 2 leave state at 2, so the menu shows again on the next update.
        switch (showMenu(Resources.pauseMenuItems, 3, TextUtil.getString(7))) {
            case -1: // CANCELED
            case 0: // CONTINUE
                state = 1;
                break;
            case 1: // options
                // Choice 0 of the sound menu turns sound on; any other choice, including cancel,
                // turns it off.
                Resources.soundEnabled = (showMenu(Resources.soundMenuItems, 2, TextUtil.getString(4)) == 0);
                playSounds();
                state = 1;
                break;
            case 2: // QUIT
                result = 2;
                finished = true;
                break;
        }

        // Clear state
        keyDirection = 0;
        // Keys held or pressed when the menu opened would otherwise keep acting once play resumes.
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        firePressed = false;
    }

    private void playSounds() throws Exception {
        GameUtil.setSoundEnabled(Resources.soundEnabled);
        // Music starts only when sound is on.
        if (Resources.soundEnabled) {
            GameUtil.playMusic("game.mid", true);
        }
    }

    // render the game
    public final void paint(Graphics g, boolean clearBack) {
        switch (state) {
            case 1: // game
            case 2: // pause menu
            case 3: // display time up
                g.setColor(Resources.backgroundColor);
                g.fillRect(0, 0, ScreenCanvas.width, ScreenCanvas.height);
                Resources.backgroundImage.draw(g, 0, ScreenCanvas.centerX, ScreenCanvas.centerY,
                        Graphics.HCENTER | Graphics.VCENTER, 0);
                g.setColor(0x000000);
                g.drawRect(boardX, boardY, cellSize * cols + 1, cellSize * (rows - 2) + 1);
                g.setColor(0x750D34);
                g.fillRect(boardX - 1, boardY - 1, cellSize * cols + 1, cellSize * (rows - 2) + 1);
                g.setColor(layout[9]);
                g.drawRect(boardX - 1, boardY - 1, cellSize * cols + 1, cellSize
                        * (rows - 2) + 1);
                // Rows start at 2 and are drawn at row - 2, keeping the two hidden rows off
                // screen.
                for (int row = 2; row < rows; row++) {
                    for (int col = 0; col < cols; col++) {
                        // Values of 100 or more are cleared here instead of drawn, so painting
                        // also changes the board; negative tiles are drawn with their absolute
                        // value.
                        if (board.cells[row][col] >= 100) {
                            board.cells[row][col] = 0;
                        } else if (board.cells[row][col] != 0) {
                            // Tiles
                            tileSprites.draw(
                                    g,
                                    Math.abs(board.cells[row][col]) - 1,
                                    boardX + col * cellSize,
                                    boardY + (row - 2) * cellSize + board.offsets[row][col] * cellSize
                                            / 10,
                                    Graphics.TOP | Graphics.LEFT,
                                    0);
                        }
                        // Pieces
                        if (board.pieces[row][col][0] > 0) {
                            // Offsets are tenths of a cell: offset 5 with 16-pixel cells shifts a
                            // tile 8 pixels down, and pieces take the same shift while centred in
                            // the cell.
                            pieceSprites.draw(g, board.pieces[row][col][0] - 1,
                                    boardX + col * cellSize + cellSize / 2,
                                    boardY + (row - 2) * cellSize
                                            + board.offsets[row][col] * cellSize / 10 + cellSize
                                            / 2, Graphics.HCENTER
                                            | Graphics.VCENTER, 0);
                        } else if (board.pieces[row][col][0] < 0) {
                            // Negative pieces blink: for 5000 ms after the time stored in
                            // pieces[..][1] they show on 4 frames out of 8, afterwards on 2 out of
                            // 4, so they flash faster as they age.
                            if ((board.pieces[row][col][1] + 5000 > timers[4]
                                    .elapsed() && frames % 8 < 4)) {
                                pieceSprites.draw(g, Math
                                        .abs(board.pieces[row][col][0]) - 1,
                                        boardX + col * cellSize + cellSize
                                                / 2, boardY + (row - 2)
                                                * cellSize
                                                + board.offsets[row][col]
                                                * cellSize / 10 + cellSize
                                                / 2, Graphics.HCENTER
                                                | Graphics.VCENTER, 0);
                            } else if ((board.pieces[row][col][1] + 5000 < timers[4]
                                    .elapsed() && frames % 4 < 2)) {
                                pieceSprites.draw(g, Math
                                        .abs(board.pieces[row][col][0]) - 1,
                                        boardX + col * cellSize + cellSize
                                                / 2, boardY + (row - 2)
                                                * cellSize
                                                + board.offsets[row][col]
                                                * cellSize / 10 + cellSize
                                                / 2, Graphics.HCENTER
                                                | Graphics.VCENTER, 0);
                            }
                        }
                    }
                }
                // The cursor outline is one pixel larger than the cell on each side.
                g.setColor(0xFFFFFE);
                g.drawRect(boardX + cursorX * cellSize - 1, boardY
                        + (cursorY - 2) * cellSize - 1, cellSize + 1,
                        cellSize + 1);

                drawHud(g);
            default:
                break;
        }

    }

    // Draw heads up display & board frame
    public final void drawHud(Graphics g) {

        // Game time
        TextUtil.drawText(g, ScreenCanvas.centerX, boardY / 2,
                Graphics.HCENTER | Graphics.VCENTER,
                "" + (secondsLeft / 60)
                        + (secondsLeft % 60 < 10 ? ":0" : ":")
                        + secondsLeft % 60);
        // Fill level bar
        g.setClip(layout[0], layout[1], layout[2] + 1, layout[3] + 1);
        // The clip keeps the fill inside the frame; at 2 pixels per percent below 100, a 50
        // percent fill draws 100 pixels.
        g.setColor(layout[8]);
        g.fillRect(layout[0], layout[1], layout[6] * (100 - fillPercent), layout[3]);
        g.setColor(layout[9]);
        g.drawRect(layout[0], layout[1], layout[2], layout[3]);
        g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);

        // The backing square is sized from the softkey image height and sits under the image in
        // the bottom-right corner.
        int softkeyHeight = Resources.softkeyImages.getHeight(0);
        g.setColor(Resources.colors[9]);
        g.fillRect(ScreenCanvas.width - softkeyHeight, ScreenCanvas.height
                - softkeyHeight + 2, softkeyHeight, softkeyHeight);
        Resources.softkeyImages.draw(g, 0, ScreenCanvas.width, ScreenCanvas.height, Graphics.BOTTOM | Graphics.RIGHT, 0);

    }

    // Handle keyboard input
    public final void keyPressed(int keyCode) {
        // Only state 1 takes keys; while the menu or the final frame shows, presses are dropped.
        if (state == 1) { // Game is running
            switch (keyCode) {
                // Move
                case Canvas.KEY_NUM4:
                case Canvas.LEFT:

                    // keyDirection remembers the last pressed direction for auto-repeat; the
                    // pressed flag guarantees one step even for a short tap.
                    keyDirection = 3;
                    leftPressed = true;
                    return;
                case Canvas.KEY_NUM6:
                case Canvas.RIGHT:

                    keyDirection = 4;
                    rightPressed = true;
                    return;
                case Canvas.KEY_NUM2:
                case Canvas.UP:

                    keyDirection = 1;
                    upPressed = true;
                    return;
                case Canvas.KEY_NUM8:
                case Canvas.DOWN:

                    keyDirection = 2;
                    downPressed = true;
                    return;
                // -5 and -7 are raw codes that ScreenCanvas.mapKey passes through unchanged.
                case -5:
                case Canvas.KEY_NUM5:

                    firePressed = true;

                    return;
                case -7: // Pause menu
                    // The menu runs on the next update, on the game thread rather than in the key
                    // event.
                    state = 2; // paused
                    return;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (state == 1) {
            switch (keyCode) {
                case Canvas.KEY_NUM4:
                case Canvas.LEFT:

                    // Repeat stops only if the released key is the one repeating, so another key
                    // still held keeps its repeat.
                    if (keyDirection == 3) {
                        keyDirection = 0;
                    }
                    leftPressed = false;
                    return;
                case Canvas.KEY_NUM6:
                case Canvas.RIGHT:

                    if (keyDirection == 4) {
                        keyDirection = 0;
                    }
                    rightPressed = false;
                    return;
                case Canvas.KEY_NUM2:
                case Canvas.UP:

                    if (keyDirection == 1) {
                        keyDirection = 0;
                    }
                    upPressed = false;

                    return;
                case Canvas.KEY_NUM8:
                case Canvas.DOWN:

                    if (keyDirection == 2) {
                        keyDirection = 0;
                    }
                    downPressed = false;
                    return;
            }
        }
    }
}
