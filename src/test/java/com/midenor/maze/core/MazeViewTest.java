/*
 * Checks MazeView's seeded generation, ball movement, trail and drawing on a 9-column board with
 * 100-unit cells. The helpers build a seeded board on a real Stage and recover the solution path
 * cell by cell. They then fire synthetic touch events at the board and advance one act step, so
 * every test moves the ball the way a drag does.
 */
package com.midenor.maze.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.midenor.maze.Headless;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MazeViewTest {

    @BeforeAll
    static void start() {
        Headless.start();
    }

    static MazeView board(int seed, boolean adjustDifficulty) {
        MazeView board = new MazeView(null, new OrthographicCamera());
        board.generate(9, 14, 100, seed, true, adjustDifficulty);
        // The board is put on a fresh Stage so that events fired at it have a stage to carry. The
        // Stage itself is not kept.
        new Stage().addActor(board);
        return board;
    }

    /** The solution's cell centres in order, read through getRandomPosition with a one-cell slice. */
    static List<Vector2> path(MazeView board) {
        int moves = board.getSolutionLength();
        List<Vector2> cells = new ArrayList<>();
        for (int i = 0; i <= moves; i++) {
            // Cell i is sampled at the middle of the i-th of moves equal slices, which keeps it
            // away from slice boundaries. For example, moves = 20 and i = 3 give 0.175. The last
            // entry uses 1 so that it lands on the goal.
            float t = i == moves ? 1 : (i + 0.5f) / moves;
            cells.add(board.getRandomPosition(t, t));
        }
        return cells;
    }

    static void touch(MazeView board, InputEvent.Type type, Vector2 at) {
        InputEvent event = new InputEvent();
        // Only stage coordinates are set on the event. With the board at the origin, these equal
        // the board's own coordinates.
        event.setType(type);
        event.setStageX(at.x);
        event.setStageY(at.y);
        board.fire(event);
    }

    /** A press on the ball, a drag by the given offset, and one frame. */
    static void drag(MazeView board, Vector2 by) {
        // The copy means the add() below changes only this local vector, not the vector the board
        // returned.
        Vector2 ball = board.getBallPosition().cpy();
        touch(board, InputEvent.Type.touchDown, ball);
        touch(board, InputEvent.Type.touchDragged, ball.add(by));
        // The tests expect one act step at 1/60 s to bring the ball onto the dragged cell.
        board.act(1 / 60f);
    }

    @Test
    void aSeedGivesTheSameMazeAndASolutionThroughOpenPassages() {
        // The same seed must yield the same path and a different seed a different one. Dragging
        // cell by cell must then put the ball exactly on each cell, grow the trail by one per
        // step, and mark the board solved only at the goal.
        MazeView board = board(54539, false);
        List<Vector2> path = path(board);
        assertEquals(path, path(board(54539, false)));
        assertNotEquals(path, path(board(50844, false)));
        assertEquals(board.getStartPosition(), path.get(0));
        assertEquals(board.getGoalPosition(), path.get(path.size() - 1));

        for (int i = 1; i < path.size(); i++) {
            assertFalse(board.isSolved());
            // Each offset is taken from the ball's actual position, so any drift from a cell
            // centre fails the next equality.
            drag(board, path.get(i).cpy().sub(board.getBallPosition()));
            assertEquals(path.get(i), board.getBallPosition());
            assertEquals(i, board.getTrailLength());
        }
        assertTrue(board.isSolved());
    }

    @Test
    void adjustDifficultyNeverEndsOnAShorterPathThanTheFarCorner() {
        // For each seed from 1 to 30, the unadjusted goal must be the far corner cell's centre
        // (850, 50), that is 8 * 100 + 50 across and half a cell up. The adjusted board's solution
        // must be at least as long.
        for (int seed = 1; seed <= 30; seed++) {
            MazeView corner = board(seed, false);
            MazeView adjusted = board(seed, true);
            assertEquals(new Vector2(850, 50), corner.getGoalPosition());
            assertTrue(adjusted.getSolutionLength() >= corner.getSolutionLength(), "seed " + seed);
        }
    }

    @Test
    void theBallStopsAtWallsAndTheTrailShrinksOnAStepBack() {
        MazeView board = board(54539, false);
        List<Vector2> path = path(board);
        Vector2 start = board.getStartPosition();
        // This is the one-cell offset, horizontal or vertical, from the start to the next solution
        // cell.
        Vector2 first = path.get(1).cpy().sub(start);
        // The start's other neighbour in the grid is walled off in this maze.
        Vector2 other = first.x == 0 ? new Vector2(100, 0) : new Vector2(0, -100);

        // A drag into the walled side must leave the ball on the start with an empty trail.
        drag(board, other);
        assertEquals(start, board.getBallPosition());
        assertEquals(0, board.getTrailLength());

        drag(board, first);
        drag(board, path.get(2).cpy().sub(path.get(1)));
        assertEquals(2, board.getTrailLength());
        assertTrue(board.isOnTrail(path.get(2)));

        // Stepping back onto the previous trail cell must shorten the trail instead of lengthening
        // it, so path.get(2) leaves the trail.
        drag(board, path.get(1).cpy().sub(path.get(2)));
        assertEquals(path.get(1), board.getBallPosition());
        assertEquals(1, board.getTrailLength());
        assertFalse(board.isOnTrail(path.get(2)));
    }

    @Test
    void aReleasedBallSlowsWithTheSquareOfItsSpeed() {
        MazeView board = board(54539, false);
        Vector2 start = board.getStartPosition();
        // The release point lies 60 percent of the way to the next cell, 60 units from the start
        // at this cell spacing.
        Vector2 release = start.cpy().lerp(path(board).get(1), 0.6f);
        touch(board, InputEvent.Type.touchDown, start);
        touch(board, InputEvent.Type.touchDragged, release);
        touch(board, InputEvent.Type.touchUp, release);
        // The release speed is the mean of the three drag samples, 60 / 3 = 20, less 0.001 * 20 * 20.
        board.act(1 / 60f);
        assertEquals(19.6f, board.getBallPosition().dst(start), 0.001f);
    }

    @Test
    void aBoardAwayFromTheOriginDrawsGoalAndTrailWhereItDrawsTheBall() throws Exception {
        MazeView board = board(54539, false);
        drag(board, path(board).get(1).cpy().sub(board.getStartPosition()));
        ShapeRenderer renderer = mock(ShapeRenderer.class);
        // The private renderer is replaced with a mock through reflection, so the test can see the
        // shape calls that draw makes.
        Field field = MazeView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        field.set(board, renderer);
        // Moving the board by (30, 40) must shift the ball, the goal and the trail by the same
        // amount. Both circles are expected with radius 25 and 32 segments, and the trail as a
        // 5-wide line from the start to the ball.
        board.setPosition(30, 40);
        board.draw(mock(Batch.class), 1);

        Vector2 ball = board.getBallPosition().cpy().add(30, 40);
        Vector2 goal = board.getGoalPosition().add(30, 40);
        verify(renderer).circle(ball.x, ball.y, 25, 32);
        verify(renderer).circle(goal.x, goal.y, 25, 32);
        verify(renderer).rectLine(board.getStartPosition().add(30, 40), ball, 5);
    }
}
