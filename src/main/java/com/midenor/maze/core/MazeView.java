/*
 * Generates, simulates and draws one maze level as a scene2d actor. generate must run before the
 * actor acts or draws. It reseeds the shared MathUtils generator, carves a maze into the walls bit
 * grid, opens a few extra passages, finds the solution by breadth-first search (optionally moving
 * the goal to lengthen it) and turns the grid into wall line segments. Touch drags become a
 * velocity that act feeds to moveBall each frame, which slides the ball along open corridors and
 * records the cells it crosses in the trail; the level counts as solved once the trail contains
 * the goal.
 */
package com.midenor.maze.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.midenor.maze.core2.Colors;
import com.midenor.maze.core2.SoundPlayer;

import java.util.Stack;

public class MazeView extends Actor {

	/**
	 * Each flag marks an open passage in that direction in a cell's walls value; N has dy -1
	 * because grid rows grow downward, which cellCenter and toCell flip into screen space.
	 */
	enum Direction 
	{
	    N(1, 0, -1), S(1 << 1, 0, 1), E(1 << 2, 1, 0), W(1 << 3, -1, 0);

	    private final int flag;
	    final int dx;
	    final int dy;

	    // bit-flag = 1 << index
	    Direction(int bit, int dx, int dy) {
	        flag = bit;
	        this.dx = dx;
	        this.dy = dy;
	    }

	    private Direction opposite;

	    /**
	     * turn(0) gives the left-hand direction (N to W, E to N) and any other value the
	     * right-hand one; none of the four constants reaches the final return.
	     */
	    private Direction turn(int turn) 
	    {
	    	switch(this)
	    	{
	    	case N:
	    		return turn == 0 ? Direction.W : Direction.E;
	    	case S:
	    		return turn == 0 ? Direction.E : Direction.W;
	    	case E: 
	    		return turn == 0 ? Direction.N : Direction.S; 
	    	case W:
	    		return turn == 0 ? Direction.S : Direction.N;
	    	}
			return N;
	    }

	    // associate opposite sides with one another
	    static {
	        N.opposite = S;
	        S.opposite = N;
	        E.opposite = W;
	        W.opposite = E;
	    }
	}
		
	class SearchNode
	{
		// Data structure for holding data for search algorithms.
		GridPoint2 cell;
		int depth;
		int index;
		/**
		 * Queue position of the node this one was reached from, -1 for the root.
		 */
		int parent;

		public SearchNode(GridPoint2 cell, int depth, int index, int parent)
		{
			this.cell = cell;
			this.depth = depth;
			this.index = index;
			this.parent = parent;
		}
	}
	
	/**
	 * A cell queued by carveMaze together with the direction taken to reach it, which decides the
	 * passage opened back to the previous cell.
	 */
	class Step {
		GridPoint2 cell;
		Direction dir;

		public Step(GridPoint2 cell, Direction dir) {
			this.cell = cell;
			this.dir = dir;
		}
	}

	class TouchListener extends InputListener {

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			MazeView.this.touchPoint.set(x, y);
			
			if(!started)
				started = true;
			
			dragged = false;
			MazeView.this.velocity.setZero();
			return true;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {

			if (!isSolved() && started) {
				// Velocity is the movement since the last drag event, cut to its dominant axis, so
				// a drag of (12,-5) gives (12,0).
				float dx = x - MazeView.this.touchPoint.x;
				float dy = y - MazeView.this.touchPoint.y;

				MazeView.this.touchPoint.set(x, y);

				if (Math.abs(dx) > Math.abs(dy))
					dy = 0;
				else
					dx = 0;

				MazeView.this.velocity.set(dx, dy);
				
				// The last three samples form a ring buffer whose average becomes the release
				// velocity.
				touchSamples[sampleIndex].set(MazeView.this.velocity);
				sampleIndex = (sampleIndex +1) % 3;
				dragged = true;
			}
		
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			
			MazeView.this.velocity.setZero();
			
			// Release velocity is the mean of the three stored samples, e.g. (30,0), (24,0) and
			// (0,-6) give (18,-2); moveBall then lets it decay.
			for(int i=0; i<3; i++)
			{
				MazeView.this.velocity.add(touchSamples[i]);
			}
			
			MazeView.this.velocity.scl(1.0f/3.0f);
			dragged = false;
		}
	}

	//Touch
	private Vector2[] touchSamples;
	private Vector2 touchPoint = new Vector2(0,0);
	private GridPoint2 goal;
	private boolean dragged = false;
	private boolean moving = false;
	
	public boolean finished;
	private boolean showHints = true;
	private boolean drawEnabled = true;
	/**
	 * 0 draws the walls in place, 1 draws them fully at their scattered wallOffsets positions.
	 */
	public float animation = 0;
	public boolean started = false;
	
	// For drawing.
	public Color goalColor = new Color(0xE23400FF);
	public Color pathColor = new Color(0x00FF00FF);
	private ShapeRenderer renderer = new ShapeRenderer();
	private float cellSize = 0;
	/**
	 * Ball position in actor-local pixels.
	 */
	private Vector2 ball = new Vector2(0, 0);
	
	private int sampleIndex = 0;
	
	// Rules.
	private int width;
	private int height;
	
	private Vector2 velocity = new Vector2(0,0);
	/**
	 * walls[x][y] holds Direction flags, a set bit meaning an open passage; 0 marks a cell
	 * carveMaze has not reached yet.
	 */
	private int[][] walls;
	private float time;
	private float playTime;
	private GridPoint2 start;
	
	// Solution.
	private Array<GridPoint2> trail;
	private Array<GridPoint2> solution;
	/**
	 * Consecutive pairs are the two endpoints of one wall segment; wallOffsets holds the scattered
	 * endpoints at the same indices.
	 */
	private Array<Vector2> wallLines;
	private Array<Vector2> wallOffsets;
	
	// Glow.
	private Color glowColor = new Color(0x76B041FF);
	private float pulseSpeed = 1;
	private int seed;
	private OrthographicCamera camera;
	
	private MazeGame game;
	
	// Class methods.
	
	public MazeView(MazeGame game, OrthographicCamera camera)
	{
		
		this.camera = camera;
		this.game = game;
		
		drawEnabled = true;
		
		addListener(new TouchListener());
	
	}
	
	public GridPoint2 getSize()
	{
		return new GridPoint2(width, height);
	}
	
	/**
	 * from and to are fractions of the solution path; with 21 cells, 0.25 and 0.5 pick a random
	 * cell index from 5 to 10 inclusive.
	 */
	public Vector2 getRandomPosition(float from, float to)
	{
		return cellCenter(solution.get(MathUtils.random((int) ((solution.size-1)*from), (int) ((solution.size-1)*to))));
	}
	
	/**
	 * Converts a grid cell to actor-local pixels with row 0 at the top; with cellSize 50 and
	 * height 10, cell (2,0) gives (125,475).
	 */
	public Vector2 cellCenter(GridPoint2 cell)
	{
		return new Vector2(cell.x * cellSize + cellSize / 2, (height-cell.y-1) * cellSize + cellSize / 2);
	}
	
	private int solvePath(GridPoint2 start, GridPoint2 end)
	{
		// Finds a path between start and end with a breadth-first search and stores it in the solution.
		// Returns the number of cells on the path, if a path between start and end exists. Else returns -1.
		
		solution = new Array<GridPoint2>();
		
		boolean[][] visited = new boolean[width][height];
		visited[start.x][start.y] = true;
		Queue<SearchNode> queue = new Queue<SearchNode>();
		// The queue is read by position instead of being polled, so every node stays available for
		// backtracking through parent indices.
		queue.addLast(new SearchNode(start, 0, 0, -1));

		for (int index = 0; index < queue.size; index++) 
		{
			SearchNode node = queue.get(index);
			GridPoint2 current = node.cell;
			
			if (current.equals(end)) 
			{
				// Backtracks the path through the parent indices.
				Array<GridPoint2> result = new Array<GridPoint2>();
				
				while(index != -1)
				{
					node = queue.get(index);
					result.add(node.cell);
					index = node.parent;
				}
				
				for(int i=result.size-1; i>=0; i--)
				{
					solution.add(result.get(i));
				}
				
				// The count includes both ends; getSolutionLength subtracts one to count moves.
				return result.size;
			}

			for (Direction direction : Direction.values()) 
			{
				int dx = current.x + direction.dx;
				int dy = current.y + direction.dy;

				// Marking a cell when it is queued rather than when it is read keeps each cell in
				// the queue at most once.
				if(canMove(current.x, current.y, dx, dy) && !visited[dx][dy])
				{
					visited[dx][dy] = true;
					queue.addLast(new SearchNode(new GridPoint2(dx, dy), node.depth + 1, queue.size, index));
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Advances the ball once per frame; delta is not used, so speeds are in pixels per frame.
	 */
	private void moveBall(float delta)
	{
		// Slows the ball down while it is not dragged.
		if(!dragged)
		{
			// Friction grows with the square of the speed: a velocity of (40,0) loses 0.001*1600 =
			// 1.6 per frame. The ball stops when the braking step would overshoot or the speed
			// falls to 0.5 or below.
			Vector2 squared = new Vector2(velocity.x * velocity.x, velocity.y * velocity.y);
			Vector2 slowdown = new Vector2(squared.x * 0.001f, squared.y * 0.001f);
			slowdown.scl(-Math.signum(velocity.x), -Math.signum(velocity.y));

			if (slowdown.len() >= velocity.len())
			{
				velocity.setZero();
			} else 
			{
				velocity.add(slowdown);
			}
			
			if(velocity.len() <= 0.5f)
				velocity.setZero();

		}
		
		Vector2 savedBall = ball.cpy();		
		float velX = velocity.x;
		float velY = velocity.y;
		
		float marginOfError = cellSize/4f;
		
		int dx = 0;
		int dy = 0;
		
		// Only the dominant axis is kept, so the ball moves along one row or column per frame.
		if(Math.abs(velX) > Math.abs(velY))
			velY = 0;
		else
			velX = 0;
		
		if(velX < 0)
			dx = -1;
		else if(velX > 0)
			dx = 1;
		
		if(velY < 0)
			dy = -1;
		else if(velY > 0)
			dy = 1;

		// end starts at the current cell's centre; without an open passage the ball can at most
		// move back to that centre.
		GridPoint2 start = toCell(ball);
		Vector2 end = cellCenter(start);
		
		ball.add(velX, velY);
		
		boolean reached = false;
		
		// Moving along an axis is only allowed within a quarter cell of the centre line across the
		// motion, e.g. 12.5 px for cellSize 50.
		if(dy != 0 && Math.abs(ball.x - end.x) < marginOfError)
			reached = true;
		else if(dx != 0 && Math.abs(ball.y - end.y) < marginOfError)
			reached = true;

		// Follows the open passage as far as it goes.
		while (reached && canMove(start.x, start.y, start.x + dx, start.y - dy)) {
			// Screen y points up while grid y points down, so the cell moves by -dy while end
			// moves by +dy.
			start.add(dx, -dy);
			end.add((int) cellSize * dx, (int) cellSize * dy);
		}

		// Clamping between the old position and end stops the ball at the last open cell of the
		// corridor in this direction.
		ball.x = MathUtils.clamp(ball.x, Math.min(savedBall.x, end.x), Math.max(savedBall.x, end.x));
		ball.y = MathUtils.clamp(ball.y, Math.min(savedBall.y, end.y), Math.max(savedBall.y, end.y));

		Vector2 finalCell = cellCenter(toCell(ball));
		
		//Maintains exact alignment
		if(ball.x != savedBall.x)
			ball.y = finalCell.y;
		if(ball.y != savedBall.y)
			ball.x = finalCell.x;

		if(ball.x != savedBall.x)
			ball.y = savedBall.y;
		else if(ball.y != savedBall.y)
			ball.x = savedBall.x;

		// Every cell crossed this frame is pushed in order, so a fast ball still records the cells
		// it skips, and running back over them unwinds the trail.
		start = toCell(savedBall);
		GridPoint2 endCell = toCell(ball);

		while (!start.equals(endCell))
		{
			pushTrail(start);
				
			start.x += dx;
			start.y -= dy;
		}

		pushTrail(start);
		
		// Moving less than 10 px (squared distance 100) counts as stopped; the sound plays only
		// when movement starts.
		if(ball.dst2(savedBall)<= 100)
		{
			moving = false;
		}
		else if(!moving)
		{
			moving = true;
			SoundPlayer.playLightningWithCooldown();
		}
		
		//While dragging, the velocity is used up every frame
		if(dragged)
			velocity.set(0.0f, 0.0f);
	}
	
	/**
	 * Iterative randomised depth-first search. A popped cell with a non-zero walls value was
	 * already carved and is skipped; otherwise it is linked to the cell it came from. Must be
	 * called with the start cell, because that is the only cell not linked back, and its initial
	 * direction S is ignored.
	 */
	private void carveMaze(int x, int y)
	{
		Stack<Step> stack = new Stack<Step>();
		stack.push(new Step(new GridPoint2(x, y), Direction.S));

		while (!stack.empty()) 
		{
			Step next = stack.pop();
			GridPoint2 currentCell = next.cell;
			
			if (walls[currentCell.x][currentCell.y] != 0)
				continue;

			if (!currentCell.equals(start)) 
			{
				// Opens the passage on both sides: in this cell towards the previous one and in
				// the previous cell towards this one.
				walls[currentCell.x][currentCell.y] |= next.dir.opposite.flag;
				walls[currentCell.x + next.dir.opposite.dx][currentCell.y + next.dir.opposite.dy] |= next.dir.flag;
			}

			Direction[] dirs = Direction.values();

			// Shuffle the directions.
			for (int i = 0; i < dirs.length; i++)
			{
				int randIndex = MathUtils.random(dirs.length - 1);
				Direction dir = dirs[i];
				dirs[i] = dirs[randIndex];
				dirs[randIndex] = dir;
			}

			// Pushing in reverse order makes dirs[0] the first neighbour explored.
			for (int i = dirs.length - 1; i >= 0; i--) 
			{
				Direction direction = dirs[i];
				int cx = currentCell.x + direction.dx;
				int cy = currentCell.y + direction.dy;

				// Neighbours that are already carved are still pushed and are discarded when
				// popped.
				if (inRange(cx, 0, width) && inRange(cy, 0, height))
					stack.push(new Step(new GridPoint2(cx, cy), direction));
			}
		}
	}
	
	private static boolean inRange(int value, int min, int max) {
		return value >= min && value < max;
	}
	
	/**
	 * True only when b is a direct neighbour of a and a's open-passage flag for that step is set;
	 * a non-adjacent pair gives false.
	 */
	private boolean canMove(int ax, int ay, int bx, int by)
	{
		if(!(bx >= 0 && bx <= width && by >= 0 && by <= height))
			return false;
		
		Direction[] dirs = Direction.values();
		int dx = bx - ax;
		int dy = by - ay;

		// Matches the direction to move with the flag for moving in that direction.

		for (int i = 0; i < dirs.length; i++)
			if (dx == dirs[i].dx && dy == dirs[i].dy)
				if ((walls[ax][ay] & dirs[i].flag) != 0)
					return true;

		return false;
	}
	
	private boolean isBlocked(int x, int y, Direction direction) 
	{
		// True when either cell has both of its side walls closed.

		int outer = walls[x][y];
		// The neighbour must lie inside the grid; generate checks this before calling.
		int inner = walls[x + direction.dx][y + direction.dy];
		boolean check = (direction.turn(0).flag & outer) == 0 && (direction.turn(1).flag & outer) == 0;
		boolean check2 = (direction.opposite.turn(0).flag & inner) == 0 && (direction.opposite.turn(1).flag & inner) == 0;
		
		if (check2)
			check = true;

		// Otherwise true when a matching pair of side walls of both cells is closed.

		if (!check) 
		{
			// For direction N this pairs the west side of (x,y) with the east side of the northern
			// cell, and below the east side with the west side.
			check2 = (direction.turn(0).flag & outer) == 0 && (direction.opposite.turn(0).flag & inner) == 0;

			if (check2)
				check = true;

			check2 = (direction.turn(1).flag & outer) == 0 && (direction.opposite.turn(1).flag & inner) == 0;

			if (check2)
				check = true;
		}

		return check;
	}
	
	/**
	 * Inverse of cellCenter with clamping: with cellSize 50 and height 10, point (120,30) maps to
	 * (2,9), and points outside the maze snap to the nearest edge cell.
	 */
	private GridPoint2 toCell(Vector2 vector) 
	{
		return new GridPoint2(MathUtils.clamp((int) (vector.x / cellSize), 0, width - 1), MathUtils.clamp(height - 1 - (int)(vector.y / cellSize), 0, height - 1));
	}
	
	private void pushTrail(GridPoint2 cell)
	{
		// Adds cell to trail if cell is different from last added cell; stepping back removes the last cell.
		GridPoint2 last = trail.get(trail.size - 1);
		
		if (!last.equals(cell)) 
		{
			// With trail [A,B,C], pushing B removes C, pushing D appends it, and pushing C again
			// changes nothing.
			if (trail.size >= 2 && cell.equals(trail.get(trail.size - 2))) {
				trail.removeIndex(trail.size - 1);
			} else {
				trail.add(cell.cpy());
			}
		}
	}
	
	/**
	 * Rows are scanned for runs of cells with a closed north side and columns for runs with a
	 * closed west side, each run becoming one segment. Passages never lead out of the grid, so
	 * these scans produce the top and left borders, and only the bottom and right borders are
	 * added at the end.
	 */
	private void buildWalls()
	{
		// Creates walls using lines.
		wallLines = new Array<Vector2>();

		float x = getX();
		float y = getY() + height * cellSize;

		// East-west walls.
		for (int j = 0; j < height; j++) 
		{
			float from = getX();
			
			for (int i = 0; i < width; i++) 
			{
				float to = from;
				
				while (i < width && (walls[i][j] & Direction.N.flag) == 0) 
				{
					to += cellSize;
					i++;
				}

				if (to > from) 
				{
					wallLines.add(new Vector2(from, y));
					wallLines.add(new Vector2(to, y));
				}

				// Skips the open cell that ended the run, so the next run starts at its far edge.
				from = to + cellSize;
			}
			y -= cellSize;
		}

		x = getX();
		y = getY() + height * cellSize;

		// North-south walls.
		for (int i = 0; i < width; i++) {
			float from = y;
			
			for (int j = 0; j < height; j++) {
				float to = from;
				
				while (j < height && (walls[i][j] & Direction.W.flag) == 0) {
					to -= cellSize;
					j++;
				}

				if (to < from)
				{
					wallLines.add(new Vector2(x, from));
					wallLines.add(new Vector2(x, to));
				}

				from = to - cellSize;
			}
			x += cellSize;
		}
		
		// Add enclosure.
		wallLines.add(new Vector2(getX(),y-cellSize*height));
		wallLines.add(new Vector2(getX()+cellSize*width,y-cellSize*height));
		
		wallLines.add(new Vector2(getX()+cellSize*width,y));
		wallLines.add(new Vector2(getX()+cellSize*width,y-cellSize*height));

		wallOffsets = new Array<Vector2>();

		// Separate walls.
		
		Vector2 central = new Vector2(getX() + cellSize * width / 2, y / 2);
		
		for (int i = 0; i < wallLines.size; i += 2) 
		{
			Vector2 start = wallLines.get(i);
			Vector2 end = wallLines.get(i + 1);
			
			// Each segment gets a scatter point: its midpoint, jittered by up to 50 px, is pushed
			// away from the central point by a random factor from 2 to 25 and then added to both
			// endpoints.
			Vector2 offset = start.cpy().add(end).scl(0.5f).add(MathUtils.random(50), MathUtils.random(50));

			offset.sub(central).scl(MathUtils.random(2, 25));

			wallOffsets.add(start.cpy().add(offset));
			wallOffsets.add(end.cpy().add(offset));
		}

		// The maze starts fully scattered and not touchable.
		animation = 1;
		setTouchable(Touchable.disabled);
	}

	/**
	 * Resets all level state. The same seed yields the same maze because it reseeds the shared
	 * MathUtils generator. finished starts true when hints are off.
	 */
	public void generate(int width, int height, float cellSize, int seed, boolean showHints, boolean adjustDifficulty) {
		
		// Initialize fields.
		this.width = width;
		this.height = height;
		this.cellSize = cellSize;
		this.seed = seed;
		this.showHints = showHints;
		finished = !showHints;
		
		//Touch sampling
		walls = new int[width][height];
		touchSamples = new Vector2[3];
		this.touchSamples[0] = new Vector2(0,0);
		this.touchSamples[1] = new Vector2(0,0);
		this.touchSamples[2] = new Vector2(0,0);
		
		// Generate start and goal.
		start = new GridPoint2(0, 0);
		goal = new GridPoint2(width - 1, height - 1);
		time = 0;
		playTime = 0;
		trail = new Array<GridPoint2>();
		trail.add(start);
		setSize(width * cellSize, height * cellSize);

		MathUtils.random.setSeed(seed);

		// Clear all cells.
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				walls[i][j] = 0;

		ball = cellCenter(start);
		velocity.setZero();
		started = false;
		carveMaze(0, 0);

		// Opens extra passages between neighbouring cells.
		int numWalls = width * height / 30;
		Direction[] directions = Direction.values();
		int failed = numWalls * 4;
		
		while (numWalls > 0 && failed > 0) {
			int cellx = MathUtils.random(width - 1);
			int celly = MathUtils.random(height - 1);
			Direction direction = directions[MathUtils.random(3)];
			int neix = cellx + direction.dx;
			int neiy = celly + direction.dy;

			if (inRange(neix, 0, width) && inRange(neiy, 0, height) && (walls[cellx][celly] & direction.flag) == 0) {
				if (isBlocked(cellx, celly, direction)) {
					walls[cellx][celly] |= direction.flag;
					walls[neix][neiy] |= direction.opposite.flag;
					numWalls--;
				}
				failed--;
			}
		}

		solvePath(start, goal);
		
		// Tries up to 15 random goals and keeps the first whose path has more moves than the path
		// to the far corner; e.g. a corner path of 40 and random paths of 30, 38 and 46 stop at
		// 46.
		if(adjustDifficulty)
		{
			// Finds a difficult path.
			int maxPathLength = getSolutionLength();
			int count = 15;
			
			do {
				goal.set(MathUtils.random(width - 1), MathUtils.random(height - 1));
				solvePath(start, goal);
				count--;
			} while (getSolutionLength() <= maxPathLength && count > 0);

			// Falls back to the far corner if the new path is shorter.
			if (getSolutionLength() < maxPathLength)
			{
				goal.set(width - 1, height - 1);
				solvePath(start, goal);
			}
		}

		// Create wall segments.
		buildWalls();
	}
	
	public void dispose()
	{
		renderer.dispose();
	}
	
	public void setDrawEnabled(boolean enabled) 
	{
		drawEnabled = enabled;
	}

	public boolean isOnTrail(Vector2 point) 
	{
		return trail.contains(toCell(point), false);
	}
	
	public float getCellSize()
	{
		return cellSize;
	}
	
	public boolean isSolved()
    {
    	// Debug key (plus) moves the ball to the goal along the solution.
    	if(Gdx.input.isKeyPressed(Input.Keys.PLUS))
    	{
    		ball = cellCenter(this.goal);
    		trail.clear();
    		trail.addAll(this.solution);
    	}
    	
        // Solved as soon as the goal cell is on the trail; act then pins the ball there every
        // frame.
        return trail.contains(goal, false);
    }
	
	public Vector2 getStartPosition()
    {
    	return cellCenter(start);
    }

	public Vector2 getBallPosition() 
	{
		return ball;
	}

	public Vector2 getGoalPosition() 
	{
		return cellCenter(goal);
	}

	public int getTrailLength() 
	{
		// Counts moves, not cells, so it is 0 at the start.
		return trail.size - 1;
	}

	public int getSolutionLength() 
	{
		// Moves on the solution path, or -1 if solvePath found none.
		return solution.size - 1;
	}

	public void stopBall() 
	{
		velocity.setZero();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		moveBall(delta);

		time += delta;

		if (isSolved()) 
		{
			// playTime only advances after solving and drives the hint animation in draw.
			playTime += delta;
			ball = cellCenter(goal);
			stopBall();
		}

		// Glow alpha pulses between 0 and 1 at pulseSpeed cycles per second until solved, then
		// stays at 1.
		glowColor.a = isSolved() ? 1 : 0.5f + MathUtils.sin(time * MathUtils.PI2 * pulseSpeed) * 0.5f;
		
		animation = 0;
		
		if (animation > 0) 
		{
			setTouchable(Touchable.disabled);
		}
	}
		
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		if (drawEnabled)
		{
			// The sprite batch is ended for the ShapeRenderer and restarted at the end, so the
			// caller's batch is active again on return.
			batch.end();
			Gdx.gl.glDisable(GL20.GL_BLEND);
			renderer.setProjectionMatrix(camera.combined);
	    	
	    	renderer.begin(ShapeRenderer.ShapeType.Filled);
	    	renderer.setColor(Colors.secondaryColor);
	    	
	    	// An offset actor or running scatter animation needs interpolation per endpoint; a
	    	// settled maze at the origin draws the stored segments directly.
	    	if(getX() != 0 || getY() != 0 || animation > 0)
	    	{	
		    	float x = getX();
				float y = getY();
				
		    	for (int i = 0; i < wallLines.size; i += 2) 
		    	{
		    		Vector2 start = wallLines.get(i).cpy();
		    		Vector2 end = wallLines.get(i + 1).cpy();

		    		start.lerp(wallOffsets.get(i), animation);
		    		end.lerp(wallOffsets.get(i + 1), animation);
		    		renderer.rectLine(start.x + x, start.y + y, end.x + x, end.y + y, 5);
		    	}
	    	}
	    	else
	    	{
		    	for (int i = 0; i < wallLines.size; i += 2) 
		    	{
		    		renderer.rectLine(wallLines.get(i), wallLines.get(i + 1), 5);
		    	}
	    	}
	    	
	    	// Draws trail segments between cell centres, then a connector to the ball. With trail
	    	// [A,B,C] and the ball level with B's centre on one axis, only A-B is drawn and the
	    	// connector runs from B through C. If the ball has turned off that line, B-C is drawn
	    	// too and the connector starts at C.
	    	int length = Math.max(trail.size - 2, 0);
	    	
	        //Extends the trail when the ball is off the line of the last segment
	        if(trail.size >= 2)
	        {
	            Vector2 end = cellCenter(trail.get(trail.size - 2));
	            
	            if(end.x - ball.x != 0 && end.y - ball.y != 0)
	            	length++;
	        }
		
	        renderer.setColor(1.0f, 0.0f, 0.0f, 1.0f);
	        
	        Vector2 start;
			Vector2 end;
			
	        for (int i = 0; i < length; i++) 
	        {
	        	start = cellCenter(trail.get(i)).add(getX(), getY());
	        	end = cellCenter(trail.get(i + 1)).add(getX(), getY());
	            
	        	renderer.rectLine(start, end, 5);
			}
	    	
	        //Extended trail to meet ball
	        if (length == trail.size - 2) 
	        {
				start = cellCenter(trail.get(trail.size - 2)).add(getX(), getY());
			} 
	        else 
	        {
				start = cellCenter(trail.get(trail.size - 1)).add(getX(), getY());
			}
	        
			end = ball.cpy().add(getX(), getY());
			renderer.rectLine(start, end, 5);
	        renderer.end();
	        
	        if (isSolved() && showHints) 
	        {
	        	renderer.begin(ShapeRenderer.ShapeType.Filled);

				// Reveals the solution at half its move count per second, so the whole path takes
				// 2 seconds of playTime: 20 moves at playTime 0.65 give 6 full segments and half
				// of the seventh.
				float percent = Math.min((solution.size - 1) / 2f * playTime, solution.size - 1);
				int intPercent = (int) percent;
				float extraPercent = percent - intPercent;
				renderer.setColor(pathColor);

				int i;

				for (i = 0; i < intPercent; i++) {
					start = cellCenter(solution.get(i)).add(getX(), getY());
					end = cellCenter(solution.get(i + 1)).add(getX(), getY());
					renderer.rectLine(start, end, 12.5f);
				}

				if (extraPercent > 0) {
					start = cellCenter(solution.get(i)).add(getX(), getY());
					end = cellCenter(solution.get(i + 1)).add(getX(), getY());
					renderer.rectLine(start, start.cpy().lerp(end, extraPercent), 12.5f);
				}
				
				renderer.end();
				
				// finished turns true once the last segment is fully drawn; intPercent then equals
				// the move count, so extraPercent is 0 and no index past the end is read.
				if(intPercent == solution.size-1)
					finished = true;
				else
					finished = false;
			}
	        
	        renderer.setProjectionMatrix(camera.combined);
	        
	        //Goal and ball are hidden while the walls are animated
	        if (animation <= 0) 
	        {
				renderer.begin(ShapeRenderer.ShapeType.Filled);
				//Goal
				renderer.setColor(goalColor);
				Vector2 goal = cellCenter(this.goal);
				renderer.circle(goal.x + getX(), goal.y + getY(), cellSize / 4, 32);
				renderer.end();

				renderer.begin(ShapeRenderer.ShapeType.Filled);
				//Ball
				renderer.setColor(Color.YELLOW);
				renderer.circle(ball.x + getX(), ball.y + getY(), cellSize / 4, 32);
				renderer.end();
			}

			batch.begin();
	    }
	}

}
