/*
 * Animates hearts that float up a transparent surface laid over other views. Each beat queued by
 * addBeats makes the main-thread handler add one particle, with one beat every 200 ms.
 * HeartMoveThread advances a simulated clock and recomputes each particle's position, size and
 * alpha from its launch values, and removes the ones that pass the top. DrawThread repeatedly
 * clears the surface and draws a copy of the particle list. Both threads share the view's particle
 * list and remainingBeats, wait on the view's monitor when no particle or beat is left, and are
 * woken by notifyAll from a beat, surfaceCreated or surfaceDestroyed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.dazhihui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThumbUpAnimationView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {
	DrawThread drawThread;
	HeartMoveThread moveThread;
	ParticleList particleList;
	/**
	 * These hold the last nonzero size passed to surfaceChanged; the launch x and the height-based
	 * size, alpha and removal rules all read them.
	 */
	public int surfaceWidth;
	public int surfaceHeight;

	/**
	 * 粒子初始大小
	 */
	int baseSize = 0;

	/**
	 * 粒子初始速度x偏移量
	 */
	int xOffset = 30;

	/**
	 * 粒子初始速度x范围
	 */
	int xRange = 90;

	/**
	 * 粒子初始速度y偏移量
	 */
	int yOffset = -50;

	/**
	 * 粒子初始速度y范围
	 */
	int yRange = 40;

	public ThumbUpAnimationView(Context context) {
		super(context);
		initView();
	}

	public ThumbUpAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ThumbUpAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	Paint paint = new Paint();
	private PaintFlagsDrawFilter drawFilter;
	List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * 表情图片
	 */
	private int[] heartDrawables = { R.drawable.ilvb_heart0, R.drawable.ilvb_heart1,
			R.drawable.ilvb_heart2, R.drawable.ilvb_heart3,
			R.drawable.ilvb_heart4, R.drawable.ilvb_heart5,
			R.drawable.ilvb_heart6 };

	/**
	 * 粒子大小
	 */
	private int particleSize;

	private void initView() {
		// Registering the callback here means the threads start only once a surface exists.
		this.getHolder().addCallback(this);
		particleList = new ParticleList();
		// The view is drawn above the window with a transparent format, so only the hearts cover
		// what lies beneath; this is why every frame clears with CLEAR instead of painting a
		// background.
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		if (paint == null) {
			paint = new Paint();
		}
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		// Bitmaps are added in heartDrawables order, so a particle's bitmapIndex, drawn from
		// nextInt(heartDrawables.length), always indexes a loaded bitmap.
		for (int i = 0; i < heartDrawables.length; i++) {
			bitmaps.add(((BitmapDrawable) getResources().getDrawable(
					heartDrawables[i])).getBitmap());
		}
		// This is the full particle size in pixels; a drawn heart is twice this wide.
		particleSize = getResources().getDimensionPixelSize(R.dimen.dip12);
		baseSize = 0;
		xOffset = 30;
		xRange = 90;
		yOffset = -50;
		yRange = 40;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Zero sizes are skipped so the previous dimensions stay in use.
		if (width != 0)
			surfaceWidth = width;
		if (height != 0)
			surfaceHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing running ends each loop after its current pass; interrupt and the notifyAll
		// below release a thread that is sleeping or waiting on the view.
		if (drawThread != null && drawThread.isAlive()) {
			drawThread.running = false;
			drawThread.interrupt();
		}
		if (moveThread != null && moveThread.isAlive()) {
			moveThread.running = false;
			moveThread.interrupt();
		}
		synchronized (this) {
			notifyAll();
		}
		if (drawThread != null)
			try {
				// Waits at most one second for the draw thread, which clears the list and posts an
				// empty frame on its way out.
				drawThread.join(1000);
			} catch (Exception e) {
			}
		// Only pending beat messages are dropped; remainingBeats keeps its count for
		// surfaceCreated.
		messageHandler.removeMessages(0);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Live threads are only woken; if either has ended, both are replaced, so a new
		// HeartMoveThread restarts the clock at 0.
		if (drawThread != null && drawThread.isAlive() && moveThread != null
				&& moveThread.isAlive()) {
			synchronized (this) {
				notifyAll();
			}
		} else {
			drawThread = new DrawThread(this, getHolder());
			moveThread = new HeartMoveThread(this);
			drawThread.start();
			moveThread.start();
		}
		// Beats left when surfaceDestroyed removed their message go on again.
		if (remainingBeats > 0 && !messageHandler.hasMessages(0))
			messageHandler.sendEmptyMessage(0);
	}

	/**
	 * 清空画布并绘制当前所有粒子
	 */
	private static void drawParticles(ThumbUpAnimationView view, Canvas canvas) {
		// lockCanvas can return null, and then nothing is drawn.
		if (canvas != null) {
			try {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				if (view.particleList.particles != null
						&& view.particleList.particles.size() > 0) {
					// The list is copied first because the move thread and the handler change the
					// shared list while this loop runs.
					view.visibleParticles = new ArrayList<Particle>(
							view.particleList.particles);
					canvas.setDrawFilter(view.drawFilter);
					for (Particle p : view.visibleParticles) {
						// (x, y) is the top-left corner and the square's side is 2 * size, so a
						// particle of size 0 shows nothing.
						view.drawRect.set(p.x, p.y, p.x
								+ (p.size * 2), p.y
								+ (p.size * 2));
						view.paint.setAlpha(p.alpha);
						canvas.drawBitmap(
								view.bitmaps.get(p.bitmapIndex),
								null, view.drawRect,
								view.paint);
					}
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private final class DrawThread extends Thread {
		int frameIntervalMs = 10;

		boolean running = true;

		long lastFrameTime;

		WeakReference<ThumbUpAnimationView> viewRef;

		SurfaceHolder holder;

		public DrawThread(ThumbUpAnimationView view, SurfaceHolder holder) {
			this.viewRef = new WeakReference<ThumbUpAnimationView>(view);
			this.holder = holder;
		}

		@Override
		public void run() {
			Canvas canvas = null;
			// The loop also ends once the view reference is cleared.
			while (running && viewRef != null && viewRef.get() != null) {
				try {
					canvas = holder.lockCanvas();
					synchronized (holder) {
						if (viewRef != null && viewRef.get() != null) {
							drawParticles(viewRef.get(), canvas);
						}
					}
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				} finally {
					if (canvas != null)
						try {
							holder.unlockCanvasAndPost(canvas);
						} catch (Exception e) {
							com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
						}
				}
				// With no particles and no beats left, one more frame is drawn so the cleared
				// canvas is posted, then the thread waits on the view until surfaceCreated,
				// surfaceDestroyed or a beat calls notifyAll.
				if (particleList.particles.size() == 0 && remainingBeats <= 0) {
					// 等待前再绘制一帧，清除残留粒子
					try {
						canvas = holder.lockCanvas();
						synchronized (holder) {
							if (viewRef != null && viewRef.get() != null) {
								drawParticles(viewRef.get(), canvas);
							}
						}
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					} finally {
						if (canvas != null)
							try {
								holder.unlockCanvasAndPost(canvas);
							} catch (Exception e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
					}
					// No condition is checked after waking; the loop simply runs again and waits
					// anew if it is still idle.
					synchronized (ThumbUpAnimationView.this) {
						try {
							ThumbUpAnimationView.this.wait();
						} catch (InterruptedException e) {
						}
					}
				} else if (System.currentTimeMillis() - lastFrameTime > frameIntervalMs) {
					lastFrameTime = System.currentTimeMillis();
					try {
						Thread.sleep(frameIntervalMs);
					} catch (Exception e) {
					}
				}
			}
			// Clearing the list and drawing once more leaves the surface empty when the thread
			// stops.
			particleList.particles.clear();
			try {
				canvas = holder.lockCanvas();
				synchronized (holder) {
					if (viewRef != null && viewRef.get() != null) {
						drawParticles(viewRef.get(), canvas);
					}
				}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			} finally {
				if (canvas != null)
					try {
						holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
			}
			if (viewRef != null) {
				viewRef.clear();
				viewRef = null;
			}
		}
	}

	private final class HeartMoveThread extends Thread {

		/**
		 * Each pass adds timeStep 0.01 and sleeps 5 ms, so simulated seconds run ahead of wall
		 * time, and particle speeds are per simulated second.
		 */
		int sleepMs = 5;

		boolean running = true;

		ThumbUpAnimationView view;

		/**
		 * 当前时间（秒,步长0.01s）
		 */
		double time = 0;

		/**
		 * 步长(秒)
		 */
		double timeStep = 0.01;

		public HeartMoveThread(ThumbUpAnimationView view) {
			this.view = view;
		}

		@Override
		public void run() {
			while (running) {
				try {
					ArrayList<Particle> particles = view.particleList.particles;
					int count = particles.size();
					List<Particle> deadParticles = new ArrayList<Particle>();
					for (Particle p : particles) {
						// Positions come from the launch values and the particle's age, not from
						// the previous step, so a slow pass moves no heart off its path.
						double pTime = time - p.birthTime;
						// Horizontal drift uses speedY, from -50 to -10 per second, so hearts move
						// left; height uses speedX, from 30 to 120, plus 10 * t * t. For example,
						// with speedX 30 and surfaceHeight 1000, 10t² + 30t reaches 1000 at about
						// t = 8.6; with speedX 120 it does so at about t = 5.7.
						float x = (float) (p.startX + p.speedY * pTime);
						// y = at2/2 + vt + s
						float y = (float) (p.startY + p.speedX * pTime + 10
								* pTime * pTime);
						// 粒子大小变化
						if (y < surfaceHeight / 5) {
							p.size = (int) (particleSize * y / (surfaceHeight / 5));
						} else {
							p.size = particleSize;
						}
						// 粒子透明度
						if (y >= surfaceHeight * 2 / 3) {
							p.alpha = (int) (200 * (surfaceHeight - y) / (surfaceHeight / 3));
						}
						// The starting alpha of 255 is cut to 200 on the first pass.
						if (p.alpha > 200) {
							p.alpha = 200;
						}
						if (y > surfaceHeight || p.alpha < 0) {
							p.alpha = 0;
						}
						if (y > surfaceHeight) {
							deadParticles.add(p);
						}
						p.x = x;
						// y counts up from the bottom, so it is flipped into canvas coordinates.
						p.y = surfaceHeight - y;
					}
					time += timeStep;
					// Removal waits until after the loop, since removing during the for-each over
					// the list would throw.
					if (deadParticles.size() > 0)
						particles.removeAll(deadParticles);
					// Waits on the view once idle; the notifyAll of surfaceCreated or a beat resumes
					// it, and time stops advancing while waiting.
					if (particles.size() == 0 && remainingBeats <= 0) {
						synchronized (ThumbUpAnimationView.this) {
							try {
								ThumbUpAnimationView.this.wait();
							} catch (InterruptedException e) {
							}
						}
					} else {
						try {
							Thread.sleep(sleepMs);
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					// Any exception skips the rest of the pass, which is retried after a short
					// sleep.
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					try {
						Thread.sleep(sleepMs);
					} catch (Exception e2) {
					}
				}
			}
			super.run();
		}
	}

	private ArrayList<Particle> visibleParticles;

	private final class Particle {
		double speedX, speedY;

		float startX, startY;

		float x, y;

		double birthTime;

		int size;

		int alpha = 255;

		int bitmapIndex = 0;

		public Particle(int size, double speedX, double speedY, float startX,
				float startY, double birthTime, int bitmapIndex) {
			this.size = size;
			this.speedX = speedX;
			this.speedY = speedY;
			this.startX = this.x = startX;
			this.startY = this.y = startY;
			this.birthTime = birthTime;
			this.bitmapIndex = bitmapIndex;
		}
	}

	/**
	 * 剩余表情
	 */
	private int remainingBeats;

	private int lastIndex = -1;

	RectF drawRect = new RectF();

	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A beat adds a heart only while the move thread is alive and the list holds fewer
			// than 99 particles; at the cap the beat is still used up.
			if (moveThread != null && moveThread.isAlive()) {
				if (moveThread.view != null
						&& moveThread.view.particleList.particles.size() + 1 < 100)
					for (Particle p : moveThread.view.particleList
							.incom1(moveThread.time)) {
						moveThread.view.particleList.particles.add(p);
					}
			}
			// Wakes the threads waiting while idle, so the new heart moves and is drawn.
			synchronized (ThumbUpAnimationView.this) {
				ThumbUpAnimationView.this.notifyAll();
			}
			remainingBeats--;
			if (remainingBeats > 0)
				messageHandler.sendEmptyMessageDelayed(0, 200);
			return false;
		}
	});

	/**
	 * Sends count more hearts up, one every 200 ms; the first goes at once when none is pending.
	 */
	public void addBeats(int count) {
		// New beats add to any still pending, so a call during a run lengthens it rather than
		// restarting it.
		remainingBeats += count;
		if (!messageHandler.hasMessages(0))
			messageHandler.sendEmptyMessage(0);
	}

	private final class ParticleList {
		ArrayList<Particle> particles = new ArrayList<ThumbUpAnimationView.Particle>();

		/**
		 * 生成新粒子, y = at2/2 + vt + s
		 * 
		 * @param time
		 *            起始时间
		 * @return 新粒子列表
		 */
		public ArrayList<Particle> incom1(double time) {
			ArrayList<Particle> list = new ArrayList<Particle>();
			// The loop runs once, for i = 0, so each call returns one particle.
			for (int i = 0; i <= 0; i += 1) {
				// The heart starts at size baseSize and height -baseSize, both 0, with its left
				// edge 2 * particleSize in from the right edge.
				list.add(new Particle(baseSize, xOffset + xRange * Math.random(),
						yOffset + yRange * Math.random(), surfaceWidth
								- particleSize * 2, -baseSize, time, new Random()
								.nextInt(heartDrawables.length)));
			}
			return list;
		}
	}
}
