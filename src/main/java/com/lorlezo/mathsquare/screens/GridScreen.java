/*
 * Runs one puzzle at a time: update() drives a small state machine that handles fades through
 * game.getFade() and, in play state 0, turns the latest touch into a cell selection, a number-bank
 * pick, or a Next, Clear or Exit action. Puzzle logic lives in PuzzleBoard. After each change the
 * screen copies its grid, totals and number sets into local fields, which draw() reads to lay out
 * the board, totals, bank and feedback image. A winning placement sets a 60-update countdown in
 * state 1 and then a fade-out. When that fade finishes, updateFade builds the next puzzle and
 * fades in, and state 2 passes to play.
 */
package com.lorlezo.mathsquare.screens;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.mathsquare.AppGlobals;
import com.lorlezo.mathsquare.Strings;
import com.lorlezo.mathsquare.collision.PlacementChecker;
import com.lorlezo.mathsquare.dialog.Button;
import com.lorlezo.mathsquare.font.Fade;
import com.lorlezo.mathsquare.font.GlyphQuad;
import com.lorlezo.mathsquare.font.Renderer;
import com.lorlezo.mathsquare.game.Game;
import com.lorlezo.mathsquare.moves.Move;
import com.lorlezo.mathsquare.puzzle.PuzzleBoard;

/**
 * Puzzle screen: a 5x5 grid of numbers and operators, a 10-cell number bank, the row and column
 * totals, and the Next, Clear and Exit buttons. State 1 fades in and starts a puzzle, 2 moves to
 * 0, 0 is play, and 3 fades out to screen 0.
 */
public class GridScreen extends Screen {
    /**
     * Column and row of the selected grid cell, both -1 when none is selected; only cells holding
     * 0 to 9 that is not a given number keep a selection.
     */
    private int selectedCol;
    private int selectedRow;

    /**
     * 25 hit areas over the grid image drawn at (80, 141), indexed row * 5 + col, each 64 pixels
     * square.
     */
    private final Button[] gridCells;
    /**
     * Ten hit areas under the grid: cell i picks number i + 1, except the tenth, which picks 0.
     */
    private final Button[] numberBankCells;

    private final Button nextButton;
    private final Button restartButton;
    private final Button exitButton;

    private final GlyphQuad backgroundTexture;
    private final GlyphQuad logoTexture;
    private final GlyphQuad gridTexture;
    private final GlyphQuad numberBankTexture;
    private final GlyphQuad nullTileTexture;
    private final GlyphQuad selectedTileTexture;
    private final GlyphQuad correctTexture;
    private final GlyphQuad incorrectTexture;

    private final PuzzleBoard puzzle;

    /**
     * Local copy of the puzzle grid: -1 is a blocked tile, 1 to 9 a number, 10 to 13 the operators
     * +, -, x and ÷, and any other value draws as an empty cell.
     */
    private final int[][] grid;
    /**
     * Three totals each, drawn beside grid rows 0, 2 and 4 and under columns 0, 2 and 4.
     */
    private final int[] rowTotals;
    private final int[] columnTotals;
    /**
     * Numbers the puzzle gives: they are greyed in the bank, can't be submitted, and grid cells
     * holding them can't be selected.
     */
    private final Set<Integer> fixedNumbers;
    /**
     * Numbers currently on the board according to the puzzle; draw() labels their bank cells with
     * style 4.
     */
    private final Set<Integer> placedNumbers;

    /**
     * Counts update() calls made in play state 0 since the puzzle began; draw() shows it through
     * formatTime and it is passed to recordResult.
     */
    private long elapsedTime;
    /**
     * Updates left before the fade-out after a win; zero means no countdown is pending.
     */
    private int transitionTimer;

    /**
     * Number picked from the bank, 0 to 9, or -1 when none has been picked.
     */
    private int selectedNumber;

    private static final int STATE_INIT = 1;

    /**
     * Selects which result image, if any, draw() shows above the grid.
     */
    private int feedback;
    private static final int FEEDBACK_NONE = 0;
    private static final int FEEDBACK_INCORRECT = 1;
    private static final int FEEDBACK_CORRECT = 2;

    private String timeLabel;
    private String moveLabel;
    private int moveCount;

    public GridScreen(Game game, Renderer renderer, float scaleX, float scaleY) {
        super(game, renderer, scaleX, scaleY, true);

        backgroundTexture = loadTexture("gfx/grid_screen/background.png", true);
        logoTexture = loadTexture("gfx/title_screen/logo.png", true);
        gridTexture = loadTexture("gfx/grid_screen/grid.png", true);
        numberBankTexture = loadTexture("gfx/grid_screen/number_bank.png", true);
        nullTileTexture = loadTexture("gfx/grid_screen/null_tile.png", true);
        selectedTileTexture = loadTexture("gfx/grid_screen/selected_tile.png", true);
        correctTexture = loadTexture("gfx/grid_screen/correct.png", true);
        incorrectTexture = loadTexture("gfx/grid_screen/incorrect.png", true);

        // Cell i sits at column i % 5, row i / 5; for example i = 7 gives x = 80 + 128 + 1 = 209
        // and y = 141 + 64 + 1 = 206, the same offsets draw() uses, so hit areas and text boxes
        // line up.
        gridCells = new Button[25];
        for (int i = 0; i < gridCells.length; i++) {
            gridCells[i] = new Button(0, 0);
            gridCells[i].x = 80 + ((i % 5) * 64) + 1;
            gridCells[i].y = 141 + ((i / 5) * 64) + 1;
            gridCells[i].width = 64;
            gridCells[i].height = 64;
        }

        numberBankCells = new Button[10];
        for (int i = 0; i < numberBankCells.length; i++) {
            numberBankCells[i] = new Button(0, 0);
            numberBankCells[i].x = 80 + ((i % 5) * 64) + 1;
            numberBankCells[i].y = 550 + ((i / 5) * 64) + 1;
            numberBankCells[i].width = 64;
            numberBankCells[i].height = 64;
        }

        nextButton = new Button("gfx/grid_screen/next_level_button.png", game.getTextureCache());
        nextButton.x = 20;
        nextButton.y = 718;

        restartButton = new Button("gfx/grid_screen/restart_button.png", game.getTextureCache());
        restartButton.x = 180;
        restartButton.y = 718;

        exitButton = new Button("gfx/grid_screen/exit_button.png", game.getTextureCache());
        exitButton.x = 340;
        exitButton.y = 718;

        // Sized to what copyGrid and copyInts write: a 5x5 grid and three totals each way.
        puzzle = new PuzzleBoard();
        grid = new int[5][5];
        rowTotals = new int[3];
        columnTotals = new int[3];
        fixedNumbers = new HashSet<Integer>();
        placedNumbers = new HashSet<Integer>();

        // Labels are localized once here with a trailing space; draw() appends the current value
        // each frame.
        timeLabel = Strings.localize("Time:") + " ";
        moveLabel = Strings.localize("Moves:") + " ";
    }

    /**
     * Copies from.length entries into the existing array, so draw() keeps reading the same object;
     * to must be at least as long as from.
     */
    private void copyInts(int from[], int to[]) {
        for (int i = 0; i < from.length; i++) {
            to[i] = from[i];
        }
    }

    /**
     * Copies row by row into the existing arrays; each target row must be at least as long as its
     * source row.
     */
    private void copyGrid(int from[][], int to[][]) {
        for (int row = 0; row < from.length; row++) {
            for (int col = 0; col < from[row].length; col++) {
                to[row][col] = from[row][col];
            }
        }
    }

    /**
     * Advances the shared fade on each call and acts only once it has finished, according to
     * state: 3 leaves for screen 0, 1 builds a puzzle and fades in, 2 enters play.
     */
    private void updateFade() {
        Fade fade = game.getFade();
        fade.advance();
        if (fade.isFinished()) {
            if (state == 3) {
                game.showScreen(0);
                // Music is set on again and message 2 is posted to the main handler only when
                // music is already on.
                if (game.isMusicOn()) {
                    game.setMusicOn(true);
                    AppGlobals.mainHandler.sendEmptyMessage(2);
                }
            } else if (state == STATE_INIT) {
                // The puzzle is built while the screen is faded out, so it appears with the
                // fade-in; the timer and move count restart here and not in startPuzzle.
                startPuzzle();
                state = 2;

                game.startFadeIn();

                elapsedTime = 0;
                moveCount = 0;

                // Here the handler message also needs game.getDeadline() to be earlier than the
                // current time.
                if (game.isMusicOn() && game.getDeadline() < System.currentTimeMillis()) {
                    game.setMusicOn(true);
                    AppGlobals.mainHandler.sendEmptyMessage(2);
                }
            } else if (state == 2) {
                // Fade-in is done; from now on update() reads input.
                state = 0;
            }
        }
    }

    /**
     * Copies the new puzzle into the local arrays that draw() and update() read. Ends with
     * refreshHighlights, which rebuilds placedNumbers from the puzzle.
     */
    private void startPuzzle() {
        // Difficulty is read from the game before every new puzzle.
        puzzle.setDifficulty(game.getDifficulty());
        puzzle.newGame();

        copyGrid(puzzle.getGrid(), grid);
        copyInts(puzzle.getRowResults(), rowTotals);
        copyInts(puzzle.getColResults(), columnTotals);

        fixedNumbers.clear();
        fixedNumbers.addAll(puzzle.getGivenNumbers());

        placedNumbers.addAll(puzzle.getPlacedNumbers());

        // A new puzzle starts with no selected cell, no picked number and no feedback image.
        selectedCol = selectedRow = -1;
        selectedNumber = -1;

        feedback = FEEDBACK_NONE;

        refreshHighlights();
    }

    /**
     * Clear button: removes the player's entries but keeps the puzzle, the selected cell and the
     * timer, and counts as one move.
     */
    private void resetPuzzle() {
        puzzle.clearEntries();

        copyGrid(puzzle.getGrid(), grid);

        placedNumbers.clear();

        selectedNumber = -1;

        feedback = FEEDBACK_NONE;

        moveCount++;
    }

    /**
     * Every submission counts as a move, whether or not it wins.
     */
    private void submitMove() {
        moveCount++;

        // place selected number and test
        if (puzzle.placeNumber(selectedNumber, selectedCol, selectedRow)) {
            // place OK, so victory occurs
            game.recordResult(puzzle.getLevel(), true, elapsedTime, moveCount);

            // update() waits 60 updates in state 1 before fading out; the next puzzle starts once
            // the fade has finished.
            transitionTimer = 60;
            state = STATE_INIT;
            feedback = FEEDBACK_CORRECT;
        } else {
            // nope, so flag a full grid as incorrect

            if (puzzle.countEmpty() == 0) {
                // A failed placement is flagged as incorrect only when no cell is left empty.
                feedback = FEEDBACK_INCORRECT;
            } else {
                // While cells remain empty no image shows, which also hides an earlier incorrect
                // flag.
                feedback = FEEDBACK_NONE;
            }
        }

        // Runs after either outcome so the next frame draws the grid and placed numbers as the
        // board now holds them.
        refreshHighlights();
    }

    private void refreshHighlights() {
        copyGrid(puzzle.getGrid(), grid);

        placedNumbers.clear();
        placedNumbers.addAll(puzzle.getPlacedNumbers());
    }

    /**
     * Each call does one step: nothing while paused, one tick of the post-win countdown, fade
     * handling in states 1 to 3, or one input in play.
     */
    @Override
    public void update() {
        if (game.isPaused()) {
            return;
        }

        // After a win transitionTimer is 60, so 60 calls count it down and the 60th starts the
        // fade-out; later calls in state 1 fall through to updateFade.
        if (state == STATE_INIT && transitionTimer > 0) {
            transitionTimer--;
            if (transitionTimer <= 0) {
                game.startFadeOut();
            }
            return;
        }

        if (state != 0) {
            updateFade();
            return;
        }

        // Counted only in play, so fades and the countdown are not timed.
        elapsedTime++;

        // Only the latest move is read, and only its start point is tested against the buttons and
        // cells.
        Move move = input.takeLatest();
        // The back key is handled as an Exit tap. A result is recorded only if at least one move
        // was made.
        if (game.isBackPressed() || PlacementChecker.isTouched(exitButton, move.startX, move.startY)) {
            if (moveCount > 0) {
                game.recordResult(puzzle.getLevel(), false, elapsedTime, moveCount);
            }

            game.startFadeOut();

            state = 3;
        } else if (PlacementChecker.isTouched(nextButton, move.startX, move.startY)) {
            // Clears any pending countdown so the fade is handled by updateFade at once.
            transitionTimer = 0;

            // skip to the next puzzle
            game.startFadeOut();
            state = STATE_INIT;

            // A skipped puzzle is recorded as unsolved only if the player made a move.
            if (moveCount > 0) {
                game.recordResult(puzzle.getLevel(), false, elapsedTime, moveCount);
            }
        } else if (PlacementChecker.isTouched(restartButton, move.startX, move.startY)) {
            // restart button
            resetPuzzle();
        } else {
            for (int i = 0; i < numberBankCells.length; i++) {
                if (PlacementChecker.isTouched(numberBankCells[i], move.startX, move.startY)) {
                    // Bank index 0 picks 1, index 8 picks 9 and index 9 picks 0, the blank value.
                    selectedNumber = i + 1;
                    if (selectedNumber == 10) {
                        selectedNumber = 0;
                    }

                    // A pick submits only if a cell is already selected; the selection stays, so
                    // later picks replace the same cell. Given numbers are refused without
                    // counting a move.
                    if (selectedCol != -1 && selectedRow != -1) {
                        if (!fixedNumbers.contains(selectedNumber)) {
                            submitMove();
                        }
                    }
                    // The grid loop below still runs for the same touch after this break.
                    break;
                }
            }

            for (int i = 0; i < gridCells.length; i++) {
                if (PlacementChecker.isTouched(gridCells[i], move.startX, move.startY)) {
                    // store grid location of move
                    selectedCol = i % 5;
                    selectedRow = i / 5;
                    // A cell holding -1, an operator (10 to 13) or a given number can't be
                    // selected, and tapping one also drops any earlier selection.
                    int value = grid[selectedRow][selectedCol];
                    if (value < 0 || value > 9 || fixedNumbers.contains(value)) {
                        selectedCol = selectedRow = -1;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Positions below are layout coordinates, scaled to the screen by scaleX and scaleY.
     */
    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        renderer.begin();

        renderer.setOrigin(0, 0);
        renderer.drawImage(backgroundTexture, 0, 0);
        renderer.drawImage(logoTexture, 25, 10);

        renderer.drawImage(gridTexture, 80, 141);
        renderer.drawImage(numberBankTexture, 80, 550);

        for (int i = 0; i < numberBankCells.length; i++) {
            // Given numbers get the null tile over their bank cell, marking them unusable.
            if (fixedNumbers.contains(i + 1)) {
                renderer.drawImage(nullTileTexture, numberBankCells[i].x, numberBankCells[i].y);
            }
        }

        int cellIndex = 0;
        int resultIndex = 0;
        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                rect.x = 80 + (x * 64) + 1;
                rect.y = 141 + (y * 64) + 1;
                rect.width = 64;
                rect.height = 64;

                int value = grid[y][x];
                String text = "";
                if (value > 0 && value < 10) {
                    text = String.valueOf(value);
                } else if (value == 10) {
                    text = "+";
                } else if (value == 11) {
                    text = "-";
                } else if (value == 12) {
                    text = "x";
                } else if (value == 13) {
                    text = "÷";
                }

                // Blocked cells get the null tile and never show text or a selection highlight.
                if (value == -1) {
                    renderer.drawImage(nullTileTexture, gridCells[cellIndex].x, gridCells[cellIndex].y);
                } else {
                    fontRenderer.enqueue(0, text, 40, rect, 1, 1, 0, null);
                    if (selectedCol == x && selectedRow == y) {
                        renderer.drawImage(selectedTileTexture, rect.x, rect.y);
                    }
                }

                cellIndex++;
            }

            // Totals sit only beside even rows, at x = 401, just right of the grid's edge at 80 +
            // 5 * 64 = 400; resultIndex takes 0, 1, 2 for y = 0, 2, 4.
            if (y % 2 == 0) {
                rect.x = 401;
                rect.y = 141 + (y * 64) + 1;
                rect.width = 64;
                rect.height = 64;
                fontRenderer.enqueue(0, String.valueOf(rowTotals[resultIndex]), 40, rect, 0, 1, 0, null);
                resultIndex++;
            }
        }

        int resultCount = 0;
        for (int x = 0; x < 3; x++) {
            // Column totals go at x = 80, 208, 336, aligned with columns 0, 2, 4, and at y = 461 =
            // 141 + 5 * 64, just below the grid.
            rect.x = 80 + (x * 2 * 64);
            rect.y = 461;
            rect.width = 64;
            rect.height = 64;
            fontRenderer.enqueue(0, String.valueOf(columnTotals[resultCount]), 40, rect, 1, 1, 0, null);
            resultCount++;
        }

        for (int i = 0; i < numberBankCells.length; i++) {
            rect.x = numberBankCells[i].x;
            rect.y = numberBankCells[i].y;
            rect.width = numberBankCells[i].width;
            rect.height = numberBankCells[i].height;
            int style;
            // The tenth cell gets no label. Style 4 marks the numbers placed on the grid.
            if (i + 1 == 10) {
                break;
            } else {
                style = (placedNumbers.contains(i + 1)) ? 4 : 0;
            }
            fontRenderer.enqueue(style, String.valueOf(i + 1), 40, rect, 1, 1, 0, null);
        }

        if (feedback == FEEDBACK_CORRECT) {
            renderer.drawImage(correctTexture, 208, 75);
        } else if (feedback == FEEDBACK_INCORRECT) {
            renderer.drawImage(incorrectTexture, 208, 75);
        }

        // Both labels are laid out in the same rectangle and differ only in the argument after
        // rect.
        rect.x = 0;
        rect.y = 90;
        rect.width = 480;
        rect.height = 66;

        fontRenderer.enqueue(0, timeLabel + formatTime(elapsedTime), 20, rect, 0, 0, 0, null);
        fontRenderer.enqueue(0, moveLabel + moveCount, 20, rect, 2, 0, 0, null);

        drawButton(nextButton);
        drawButton(restartButton);
        drawButton(exitButton);
    }

    @Override
    public void reset() {
        // State 1 with no countdown pending makes updateFade build the first puzzle once the
        // current fade finishes.
        state = STATE_INIT;

        game.startLevel();
    }
}
