package unnamed;

import android.view.View;
import android.view.animation.Animation;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.OnTakePictureActivity;

/**
 * Responsável por agurdar fim da Animação
 *
 */
public final class PictureAnimationListener
        implements Animation.AnimationListener {
    /**
     * Must be set before the animation ends; when it is null the exception is caught and shown
     * through DialogActivity.
     */
    public View animatedView;
    final OnTakePictureActivity activity;

    public PictureAnimationListener(OnTakePictureActivity activity) {
        this.activity = activity;
    }

    /**
     * Quando animação das imagens termina notifica a Activity
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the left and right picture animations tell the activity that the picture animation
        // has finished.
        try {
            int id = animatedView.getId();

            if (id == R.id.left_picture || id == R.id.right_picture) {
                activity.finishPictureAnimation();
            }
        } catch (Exception ex) {
            DialogActivity.showException(activity, ex);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
