/*
 * Shows one album file at a time on a full screen and lets the user zoom, rotate or play it.
 * onCreate sets up the layout, wires the buttons and creates the swipe listener, then calls
 * onDataReady. onDataReady wraps currentIndex into range and fills in the legend. It then loads
 * the bitmap on a background thread and posts the result back through handler to the main thread.
 * Swipes change currentIndex and call onDataReady again, and taps toggle the legend unless a
 * button has set skipLegendToggle. Encrypted files are decrypted to a temp file before an external
 * app opens them, and finish deletes those temp files.
 */
package br.com.ralvofen.picturesprotectorlimited.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.imagezoom.ImageViewTouch;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;
import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

import java.io.File;

import unnamed.AppPrefs;
import unnamed.BitmapRotator;
import unnamed.GestureCallback;
import unnamed.SwipeGestureListener;

/**
 * Full-screen viewer for one album file at a time. currentIndex holds the index of the shown file, and
 * swipes move it forward or back.
 */
public class ViewAlbumFileActivity extends AbstractAlbumActivity implements
        GestureCallback {

    /** definem o estado da legenda. */
    public enum Legend {
        /**
         * onSingleTap moves through values() by ordinal, so with these two constants each tap
         * flips between them; a new constant would become a new step in that cycle.
         */
        SHOW, HIDE
    };
    /**
     * Starts as SHOW. onResume sets SHOW again only when AppPrefs reports the legend as visible;
     * otherwise the current state is kept.
     */
    private Legend legend = Legend.SHOW;

    /** elementos da tela animado na Thread principal. */
    private ImageViewTouch imageViewTouch;
    /**
     * Like the other views below, this is looked up by id on first use and cached; while the
     * lookup finds nothing the field stays null and the next call looks again.
     */
    private LinearLayout progressLayout;

    /** elementos da tela. */
    RelativeLayout imageLayout;
    /**
     * The getters below only find their views after onCreate has set the content layout and added
     * the viewer layout.
     */
    private ProgressBar progressBar;
    private ImageView statusIcon;
    private ImageView playIcon;

    /**
     * Resolved inside onDataReady on its first run rather than through a getter.
     */
    private TextView nameText;
    private TextView positionText;
    private ImageView fileStatusIcon;
    private ImageView encryptIcon;
    private ImageView visibleIcon;

    /**
     * These buttons are resolved and given their click listeners in onCreate.
     */
    private ImageView menuButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageView resetZoomButton;
    private ImageView rotateButton;
    private RelativeLayout legendLayout;

    /**
     * dispatchTouchEvent reads this on every touch without checking it, so it has to be assigned
     * before touch events arrive.
     */
    private SwipeGestureListener touchInterceptor;

    /**
     * Retorna a barra de progresso.
     */
    final ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.viewalbumfile_progress);
        }
        return progressBar;
    }

    /**
     * Retorna o icone de status.
     */
    final ImageView getStatusIcon() {
        // Shown in place of the image when a file has no screen bitmap.
        if (statusIcon == null) {
            statusIcon = (ImageView) findViewById(R.id.viewalbumfile_status_icon);
        }
        return statusIcon;
    }

    /**
     * The legend and menu area whose visibility updateLegend switches.
     */
    private RelativeLayout getLegendLayout() {
        if (legendLayout == null) {
            legendLayout = (RelativeLayout) findViewById(R.id.viewalbumfile_legend_menu_layout);
        }
        return legendLayout;
    }

    /**
     * Retorna o botao de encriptar.
     */
    private ImageView getEncryptIcon() {
        if (encryptIcon == null) {
            encryptIcon = (ImageView) findViewById(R.id.viewalbumfile_encrypt_icon);
        }
        return encryptIcon;
    }

    /**
     * Retorna o botao de visualizar.
     */
    private ImageView getVisibleIcon() {
        if (visibleIcon == null) {
            visibleIcon = (ImageView) findViewById(R.id.viewalbumfile_visible_icon);
        }
        return visibleIcon;
    }

    /**
     * Retorna o icone de status da operacao.
     */
    private ImageView getFileStatusIcon() {
        if (fileStatusIcon == null) {
            fileStatusIcon = (ImageView) findViewById(R.id.viewalbumfile_statuss_icon);
        }
        return fileStatusIcon;
    }

    /**
     * Retorna o botao de play.
     */
    final ImageView getPlayIcon() {
        if (playIcon == null) {
            // onDataReady sets this icon's view id to the position of the file it belongs to, and
            // the play listener reads it back.
            playIcon = (ImageView) findViewById(R.id.viewalbumfile_play_icon);
        }
        return playIcon;
    }

    /**
     * HIDE uses GONE, so the legend takes no space, and SHOW uses VISIBLE. This is called from
     * onDataReady, onResume and onSingleTap.
     */
    private void updateLegend() {
        if (legend.equals(Legend.HIDE)) {
            getLegendLayout().setVisibility(View.GONE);
        } else if (legend.equals(Legend.SHOW)) {
            getLegendLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retorna o imageViewTouch.
     */
    final ImageViewTouch getImageViewTouch() {
        if (imageViewTouch == null) {
            // The view's tag holds the index of the file being shown, which the load callback in
            // onDataReady uses to drop stale results.
            imageViewTouch = (ImageViewTouch) findViewById(R.id.viewalbumfile_imageviewtouch);
        }
        return imageViewTouch;
    }

    /**
     * Retorna o progressLayout.
     */
    final LinearLayout getProgressLayout() {
        if (progressLayout == null) {
            progressLayout = (LinearLayout) findViewById(R.id.viewalbumfile_progress_layout);
        }
        return progressLayout;
    }

    /**
     * abre o arquivo em outro app.
     */
    private void openFile(File file) {
        try {
            // A missing or empty file gets a warning instead of an external viewer.
            if (file == null || !file.exists() || file.length() <= 0) {
                DialogActivity.showWarningResource(this,
                        R.string.error_do_not_able_open_file);
            } else {
                Intent videoViewIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(file);
                // The extension comes from the file URI (for example ".../clip.mp4" gives "mp4"
                // and then "video/mp4"). An unknown extension gives a null type, and the intent
                // then carries only the URI.
                String ext = MimeTypeMap
                        .getFileExtensionFromUrl(uri.toString());
                String mimeType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(ext);
                videoViewIntent.setDataAndType(uri, mimeType);
                startActivity(videoViewIntent);
            }
        } catch (Exception e) {
            // Any failure to build or start the intent, such as no app accepting it, is shown as
            // an error dialog.
            DialogActivity.showException(this, e);
        }
    }

    /**
     * Normaliza a posicao circularmente e verifica se o arquivo ja esta
     * sendo carregado.
     */
    private static void loadAlbumFileSilently(int pos) {
        // Wraps pos into the list. With size 5, -1 becomes 4, -7 becomes -2 and then 3, and 6
        // becomes 1. With size 2, -5 becomes -3, then -1, then 0. On an empty list the modulo
        // throws ArithmeticException, which is logged.
        try {
            if (pos < 0) {
                pos = getAllFiles().size() + pos;
            }
            if (pos < 0) {
                pos += getAllFiles().size();
            }
            if (pos < 0) {
                pos = 0;
            }
            if (pos >= getAllFiles().size()) {
                pos %= getAllFiles().size();
            }
            if (getAllFiles().get(pos).isBitmapLoading()) {
                // ja sendo processado pela thread principal
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // When gestures are enabled, each event goes to the detector first and is then passed on
        // to super, possibly changed.
        SwipeGestureListener listener = touchInterceptor;
        if (listener.gesturesEnabled) {
            boolean handled = listener.detector.onTouchEvent(me);
            // modo 1 cancela todo evento; modo 2 cancela apenas os
            // consumidos pelo detector
            if (listener.passThroughTap == 1) {
                // Because the rewritten event still goes to super.dispatchTouchEvent, child views
                // get ACTION_CANCEL and drop any press they were tracking.
                me.setAction(MotionEvent.ACTION_CANCEL);
            } else if (listener.passThroughTap == 2) {
                // -13: acao sintetica tratada como ACTION_UP
                if (me.getAction() == -13) {
                    me.setAction(MotionEvent.ACTION_UP);
                } else if (handled) {
                    me.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        // The event reaches the normal view hierarchy in every mode, changed or not.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public final void onSwipe(int direction) {
        // forcando ImageView nao possa rolar a imagem enquanto esta scalando
        if (getImageViewTouch().scaling
                || getImageViewTouch().currentScaleFactor > 1) {
            return;
        }
        // Direction values come from SwipeGestureListener, and any other value is ignored. The
        // index may leave the range here, and onDataReady wraps it: with 5 files, 4+1 becomes 0
        // and 0-1 becomes 4.
        switch (direction) {
        case 3:
            // proximo arquivo
            currentIndex++;
            onDataReady();
            break;
        case 4:
            // arquivo anterior
            currentIndex--;
            onDataReady();
            break;
        default:
        }
    }

    @Override
    public void finish() {
        try {
            // Temp files of every file are deleted before closing. An exception ends the loop and
            // is logged, and super.finish still runs.
            for (AlbumFile albumFile : getAllFiles()) {
                albumFile.deleteTempFile();
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        super.finish();
    }

    @Override
    protected final void onSelectionCleared() {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // This completes the play flow. When the ProcessActivity run for DECRYPT_TEMPORARY
            // returns RESULT_OK, the temp file of currentFile is opened. A cancelled result does
            // nothing here.
            if (requestCode == Domain.Action.DECRYPT_TEMPORARY.ordinal()
                    && resultCode == RESULT_OK) {
                // abrir arquivo descriptografado em app externo
                openFile(currentFile.getTempFile());
            }
        } catch (Exception e) {
            DialogActivity.showException(this, e);
        }
    }

    @Override
    protected final void onFilesChanged() {
        // The view is rebuilt from the current list, so the position text and icons match it. If
        // the list is now empty, onDataReady finishes the activity.
        onDataReady();
    }

    @Override
    protected final void onActionCancelled() {
        // The view is redrawn so it shows the file's state after the cancelled action.
        onDataReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The base layout has to be set and the viewer layout added on top of it before any
            // findViewById below can find its views.
            super.setContentLayout(R.layout.abstract_media_main_layout);
            LayoutInflater inflater = LayoutInflater.from(getBaseContext());
            View viewalbumfile_layout = inflater
                    .inflate(R.layout.activity_albumfile_view, null);
            addContentView(viewalbumfile_layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            getPlayIcon().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Every button sets this flag so that the tap it is part of, which also
                        // reaches onSingleTap, does not toggle the legend.
                        skipLegendToggle = true;
                        // The view id holds the file position that onDataReady stored on the icon.
                        final int pos = v.getId();
                        // The size check guards against the list having shrunk since the id was
                        // set.
                        if (getAllFiles() != null && getAllFiles().size() > pos) {
                            currentFile = getAllFiles().get(pos);
                            // An existing non-empty temp file is reused. Otherwise decryption is
                            // started, and its result is handled in onActivityResult.
                            if (currentFile.isEncrypted()) {
                                File tempFile = currentFile.getTempFile();
                                if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
                                    openFile(tempFile);
                                } else {
                                    ProcessActivity.startProcessForFile(ViewAlbumFileActivity.this,
                                            Domain.Action.DECRYPT_TEMPORARY, currentFile);
                                }
                            } else {
                                openFile(currentFile.getFile());
                            }
                        }
                    } catch (Exception e) {
                        DialogActivity.showException(ViewAlbumFileActivity.this, e);
                    }
                }
            });

            // Menu
            if (menuButton == null) {
                menuButton = (ImageView) findViewById(R.id.viewalbumfile_menu_button);
            }
            menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipLegendToggle = true;
                    showSingleFileMenu();
                }
            });

            // Zoom In
            if (zoomInButton == null) {
                zoomInButton = (ImageView) findViewById(R.id.viewalbumfile_zoom_in_button);
            }
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipLegendToggle = true;
                    // Each click multiplies the scale by 1.1, so 1.0 becomes 1.1 and then 1.21.
                    // This listener sets no upper limit.
                    getImageViewTouch().zoomTo(getImageViewTouch().getScale() * 1.1f);
                }
            });

            // Zoom out
            if (zoomOutButton == null) {
                zoomOutButton = (ImageView) findViewById(R.id.viewalbumfile_zoom_out_button);
            }
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipLegendToggle = true;
                    // The scale never goes below 1: at 1 or less nothing happens, and 1.05 × 0.9 =
                    // 0.945 is clamped to 1.
                    if (getImageViewTouch().getScale() <= 1) {
                        return;
                    }
                    float newFactor = getImageViewTouch().getScale() * 0.9f;
                    if (newFactor < 1) {
                        getImageViewTouch().zoomTo(1);
                    } else {
                        getImageViewTouch().zoomTo(newFactor);
                    }
                }
            });

            // Reset Zoom
            if (resetZoomButton == null) {
                resetZoomButton = (ImageView) findViewById(R.id.viewalbumfile_reset_zoom_button);
            }
            resetZoomButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipLegendToggle = true;
                    // Scale 1 is the unzoomed state that the zoom-out button also clamps to.
                    getImageViewTouch().zoomTo(1);
                }
            });

            // Rotate
            if (rotateButton == null) {
                rotateButton = (ImageView) findViewById(R.id.viewalbumfile_rotate_button);
            }
            rotateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    skipLegendToggle = true;
                    // A loading dialog is shown while the rotation runs on a worker thread. The
                    // finally block posts a runnable to the main thread that dismisses it.
                    ensureLoadingDialog();
                    new Thread(new Runnable() {
                        // Set only after every step succeeds, so the view is refreshed only after
                        // a complete rotation.
                        boolean success;

                        @Override
                        public void run() {
                            try {
                                int orientationFactor = currentFile.getOrientation();
                                int newOrientationFactor = ExifInterface.ORIENTATION_ROTATE_90;
                                // Stored orientation cycles NORMAL or UNDEFINED → 90 → 180 → 270 →
                                // NORMAL. Any other EXIF value keeps the default ROTATE_90.
                                if (orientationFactor == ExifInterface.ORIENTATION_NORMAL || orientationFactor == ExifInterface.ORIENTATION_UNDEFINED) {
                                    // imagem original, gira 90 graus
                                    newOrientationFactor = ExifInterface.ORIENTATION_ROTATE_90;
                                } else if (orientationFactor == ExifInterface.ORIENTATION_ROTATE_90) {
                                    // girada 90 graus, gira 90 graus
                                    newOrientationFactor = ExifInterface.ORIENTATION_ROTATE_180;
                                } else if (orientationFactor == ExifInterface.ORIENTATION_ROTATE_180) {
                                    // girada 180 graus, gira 90 graus
                                    newOrientationFactor = ExifInterface.ORIENTATION_ROTATE_270;
                                } else if (orientationFactor == ExifInterface.ORIENTATION_ROTATE_270) {
                                    // girada 270 graus, volta pra imagem
                                    // original
                                    newOrientationFactor = ExifInterface.ORIENTATION_NORMAL;
                                }
                                Bitmap orig = currentFile.getBitmapScreen();
                                // The screen bitmap in memory is rotated by a further 90 degrees
                                // whatever the stored value is.
                                Bitmap rotated = BitmapRotator.rotate(orig, ExifInterface.ORIENTATION_ROTATE_90);
                                currentFile.setBitmapScreen(rotated);
                                currentFile.saveOrientation(newOrientationFactor);
                                // Cleared to null so that the thumbnail from before the rotation
                                // is no longer held.
                                currentFile.setBitmapThumbnail(null);
                                success = true;
                            } catch (Exception e) {
                                // This runs off the main thread, so the error is posted through
                                // handler, and success stays false.
                                DialogActivity.postException(handler, ViewAlbumFileActivity.this, e);
                            } finally {
                                handler.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (success) {
                                                onDataReady();
                                            }
                                        } finally {
                                            // Dialogs are dismissed whether or not the rotation
                                            // succeeded.
                                            dismissDialogs();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });

            // Created after the views are wired; from here on dispatchTouchEvent can forward
            // events to it.
            touchInterceptor = new SwipeGestureListener(this, this);

            hideActionBar();
            // First render of the file at currentIndex.
            onDataReady();

        } catch (Exception e) {
            DialogActivity.showException(this, e);
            // If setup fails, an error is shown and the activity closes with a cancel result.
            this.finishWithCancel();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        try {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // The menu key opens the same menu as menuButton, and the event is still passed to
                // super.
                showSingleFileMenu();
            }
            result = super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            DialogActivity.showException(this, e);
            result = false;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The legend is only ever forced to show here, never hidden.
        if (AppPrefs.isLegendVisible(this)) {
            legend = Legend.SHOW;
            updateLegend();
        }
    }

    @Override
    public final void onDoubleTap() {
    }

    // controle para o evento chamar o Legend apenas
    // se nao estiver clicando nos botoes
    boolean skipLegendToggle;

    @Override
    public final synchronized void onSingleTap() {
        // The flag covers exactly one onSingleTap call, because it is reset here.
        if (skipLegendToggle) {
            // desliga o flag e nao faz nada
            skipLegendToggle = false;
            return;
        }
        // Next ordinal with wrap: SHOW (0) goes to 1, HIDE; HIDE (1) goes to 2, which is not below
        // 2, so back to 0, SHOW.
        int statusNumber = legend.ordinal() + 1;
        if (statusNumber >= Legend.values().length) {
            statusNumber = 0;
        }
        legend = Legend.values()[statusNumber];
        updateLegend();
    }

    @Override
    public final synchronized void onDataReady() {
        try {
            // With no files left there is nothing to show, so the activity closes.
            if (getAllFiles().isEmpty()) {
                finish();
                return;
            }
            // Wraps an index left out of range by onSwipe or by a shrunk list: past the end goes
            // to 0, below 0 goes to the last file.
            if (currentIndex >= getAllFiles().size()) {
                currentIndex = 0;
            } else if (currentIndex < 0) {
                currentIndex = getAllFiles().size() - 1;
            }

            // atribui pra animar durante o processamento da Thread
            final int position = currentIndex;
            // currentFile is the file the rotate, play and onActivityResult paths act on.
            currentFile = getAllFiles().get(position);
            // This tag lets the load callback below check that its result is still for the file
            // being shown.
            getImageViewTouch().setTag(Integer.valueOf(currentIndex));

            updateLegend();

            AlbumFile albumFile = getAllFiles().get(position);
            // Nome
            if (nameText == null) {
                nameText = (TextView) findViewById(R.id.viewalbumfile_filename);
            }
            nameText.setText(albumFile.getName());

            // Posicao
            if (positionText == null) {
                positionText = (TextView) findViewById(R.id.viewalbumfile_position);
            }
            // The position is shown 1-based, so index 2 of 7 files reads "3 / 7".
            positionText.setText((position + 1) + " / " + getAllFiles().size());

            // Icone de status da operacao
            if (albumFile.getProcessStatus().equals(AlbumFile.ProcessStatus.NONE)) {
                getFileStatusIcon().setVisibility(View.GONE);
            } else {
                getFileStatusIcon().setVisibility(View.VISIBLE);
                getFileStatusIcon().setImageResource(albumFile.getFileStatusResourceId());
            }
            // Icone do encriptar
            if (albumFile.isEncrypted()) {
                getEncryptIcon().setImageResource(R.drawable.lock);
            } else {
                getEncryptIcon().setImageResource(R.drawable.unlock);
            }
            // Icone do visible
            if (albumFile.isVisible()) {
                getVisibleIcon().setImageResource(R.drawable.eye);
            } else {
                getVisibleIcon().setImageResource(R.drawable.eye_blocked);
            }

            albumFile.setProcessStatus(AlbumFile.ProcessStatus.NONE);

            // Loading Screen
            getProgressBar().setVisibility(View.VISIBLE);
            getImageViewTouch().setVisibility(View.GONE);
            getStatusIcon().setVisibility(View.GONE);
            getPlayIcon().setVisibility(View.GONE);
            getProgressLayout().setVisibility(View.GONE);

            // carrega a imagem em segundo plano
            final int currentPosition = currentIndex;
            new Thread(new Runnable() {
                public final synchronized void run() {
                    try {
                        // A load failure is only logged. The finally block still posts the
                        // callback, so the spinner is replaced with a status icon.
                        getAllFiles().get(currentPosition).loadBitmapScreen(
                                true, true, true);
                    } catch (Exception e) {
                        LogUtil.error(e);
                    } finally {
                        handler.post(new Runnable() {

                            @Override
                            public final synchronized void run() {
                                try {
                                    AlbumFile albumFile = getAllFiles().get(currentPosition);
                                    // The callback is dropped if the file is still loading or if a
                                    // later onDataReady has retagged the view for another index.
                                    // In that case the newer call's own callback updates the
                                    // screen.
                                    if (albumFile.isBitmapLoading()
                                            || getImageViewTouch().getTag() == null
                                            || !getImageViewTouch().getTag().equals(currentPosition)) {
                                        return;
                                    }
                                    if (albumFile.getType().isVideo()) {
                                        getPlayIcon().setVisibility(View.VISIBLE);
                                        // Lets the play listener find this file's position from
                                        // the icon's id.
                                        getPlayIcon().setId(currentPosition);
                                    } else {
                                        getPlayIcon().setVisibility(View.GONE);
                                    }
                                    // With no bitmap, a status icon takes the image's place:
                                    // cancel_loading for an invalid key, warning otherwise. The
                                    // play icon is sized to 40 here and to 90 when an image is
                                    // shown.
                                    if (albumFile.getBitmapScreen() == null) {
                                        getImageViewTouch().setVisibility(View.GONE);
                                        getStatusIcon().setVisibility(View.VISIBLE);
                                        getPlayIcon().getLayoutParams().width = 40;
                                        getPlayIcon().getLayoutParams().height = 40;
                                        if (albumFile.isInvalidKey()) {
                                            getStatusIcon().setImageResource(R.drawable.cancel_loading);
                                        } else {
                                            getStatusIcon().setImageResource(R.drawable.warning);
                                        }
                                    } else {
                                        getImageViewTouch().setImageBitmapReset(albumFile.getBitmapScreen(), true);
                                        getImageViewTouch().setVisibility(View.VISIBLE);
                                        getStatusIcon().setVisibility(View.GONE);
                                        getPlayIcon().getLayoutParams().width = 90;
                                        getPlayIcon().getLayoutParams().height = 90;
                                    }
                                    // The loaded view takes the spinner's place.
                                    getProgressLayout().setVisibility(View.VISIBLE);
                                    getProgressBar().setVisibility(View.GONE);
                                    if (imageLayout == null) {
                                        imageLayout = (RelativeLayout) findViewById(R.id.viewalbumfile_image_layout);
                                    }
                                    // Asks the image area to redraw with the new visibility and
                                    // sizes.
                                    imageLayout.invalidate();

                                    // Thread silenciosa para carregar
                                    // imagens adjacentes
                                    new Thread(new Runnable() {
                                        public final void run() {
                                            loadAlbumFileSilently(currentIndex + 1);
                                            loadAlbumFileSilently(currentIndex + 2);
                                            loadAlbumFileSilently(currentIndex - 1);
                                            loadAlbumFileSilently(currentIndex - 2);
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    // This runs on the main thread, so the error dialog can be
                                    // shown directly.
                                    DialogActivity.showException(ViewAlbumFileActivity.this, e);
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            // Errors while setting up the view are shown in a dialog, and the activity stays open.
            DialogActivity.showException(this, e);
        }
    }

}
