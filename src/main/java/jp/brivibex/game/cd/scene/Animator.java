/*
 * Queues animation timelines and plays them on node bounds and matrices. Callers open steps with
 * beginStep, set targets and options on the outermost open step, and close them with endStep;
 * closing the last open step queues every kept step as one timeline. advance plays one timeline at
 * a time, starting all its steps together from the nodes' current values, and begins the next only
 * after every step ends.
 */
package jp.brivibex.game.cd.scene;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

import jp.brivibex.game.GameHelper;
import jp.brivibex.game.cd.view.CdRect;

public final class Animator {
	private TimelineBuilder builder = new TimelineBuilder(this);
	private PlaybackState playback = new PlaybackState(this);
	/**
	 * Queued timelines, each a list of Step; advance removes the head when it starts it.
	 */
	private ArrayList timelines = new ArrayList();
	
	/**
	 * Advances the playing timeline to time base, in milliseconds in real-time mode and otherwise
	 * by one frame per call; when no step remains, the loop starts the next queued timeline in the
	 * same call.
	 */
	public final void advance(long base) {
		while (true) {
			if (playback.activeSteps == null) {
				if (!timelines.isEmpty()) {
					ArrayList pseq = (ArrayList) timelines.get(0);
					this.playback.activeSteps = pseq;
					playback.startTime = base;
					if(GameHelper.ENABLE_VIEW_ANIMATION_REAL_TIME == false) {
						playback.frameCount = 0;
					}
					if (this.playback.activeSteps != null) {
						for (Iterator it = pseq.iterator(); it.hasNext();) {
							Step step = (Step) it.next();
							if(step == null) {
								continue;
							}
							for (Iterator entryIt = step.entries.iterator(); entryIt
									.hasNext();) {
								TrackEntry entry = (TrackEntry) entryIt.next();
								DisplayNode node = entry.node;
								if(node == null) {
									continue;
								}
								// Start values are read now, not when recorded, so a timeline
								// continues from wherever earlier ones left each node.
								VertexBuffers dst = entry.start;
								if (entry.target.bounds != null) {
									dst.bounds = new float[4];
									copyRect(node.bounds, dst.bounds);
								}
								if (entry.target.matrix != null) {
									dst.matrix = new float[9];
									Matrix value = node.getMatrix();
									value.getValues(dst.matrix);
								}
							}
						}
					}
					timelines.remove(0);
				}
			}
			ArrayList seq = this.playback.activeSteps;
			if (seq == null) {
				break;
			}
			if (seq != null) {
				float[] rbuf = null;
				float[] sbuf = null;
				Matrix mbuf = null;
				if(GameHelper.ENABLE_VIEW_ANIMATION_REAL_TIME == false) {
					playback.frameCount++;
				}
				long now = base;
				for (int j = 0; j < seq.size(); ++j) {
					Step step = (Step) seq.get(j);
					if (step == null) {
						continue;
					}
					// On the call that starts a timeline, startTime equals base, so no step moves
					// until a later call.
					if (!(playback.startTime < base)) {
						continue;
					}
					float s;
					long end;
					// Frame mode counts calls at a fixed 12 per second: a 200 ms step gives end =
					// 2400 / 1000 = 2 frames and finishes on the call after it starts, when
					// frameCount reaches 2.
					if(GameHelper.ENABLE_VIEW_ANIMATION_REAL_TIME == false) {
						int fps = 12;
						now = (playback.frameCount);
						end = (step.duration * fps) / 1000;
						if (end <= now) {
							s = 1.0f;
						}else {
							s = (1f * now) / end;
						}
					}else {
						// Starting at 1000 with 200 ms, base 1100 gives s = 0.5 and any base from
						// 1200 gives 1. A zero duration takes the first branch and never divides.
						end = playback.startTime + step.duration;
						if (end <= now) {
							s = 1.0f;
						}else {
							s = (float) (now - playback.startTime)
									/ (long) step.duration;
						}
					}
					int easing = step.easing;
					for (Iterator it = step.entries.iterator(); it.hasNext();) {
						TrackEntry entry = (TrackEntry) it.next();
						if (entry == null) {
							continue;
						}
						DisplayNode node = entry.node;
						if(node == null) {
							continue;
						}
						float[] src, dst;
						if (entry.target.bounds != null) {
							if (rbuf == null) {
								rbuf = new float[4];
							}
							src = entry.start.bounds;
							dst = entry.target.bounds;
							interpolateEased(easing, src, dst, s, rbuf);
							node.bounds.x = (int)rbuf[0];
							node.bounds.y = (int)rbuf[1];
							node.bounds.width = (int)rbuf[2];
							node.bounds.height = (int)rbuf[3];
						}
						if (entry.target.matrix != null) {
							if (sbuf == null) {
								sbuf = new float[9];
							}
							if (mbuf == null) {
								mbuf = new Matrix();
							}
							src = entry.start.matrix;
							dst = entry.target.matrix;
							interpolateEased(easing, src, dst, s, sbuf);
							mbuf.setValues(sbuf);
							node.setMatrix(mbuf);
						}
					}
					// A finished step fires its listener with its beginStep target and is nulled
					// in place, so later calls skip it.
					if (end <= now) {
						if (step != null) {
							if (step.listener != null) {
								step.listener.invoke(step.target);
							}
						}
						seq.set(j, null);
					}
				}
			}
			boolean alive  = false;
			for (Iterator k = seq.iterator(); k.hasNext();) {
				if(k.next() != null) {
					alive = true;
					break;
				}
			}
			if (alive) {
				break;
			}
			this.playback.activeSteps = null;
		}
	}
	
	/**
	 * Index 0, 1 and 2 pick cubic curves with different control values and 3 is linear; any other
	 * index leaves out untouched.
	 */
	private static void interpolateEased(int easing, float[] src, float[] dst,
			float t, float[] out) {
		switch (easing) {
		case 0: {
			final float p1 = -0.075f;
			final float p2 = 1.05f;
			bezierInterpolate(src, dst, t, p1, p2, out);
			break;
		}
		case 1: {
			float p1 = 0.05f;
			float p2 = -0.10f;
			bezierInterpolate(src, dst, t, p1, p2, out);
			break;
		}
		case 2: {
			float p1 = 1.15f;
			float p2 = 0.95f;
			bezierInterpolate(src, dst, t, p1, p2, out);
			break;
		}
		case 3: {
			for (int i = 0; i < src.length; ++i) {
				out[i] = src[i] + (dst[i] - src[i]) * t;
			}
			break;
		}
		}
	}
	
	// 制御点p1, p2の3次ベジェ曲線でsrcからdstへ補間する
	private static void bezierInterpolate(float[] src, float[] dst, float t,
			final float p1, final float p2, float[] out) {
		// Control values 0, p1, p2, 1 scale the difference; case 0 at t = 0.5 gives 0.375 * -0.075
		// + 0.375 * 1.05 + 0.125 = 0.490625, so 0 to 100 yields about 49.06.
		float t2 = t * t;
		float t3 = t2 * t;
		float mt = 1.0f - t;
		float mt2 = mt * mt;
		for (int i = 0; i < src.length; ++i) {
			float diff = dst[i] - src[i];
			out[i] = src[i]
					+ (diff * p1 * ((3f * mt2) * t))
					+ (diff * p2 * ((3f * mt) * t2)) + (diff * t3);
		}
	}
	
	/**
	 * Nested calls add further steps to the same timeline.
	 */
	public final void beginStep(Object target) {
		if (builder.openSteps == null) {
			builder.openSteps = new ArrayList();
		}
		Step step = new Step(this, target);
		builder.openSteps.add(step);
	}
	
	/**
	 * Returns the outermost open step, which all setters write to even while nested steps are
	 * open.
	 */
	private Step currentStep() {
		return (builder.openSteps != null && !builder.openSteps.isEmpty()) ? (Step) builder.openSteps
				.get(0) : null;
	}
	
	/**
	 * Closes the innermost open step, keeping it only if it recorded an entry; closing the last
	 * one queues the kept steps as one timeline and resets the builder.
	 */
	public final void endStep() {
		if (builder.openSteps == null) {
			return;
		} else if (builder.openSteps.isEmpty()) {
			return;
		}
		Step step = (Step) builder.openSteps
				.get(builder.openSteps.size() - 1);
		if (!step.entries.isEmpty()) {
			if (builder.closedSteps == null) {
				builder.closedSteps = new ArrayList();
			}
			builder.closedSteps.add(step);
		}
		builder.openSteps.remove((builder.openSteps.size() - 1));
		if (builder.openSteps.isEmpty()) {
			timelines.add(builder.closedSteps);
			builder.openSteps = null;
			builder.closedSteps = null;
		}
	}
	
	public final void setDuration(float seconds) {
		Step step = currentStep();
		if (step != null) {
			// 0.25 seconds gives 250.
			step.duration = (int) (1000 * seconds);
		}
	}
	
	/**
	 * Sets node's matrix target on the current step, sharing one entry per node with recordBounds.
	 */
	public final void recordMatrix(DisplayNode node, Matrix value) {
		Step step = currentStep();
		if (step != null) {
			TrackEntry entry = findEntry(step, node);
			if (entry == null) {
				entry = new TrackEntry(this);
				entry.node = node;
				step.entries.add(entry);
			}
			entry.target.matrix = new float[9];
			value.getValues(entry.target.matrix);
		}
	}
	
	private static void copyRect(CdRect bounds, float[] values) {
		values[0] = bounds.x;
		values[1] = bounds.y;
		values[2] = bounds.width;
		values[3] = bounds.height;
	}
	
	private static TrackEntry findEntry(Step step, DisplayNode node) {
		if (step == null || node == null) {
			return null;
		}
		TrackEntry ent = null;
		for (Iterator it = step.entries.iterator(); it.hasNext();) {
			ent = (TrackEntry) it.next();
			if(ent == null) {
				continue;
			}
			if (ent != null && ent.node == node) {
				return ent;
			}
		}
		return null;
	}
	
	public final void recordBounds(DisplayNode node, CdRect rect) {
		Step step = currentStep();
		if (step != null) {
			TrackEntry entry = findEntry(step, node);
			if (entry == null) {
				entry = new TrackEntry(this);
				entry.node = node;
				step.entries.add(entry);
			}
			entry.target.bounds = new float[4];
			copyRect(rect, entry.target.bounds);
		}
	}
	
	public final void setListener(Callback listener) {
		Step step = this.currentStep();
		if (step != null) {
			step.listener = listener;
		}
	}
	
}
