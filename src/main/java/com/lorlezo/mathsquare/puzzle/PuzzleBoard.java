package com.lorlezo.mathsquare.puzzle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Manage a puzzle board, including available moves and entry. Here, a
 * puzzle is defined as an initial assignment of numbers to tiles, and a
 * possible entry ending with a possibly solved board.
 */
public class PuzzleBoard {
    /**
     * Grid of entries. A value of -1 indicates an unused tile;
     * a value of 0 indicates an empty entry; values 1 through 9 are digits;
     * and values 10, 11, 12 and 13 indicate operator symbols: +, -, X and /.
     */
    private final int[][] grid = new int[5][5];

    /**
     * Expected values for each of the three rows.
     */
    private final int[] rowResults = new int[3];

    /**
     * Expected values for each of the three columns.
     */
    private final int[] colResults = new int[3];

    /**
     * The set of numbers that were present when the puzzle was created.
     * These are protected entries, and cannot be modified.
     */
    private final Set<Integer> givenNumbers = new HashSet<>();

    private final Random random;

    /**
     * Difficulty levels range from 0 - 4; 5 picks one of them at random.
     */
    private int difficulty;
    /**
     * Difficulty of the current puzzle after a random pick for 5: 0-4 in that case. Any other
     * difficulty value is kept here as is.
     */
    private int level;

    /**
     * The four tiles between the operator lines are unused for good. fillBoard skips -1 tiles, so
     * they survive every new game.
     */
    public PuzzleBoard() {
        grid[1][1] = -1;
        grid[1][3] = -1;
        grid[3][1] = -1;
        grid[3][3] = -1;
        this.random = new Random();
    }

    /**
     * Check whether every row and column evaluates to its expected value.
     * @return true if the puzzle has been solved.
     */
    private boolean checkTargets() {
        int index;
        int result;
        index = 0;
        // Rows are grid rows 0, 2 and 4. Their digits sit in even columns and their operators in
        // columns 1 and 3.
        for (int ii = 0; ii < 5; ii += 2) {
            try {
                result = evaluate(grid[ii][0], grid[ii][2], grid[ii][4],
                        grid[ii][1], grid[ii][3]);
            } catch (ArithmeticException ex) {
                // Besides evaluate's own rejections, an empty 0 tile used as a divisor throws here
                // too, so such a board counts as unsolved.
                return false;
            }
            if (rowResults[index] != result) {
                return false;
            }
            index++;
        }
        index = 0;
        for (int ii = 0; ii < 5; ii += 2) {
            try {
                result = evaluate(grid[0][ii], grid[2][ii], grid[4][ii],
                        grid[1][ii], grid[3][ii]);
            } catch (ArithmeticException ex) {
                return false;
            }
            if (colResults[index] != result) {
                return false;
            }
            index++;
        }
        return true;
    }

    /**
     * Records each line's value as its target. A rejected line or a value over 99 fails the board,
     * so targets stay within 1-99. Rows may already be written when a column fails, so the arrays
     * hold a full set only after a true return.
     */
    private boolean computeTargets() {
        int result;
        int index = 0;
        for (int ii = 0; ii < 5; ii += 2) {
            try {
                result = evaluate(grid[ii][0], grid[ii][2], grid[ii][4],
                        grid[ii][1], grid[ii][3]);
            } catch (ArithmeticException ex) {
                return false;
            }
            if (result > 99) {
                return false;
            }
            rowResults[index] = result;
            index++;
        }
        index = 0;
        for (int ii = 0; ii < 5; ii += 2) {
            try {
                result = evaluate(grid[0][ii], grid[2][ii], grid[4][ii],
                        grid[1][ii], grid[3][ii]);
            } catch (ArithmeticException ex) {
                return false;
            }
            if (result > 99) {
                return false;
            }
            colResults[index] = result;
            index++;
        }
        return true;
    }

    /**
     * Evaluate "o00 op0 o01 op1 o02", giving X and / precedence over + and -.
     * Throws ArithmeticException on inexact division or a non-positive
     * subtraction result.
     */
    private int evaluate(int o00, int o01, int o02, int op0, int op1) {
        // Multiplication is tested before division, and the left operator before the right. For
        // example, 2 + 3 X 4 gives 14 and 9 - 8 / 2 gives 5.
        int result;
        if (op0 == 12) {
            result = o00 * o01;
            switch (op1) {
                case 10:
                    return result + o02;
                case 11:
                    result -= o02;
                    if (result <= 0) {
                        throw new ArithmeticException();
                    }
                    return result;
                case 12:
                    return result * o02;
                case 13:
                    if (result % o02 != 0) {
                        throw new ArithmeticException();
                    }
                    return result / o02;
                default:
                    break;
            }
        } else if (op1 == 12) {
            result = o01 * o02;
            switch (op0) {
                case 10:
                    return result + o00;
                case 11:
                    result = o00 - result;
                    if (result <= 0) {
                        throw new ArithmeticException();
                    }
                    return result;
                case 12:
                    return result * o00;
                case 13:
                    if (o00 % result != 0) {
                        throw new ArithmeticException();
                    }
                    return o00 / result;
                default:
                    break;
            }
        } else if (op0 == 13) {
            if (o00 % o01 != 0) {
                throw new ArithmeticException();
            }
            result = o00 / o01;
            switch (op1) {
                case 10:
                    return result + o02;
                case 11:
                    result -= o02;
                    if (result <= 0) {
                        throw new ArithmeticException();
                    }
                    return result;
                case 12:
                    return result * o02;
                case 13:
                    if (result % o02 != 0) {
                        throw new ArithmeticException();
                    }
                    return result / o02;
                default:
                    break;
            }
        } else if (op1 == 13) {
            if (o01 % o02 != 0) {
                throw new ArithmeticException();
            }
            result = o01 / o02;
            switch (op0) {
                case 10:
                    return result + o00;
                case 11:
                    result = o00 - result;
                    if (result <= 0) {
                        throw new ArithmeticException();
                    }
                    return result;
                case 12:
                    return result * o00;
                case 13:
                    if (o00 % result != 0) {
                        throw new ArithmeticException();
                    }
                    return o00 / result;
                default:
                    break;
            }
        } else {
            // Plain + and - run left to right, and every partial result must stay positive. So 3 -
            // 5 + 9 throws, even though the total would be 7. Any operator other than 10 is taken
            // as subtraction.
            int result1 = (op0 == 10) ?
                    (o00 + o01) : (o00 - o01);
            if (op0 != 10 && result1 <= 0) {
                throw new ArithmeticException();
            }
            result = (op1 == 10) ?
                    result1 + o02 : result1 - o02;
            if (op1 != 10 && result <= 0) {
                throw new ArithmeticException();
            }
        }
        return result;
    }

    /**
     * Assumes fillBoard placed each digit 1-9 exactly once. The digits not kept as given are the
     * ones cleared from the board.
     */
    private void generate() {
        List<Integer> numbers = new ArrayList<>(9);
        for (int ii = 1; ii <= 9; ii++) {
            numbers.add(ii);
        }
        int entries = difficulty;
        if (entries == 5) {
            entries = random.nextInt(5);
        }
        this.level = entries;
        // Levels 0-4 keep 4, 3, 2, 1 and 0 given digits. Any other difficulty keeps a random 0-4.
        switch (entries) {
            case 0:
                entries = 4;
                break;
            case 1:
                entries = 3;
                break;
            case 2:
                entries = 2;
                break;
            case 3:
                entries = 1;
                break;
            case 4:
                entries = 0;
                break;
            default:
                entries = random.nextInt(5);
                break;
        }
        Collections.shuffle(numbers, random);
        givenNumbers.clear();
        for (int ii = 0; ii < entries; ii++) {
            // On a List<Integer>, remove(int) removes by position, so this takes the last element
            // of the shuffled list.
            givenNumbers.add(numbers.remove(numbers.size() - 1));
        }
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                // Operators and -1 tiles are never in this list, so only the non-given digits
                // become empty.
                if (numbers.contains(grid[row][col])) {
                    grid[row][col] = 0;
                }
            }
        }
    }

    //***** public interface *****//

    /**
     * Discover which difficulty level this puzzle was created with.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Determine the number of empty spaces currently on the board.
     */
    public int countEmpty() {
        int count = 0;
        for (int ii = 0; ii < 5; ii++) {
            for (int jj = 0; jj < 5; jj++) {
                if (grid[ii][jj] == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    public int[] getRowResults() {
        return rowResults;
    }

    public Set<Integer> getGivenNumbers() {
        return givenNumbers;
    }

    /**
     * Returns the digits the player has placed: digits on the board that are not given.
     */
    public Set<Integer> getPlacedNumbers() {
        Set<Integer> numbers = new HashSet<>();
        for (int ii = 0; ii < 5; ii++) {
            for (int jj = 0; jj < 5; jj++) {
                if (grid[ii][jj] > 0 &&
                        grid[ii][jj] < 10) {
                    if (!givenNumbers.contains(grid[ii][jj])) {
                        numbers.add(grid[ii][jj]);
                    }
                }
            }
        }
        return numbers;
    }

    public int[][] getGrid() {
        return grid;
    }

    public int[] getColResults() {
        return colResults;
    }

    /**
     * Create a new game. Fill the board with shuffled digits and random
     * operators until every row and column has a valid expected value, then
     * keep a number of digits (based on the difficulty level) as given numbers
     * and clear the rest from the board.
     */
    public void newGame() {
        // fillBoard rewrites every used tile, so a failed attempt leaves nothing behind. Each try
        // reseeds from the clock.
        boolean valid = false;
        while (!valid) {
            random.setSeed(System.currentTimeMillis());
            valid = fillBoard(random);
        }
        generate();
    }

    /**
     * Place digits and operators into the game grid.
     * @return true if every row and column has a valid expected value.
     */
    public boolean fillBoard(Random random) {
        // Digits are a shuffled permutation of 1-9, so each appears exactly once. generate relies
        // on that.
        List<Integer> numbers = new ArrayList<>(9);
        for (int digit = 1; digit <= 9; digit++) {
            numbers.add(digit);
        }
        Collections.shuffle(numbers, random);
        int index = 0;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                if (grid[row][col] == -1) {
                    continue;
                }
                if ((row % 2 == 0) && (col % 2 == 0)) {
                    grid[row][col] = numbers.get(index);
                    index++;
                } else {
                    // Row 3 and column 3 hold the second operator of each column and of each row.
                    int operator;
                    // Division is only allowed in the last row and column.
                    if ((col == 3) || (row == 3)) {
                        operator = random.nextInt(12);
                    } else {
                        operator = random.nextInt(10);
                    }
                    // With 10 values: + 40%, - 40%, X 20%. With 12 values: + and - 4/12 each, X
                    // and / 2/12 each.
                    switch (operator) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            operator = 10;
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            operator = 11;
                            break;
                        case 8:
                        case 9:
                            operator = 12;
                            break;
                        case 10:
                        case 11:
                            operator = 13;
                            break;
                        default:
                            break;
                    }
                    grid[row][col] = operator;
                }
            }
        }
        // On false the grid is filled but its targets are not a full set. newGame retries until
        // this returns true.
        return computeTargets();
    }

    /**
     * Empties the player's digits and keeps givens, operators and unused tiles.
     */
    public void clearEntries() {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                if (grid[row][col] > 0 && grid[row][col] < 10) {
                    if (!givenNumbers.contains(grid[row][col])) {
                        grid[row][col] = 0;
                    }
                }
            }
        }
    }

    /**
     * Difficulty levels range from 0 - 4, fewer given numbers at higher
     * levels; 5 picks one of them at random.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * x is the column and y the row. Number 0 clears the tile. Returns true only when this move
     * leaves a solved board. A rejected move also returns false.
     */
    public boolean placeNumber(int number, int x, int y) {
        if (number >= 0 && number <= 9) {
            if (x >= 0 && x < 5 && y >= 0 && y < 5) {
                // Can't modify starting entries, nor take a given digit off its tile.
                if (grid[y][x] >= 0 &&
                        grid[y][x] <= 9 &&
                        !givenNumbers.contains(grid[y][x]) &&
                        !givenNumbers.contains(number)) {
                    // Takes the digit off wherever it already sits, so each digit appears at most
                    // once. For 0 this only rewrites an empty tile.
                    for (int row = 0; row < 5; row++) {
                        for (int col = 0; col < 5; col++) {
                            if (grid[row][col] == number) {
                                grid[row][col] = 0;
                                break;
                            }
                        }
                    }
                    grid[y][x] = number;
                    return checkTargets();
                }
            }
        }
        return false;
    }
}
