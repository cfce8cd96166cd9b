/*
 * Drives a sprite that wanders in short straight runs around its spawn point, staying near a box
 * five pixels either side of it. Each moveAndDraw call steps one pixel while lifetime lasts; once
 * it runs out, update counts idle frames and then picks a random direction and run length,
 * reversing when the actor is outside the box. save and load persist this state in a fixed field
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Actor {
	private int
		_nDirection;

	private int[] _pMoveBounds;

	/**
	 * Identity table: indices 1 to 4 are both direction codes and sprite actions. Direction 0
	 * matches no branch in moveAndDraw, so such an actor never moves or picks again.
	 */
	private static final int[] _vDirection = {0, 1, 2, 3, 4};

	private short _nCount;

	public Animation(int nAniId, int nType, int nX, int nY){
		super(nAniId, nType, nX, nY);

		_nDirection = nType;

		_nCount = 0;

		// Bounds are stored as left, top, right, bottom, the order containsPointInBox reads; spawn
		// (100, 50) gives {95, 45, 105, 55}.
		_pMoveBounds = new int[4];
		_pMoveBounds[0] = nX - 5;
		_pMoveBounds[2] = nX + 5;
		_pMoveBounds[1] = nY - 5;
		_pMoveBounds[3] = nY + 5;
	}

	public final void setFrameWithLife(int nType, int nLivePoint) {
		lifetime = nLivePoint;
		_nDirection = nType;
		sprite.setAction(_vDirection[nType]);
	}

	/**
	 * load must read these fields back in exactly this order.
	 */
	public final void save(DataOutputStream out) throws Exception {
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(_nDirection);
		out.writeInt(lifetime);
		out.writeShort(_nCount);
		out.writeInt(_pMoveBounds[0]);
		out.writeInt(_pMoveBounds[1]);
		out.writeInt(_pMoveBounds[2]);
		out.writeInt(_pMoveBounds[3]);
	}

	public final void load(DataInputStream in) throws Exception{
		x = in.readInt();
		y = in.readInt();
		_nDirection = in.readInt();
		lifetime = in.readInt();
		_nCount = in.readShort();

		for (int i = 0; i < 4; i++) {
			_pMoveBounds[i] = in.readInt();
		}

		sprite.setAction(_nDirection);
	}

	/**
	 * Picks a new direction and run length only after nCount calls; nDirection is never read.
	 */
	public final void update(int nCount, int nDirection) {
		_nCount++;
		if (_nCount > nCount) {
			int nTmpDirection = Utils.randomInt(1, 4);
			lifetime = Utils.randomInt(1, 10);

			_nCount = 0;

			if (!Utils.containsPointInBox(x, y, _pMoveBounds)) {
				// oppositeDirection also replaces the random run length with 2, so the actor steps
				// back two pixels toward the box.
				nTmpDirection = oppositeDirection();
			}

			_nDirection = _vDirection[nTmpDirection];

			setFrameIndex(_vDirection[nTmpDirection]);
		}
	}

	// Returns the opposite of the current direction
	public final int oppositeDirection() {
		switch (_nDirection) {
		case 1:
			lifetime = 2;
			return 3;

		case 2:
			lifetime = 2;
			return 4;

		case 3:
			lifetime = 2;
			return 1;

		case 4:
			lifetime = 2;
			return 2;
		}

		lifetime = 2;
		return _nDirection;
	}

	public final void moveAndDraw(Graphics g){
		if(sprite == null)
			return;

		// left
		if(_nDirection == _vDirection[1]) {

			if(lifetime <= 0)
				update(20, 3);
			else {
				x--;
				lifetime--;
			}
		}
		// right
		else if (_nDirection == _vDirection[3]) {
			if(lifetime <= 0)
				update(20, 1);
			else {
				x++;
				lifetime--;
			}
		}
		// up
		else if (_nDirection == _vDirection[2]) {
			if(lifetime <= 0)
				update(20, 4);
			else {
				y--;
				lifetime--;
			}
		}
		// down
		else if (_nDirection == _vDirection[4]) {
			if(lifetime <= 0)
				update (20, 2);
			else {
				y++;
				lifetime--;
			}
		}

		sprite.setPosition(x, y);
		sprite.paint(g);
		sprite.nextFrame();
	}
}
