/*
 * Animation that turns a view about one axis while sliding it along the camera's z-axis, around a
 * fixed pivot point. Each frame, applyTransformation interpolates the angle and the depth, builds
 * the matrix with a Camera and reports the interpolated time to an optional listener. The Camera
 * is only created in initialize, which the animation framework calls before any frame is applied.
 */
package com.obrador.music.equalizer.volume.basebooster.rotate3d;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
    public interface RotationProgressListener {
        public void onProgress(float progress);
    }

    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;
    private Rotate3DView.Pivot pivot = Rotate3DView.Pivot.xPivot; // rotating around x-axis
    private RotationProgressListener progressListener;

    public Rotate3DAnimation(Rotate3DView.Pivot pivot,
        float fromDegrees, float toDegrees,
            float pivotX, float pivotY, float depth, boolean reverse) {
        this.pivot = pivot;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
    }

    public void setProgressListener(RotationProgressListener listener) {
        progressListener = listener;
    }

    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {
        // Linear in interpolatedTime, for example from 270 to 360 at 0.5 gives 315.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);

        final Matrix matrix = transformation.getMatrix();

        // save and restore keep each frame's translate and rotate from piling up on the shared
        // Camera.
        camera.save();
        // With reverse the z offset grows from 0 to depth over the run; without it the offset
        // shrinks from depth back to 0.
        if (reverse) {
            camera.translate(0.0f, 0.0f, (depth * interpolatedTime));
        } else {
            camera.translate(0.0f, 0.0f, (depth * (1.0f - interpolatedTime)));
        }
        switch (pivot) {
            case yPivot:
                camera.rotateY(degrees);
                break;
            case xPivot:
                camera.rotateX(degrees);
                break;
            case zPivot:
                camera.rotateZ(degrees);
                break;
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting by the pivot before and back after makes the camera rotation turn about
        // (pivotX, pivotY) rather than the view's top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);

        if (progressListener != null) {
            progressListener.onProgress(interpolatedTime);
        }
    }

    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }
}
