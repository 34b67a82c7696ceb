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
        // Only the preview and file name animations tell the activity to open the picture.
        try {
            int id = animatedView.getId();

            if (id == R.id.on_take_picture_preview || id == R.id.on_take_picture_fileName) {
                activity.viewSelected();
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
