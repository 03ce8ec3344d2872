/*
 * Forms a tree of rectangular nodes that draw, hit-test points and pass touch events down the
 * tree. A node's bounds place it in its parent and its local matrix transforms it about the
 * bounds' center; applyTransform chains these up to the root. Children added or removed while a
 * node loops over them go to a copy that replaces the list when the loop ends. All nodes share one
 * Animator through a static field.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.ArrayList;

import jp.brivibex.game.event.EventRouter;
import jp.brivibex.game.event.TouchEvent;
import jp.brivibex.game.cd.view.Counter;
import jp.brivibex.game.cd.view.CdRect;
import jp.brivibex.game.cd.view.TransformedDisplay;
import jp.brivibex.game.lib.disp.DrawCanvas;

public class DisplayNode extends EventRouter {
	static private Animator animator;
	public static void setAnimator(Animator a) { animator = a; }
	public static Animator getAnimator() { return animator; }
	
	private boolean enabled = true;
	public CdRect bounds = new CdRect(0, 0, 0, 0);
	private Point center = new Point(0, 0);
	private ArrayList children = new ArrayList();
	public DisplayNode parent = null;
	public boolean hidden = false;
	public int backgroundColor = Color.argb(0, 0, 0, 0);
	public boolean hitEnabled = true;
	public boolean locked = false;
	public int minRenderLevel = 2;
	private Matrix localTransform = new Matrix();
	private CdRect hitRect = new CdRect();
	private Point tmpPoint = new Point();
	private float[] matrixValues = new float[9];
	/**
	 * Set while this node loops over its children; getActiveChildren then hands out
	 * pendingChildren instead.
	 */
	private boolean iterating;
	private ArrayList pendingChildren;
	private MatrixHolder matrixHolder = new MatrixHolder();
	private TransformedDisplay painter = new TransformedDisplay(matrixHolder);
	private Matrix parentMatrix = new Matrix();
	private Matrix invMatrix = new Matrix();
	
	/**
	 * Returns the topmost node under p. Children are searched last to first before this node
	 * itself. Returns null when hidden is set or nothing is hit.
	 */
	public final DisplayNode hitTest(Point p) {
		if (hidden) {
			return null;
		}
		iterating = true;
		boolean pass = true;
		DisplayNode n = null;
		int l = children.size();
		if (l > 0) {
			for (int i = l - 1; i >= 0; --i) {
				DisplayNode c = (DisplayNode)children.get(i);
				if (c == null) {
					continue;
				}
				n = c.hitTest(p);
				if (n != null) {
					pass = false;
					break;
				}
			}
			if (pass) {
				n = null;
			}
		}
		if (pendingChildren != null) {
			children = pendingChildren;
			pendingChildren = null;
		}
		iterating = false;
		// The point is mapped back through the inverse of the node-to-root matrix; a matrix that
		// can't be inverted, such as one with zero scale, never hits.
		if (this.hitEnabled && pass) {
			Matrix inv = invMatrix;
			applyTransform(inv);
			if (inv.invert(inv)) {
				float[] values = matrixValues;
				inv.getValues(values);
				// The first two affine rows of the inverse give the point in local coordinates,
				// where the node spans 0 to width and 0 to height.
				float x = (values[0] * p.x) + (values[1] * p.y) + values[2];
				float y = (values[3] * p.x) + (values[4] * p.y) + values[5];
				if (0 <= x && x < bounds.width && 0 <= y && y < bounds.height) {
					n = this;
				}
			}
		}
		return n;
	}
	
	private ArrayList getActiveChildren() {
		if(iterating) {
			if (pendingChildren == null) {
				pendingChildren = new ArrayList(children);
			}
			return pendingChildren;
		} else {
			return children;
		}
	}
	
	/**
	 * Gives the event to this node first, then to each child in order, so the whole subtree sees
	 * it depth first.
	 */
	public final void dispatchEvent(int code, TouchEvent e) {
		dispatch(code, e);
		iterating = true;
		int l = children.size();
		for (int i = 0; i < l; ++i) {
			DisplayNode c = (DisplayNode)children.get(i);
			if (c != null) {
				c.dispatchEvent(code, e);
			}
		}
		if (pendingChildren != null) {
			children = pendingChildren;
			pendingChildren = null;
		}
		iterating = false;
	}
	
	/**
	 * Matrixをセットする。nullの場合は単位行列に戻す。
	 * @param matrix セットする行列
	 */
	public final void setMatrix(Matrix matrix) {
		if(null != matrix) {
			this.localTransform.set(matrix);
		}else {
			this.localTransform.reset();
		}
	}
	
	public void setBounds(CdRect bounds) {
		applyBounds(bounds);
	}
	
	/**
	 * Sums the bounds offsets of all ancestors, ignoring their matrices; the result is this node's
	 * reused point, overwritten by the next call.
	 */
	private Point getGlobalOrigin() {
		Point p = tmpPoint;
		p.set(0, 0);
		if (parent != null) {
			Point pp = parent.getGlobalOrigin();
			p.x += parent.bounds.x + pp.x;
			p.y += parent.bounds.y + pp.y;
		}
		return p;
	}
	
	/**
	 * Leaves matrix mapping this node's local coordinates to root coordinates by appending each
	 * ancestor's local matrix in turn.
	 */
	private void applyTransform(Matrix matrix) {
		computeLocalMatrix(matrix);
		Matrix cm = parentMatrix;
		cm.reset();
		for (DisplayNode target = parent; target != null; target = target.parent) {
			target.computeLocalMatrix(cm);
			matrix.postConcat(cm);
		}
	}
	
	public final Matrix getMatrix() {
		return new Matrix(this.localTransform);
	}
	
	public final void addChild(DisplayNode child) {
		child.parent = this;
		getActiveChildren().add(child);
	}
	
	public final void draw(DrawCanvas canvas) {
		if (hidden) {
			return;
		}
		MatrixHolder h = matrixHolder;
		Matrix matrix = h.matrix;
		matrix.reset();
		applyTransform(matrix);
		DrawCanvas _canvas;
		// Painting goes to the underlying canvas: a TransformedDisplay passed in is unwrapped
		// before this node's painter wraps it again.
		if(canvas instanceof TransformedDisplay) {
			_canvas = ((TransformedDisplay)canvas).getWrappedCanvas();
		}else {
			_canvas = canvas;
		}
		TransformedDisplay painter = this.painter;
		painter.setup(_canvas, h);
		boolean textCacheEnabled = _canvas.isTextCacheEnabled();
		// A disabled node turns text caching off while it and its children draw; the previous
		// setting is restored afterwards.
		if (!this.enabled) {
			if (textCacheEnabled) {
				_canvas.setTextCacheEnabled(false);
			}
		}
		int alpha = Color.alpha(backgroundColor);
		if (alpha > 0) {
			_canvas.setColorArgb(Color.red(backgroundColor),
					Color.green(backgroundColor), Color.blue(backgroundColor),
					alpha);
			_canvas.fillRect(0, 0, bounds.width, bounds.height);
		}
		// Content draws only when Counter.value reaches minRenderLevel, 2 by default; background
		// and children draw regardless.
		if (Counter.value >= this.minRenderLevel) {
			drawContent(painter, h);
			canvas.setMatrix(null);
		}
		iterating = true;
		int count = children.size();
		for (int i = 0; i < count; ++i) {
			DisplayNode child = (DisplayNode) children.get(i);
			if (child != null) {
				child.draw(canvas);
			}
		}
		_canvas.setTextCacheEnabled(textCacheEnabled);
		if (pendingChildren != null) {
			children = pendingChildren;
			pendingChildren = null;
		}
		iterating = false;
	}
	
	public void drawContent(DrawCanvas canvas, MatrixHolder h) {
	}
	
	/**
	 * With recurs false, nodes whose exact class is type, and all their descendants, get p while
	 * other nodes get !p and keep searching; a null type sets p on the whole subtree.
	 */
	public final void setEnabledRecursive(boolean p, Class type, boolean recurs) {
		if (recurs) {
			this.enabled = p;
		} else {
			if (type != null) {
				if (getClass() == type) {
					this.enabled = p;
					recurs = true;
				} else {
					this.enabled = !p;
				}
			} else {
				this.enabled = p;
				recurs = true;
			}
		}
		int c = children.size();
		for (int i = 0; i < c; ++i) {
			DisplayNode child = (DisplayNode) children.get(i);
			if (child != null && child instanceof DisplayNode) {
				child.setEnabledRecursive(p, type, recurs);
			}
		}
	}
	
	public void dispose() {
	}
	
	public final void applyBounds(CdRect b) {
		bounds.width = b.width;
		bounds.height = b.height;
		bounds.x = b.x;
		bounds.y = b.y;
		center.x = bounds.x + bounds.width/2;
		center.y = bounds.y + bounds.height/2;
	}
	
	/**
	 * Bounds (10, 20, 100, 50) with an identity matrix map local (0, 0) to (10, 20); a scale of 2
	 * maps it to (-40, -5), scaling about the center (60, 45).
	 */
	private void computeLocalMatrix(Matrix matrix) {
		float rx = bounds.width * -0.5f;
		float ry = bounds.height * -0.5f;
		float cx = bounds.x + bounds.width * 0.5f;
		float cy = bounds.y + bounds.height * 0.5f;
		Matrix localTransform = this.localTransform;
		matrix.setTranslate(cx, cy);
		if (!localTransform.isIdentity()) {
			matrix.preConcat(localTransform);
		}
		matrix.preTranslate(rx, ry);
	}
	
	public final void removeChild(DisplayNode child) {
		getActiveChildren().remove(child);
	}
	
	@Override
	public final boolean dispatch(int code, TouchEvent event) {
		// 102はタッチ位置が範囲内なら103、範囲外なら104に振り分ける
		if (102 == code) {
			// hitRect is the node's rectangle in root coordinates from bounds offsets alone,
			// ignoring matrices.
			Point origin = getGlobalOrigin();
			hitRect.set(origin.x + bounds.x, origin.y + bounds.y, bounds.width, bounds.height);
			Point ep = event.offsetFrom(null);
			code = hitRect.contains(ep.x, ep.y) ? 103 : 104;
		}
		return super.dispatch(code, event);
	}
	
	public final void detach() {
		if(parent != null) {
			parent.removeChild(this);
			parent = null;
		}
	}
}
