package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * An Animation that holds transform values and applies them on every frame, so the view draws
 * transformed without its layout changing.
 */
public final class ViewTransformAnimation extends Animation {
  /**
   * Build.VERSION.SDK is a string, so it is parsed before being compared with the Honeycomb API
   * level.
   */
  public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	public static final WeakHashMap<View, ViewTransformAnimation> animations = new WeakHashMap<>();

	/**
	 * A cached wrapper is reused only while it is still the view's current animation. Otherwise a
	 * new one is created, attached and cached.
	 */
	public static ViewTransformAnimation wrap(View view) {
		ViewTransformAnimation viewAnimation = animations.get(view);
		if (viewAnimation == null || viewAnimation != view.getAnimation()) {
			viewAnimation = new ViewTransformAnimation(view);
			animations.put(view, viewAnimation);
		}
		return viewAnimation;
	}

	public final Camera camera = new Camera();

	// Values applied to the view through the transformation on the next frame.
	public float alpha = 1;
	public float pivotX, pivotY;
	public boolean hasPivot;
	public float rotationX, rotationY, rotationZ;
	public float scaleX = 1, scaleY = 1;
	public float translationX, translationY;

	public final RectF bounds = new RectF();
	public final RectF dirtyRect = new RectF();
	public final Matrix matrix = new Matrix();

	public final WeakReference<View> viewRef;

	/**
	 * Zero duration with fill-after keeps the last transformation in effect after the animation
	 * ends, so changed field values still show.
	 */
	public ViewTransformAnimation(View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	/**
	 * Computes the bounds of a view in its parent, based on the matrix maintained by this animation.
	 */
	public final void computeBounds(RectF bounds, View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		// Reset first, because transformMatrix only overwrites the matrix when a rotation is set.
		// Otherwise it concatenates onto what is already there.
		matrix.reset();
		transformMatrix(matrix, view);
		matrix.mapRect(bounds);
		// mapRect works in the view's own coordinates. Offsetting by left and top moves the bounds
		// into the parent's coordinates.
		bounds.offset(view.getLeft(), view.getTop());

		// Layout rectangle may be backwards (right < left)
		// Just swap values

		if (bounds.right < bounds.left) {
			final float swap = bounds.right;
			bounds.right = bounds.left;
			bounds.left = swap;
		}
		if (bounds.bottom < bounds.top) {
			final float swap = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = swap;
		}
	}

	@Override
	public final void applyTransformation(float interpolatedTime, Transformation t) {
		final View view = viewRef.get();
		if (view != null) {
			t.setAlpha(alpha);
			transformMatrix(t.getMatrix(), view);
		}
	}

	/**
	 * Returns the view's left edge plus its translation, or 0 when the view is gone.
	 */
	public final float getX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getLeft() + translationX;
	}

	/**
	 * Calculates the dirty rect and calls invalidate() on its parent.
	 */
	public final void invalidateBounds() {
		final View view = viewRef.get();
		if (view == null) {
			return;
		}
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		final RectF dirty = dirtyRect;
		computeBounds(dirty, view);
		// Joins the new bounds with those saved by updateBounds, so both the old and the new area
		// are redrawn. Call updateBounds before changing the values.
		dirty.union(bounds);
		// floor and ceil round outward, so partly covered edge pixels stay inside the invalidated
		// area.
		parent.invalidate((int) Math.floor(dirty.left), (int) Math.floor(dirty.top), (int) Math.ceil(dirty
				.right), (int) Math.ceil(dirty.bottom));
	}

	/**
	 * Stores the current bounds, later joined with the new ones when invalidating.
	 */
	public final void updateBounds() {
		final View view = viewRef.get();
		if (view == null) {
			return;
		}
		computeBounds(bounds, view);
	}

	/**
	 * Computes a matrix from the rotation, scale and translation values,
	 * around the pivot or the view's center.
	 */
	public final void transformMatrix(Matrix m, View view) {
		final float viewWidth = view.getWidth();
		final float viewHeight = view.getHeight();

		final boolean hasPivot = this.hasPivot;
		// Without an explicit pivot, rotation and scale happen around the center, e.g. 50,30 for a
		// 100x60 view.
		final float pX = hasPivot ? pivotX : viewWidth / 2;
		final float pY = hasPivot ? pivotY : viewHeight / 2;

		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotationZ;
		if (rX != 0 || rY != 0 || rZ != 0) {
			final Camera camera = this.camera;
			camera.save();

			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);

			camera.getMatrix(m);

			camera.restore();

			// The camera matrix rotates around the origin. Translating by the pivot before and
			// after moves the rotation center onto the pivot.
			m.preTranslate(-pX, -pY);
			m.postTranslate(pX, pY);
		}

		final float sX = scaleX;
		final float sY = scaleY;
		if (sX != 1 || sY != 1) {
			m.postScale(sX, sY);
			// This shift keeps the pivot fixed while scaling. For example, width 100, pivot 50 and
			// scale 2 give -(0.5)*(200-100) = -50.
			final float sPX = -(pX / viewWidth) * ((sX * viewWidth) - viewWidth);
			final float sPY = -(pY / viewHeight) * ((sY * viewHeight) - viewHeight);
			m.postTranslate(sPX, sPY);
		}

		m.postTranslate(translationX, translationY);
	}

}
