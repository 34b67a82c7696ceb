/*
 * Stops a running picture sequence or recording once the duration set in the owner's configuration
 * has passed, by sleeping on a separate thread and then posting the stop to the owner's handler.
 */
package unnamed;

import java.util.Date;

import br.com.ralvofen.picturesprotectorlimited.util.LogUtil;

/**
 * Cronormetro p/ auxiliar a captura e gravação de foto/video
 *
 */
final class DurationTimer {
    // Atributos Privados
    long lastTime;
    final CameraRecorder owner;

    DurationTimer(CameraRecorder owner) {
        this.owner = owner;
        lastTime = 0;
    }

    public void startTicking() {
        // No configuration, no duration or a zero duration means no timer is started.
        if (owner.configuration == null || owner.configuration.getDuration() == null || owner.configuration.getDuration().number == 0) {
            return;
        }

        lastTime = new Date().getTime();

        // The stamp goes into the static CameraRecorder.sequenceCounter; after sleeping, the
        // thread stops capture only if the counter still equals lastTime, so a different stamp
        // written there meanwhile skips the stop.
        CameraRecorder.sequenceCounter = lastTime;

        Thread timerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(owner.configuration.getDuration().toMillis());
                } catch (Exception ex) {
                    LogUtil.error(ex);
                }

                // Somente captura se for o ultimo tick de contagem
                if (lastTime == CameraRecorder.sequenceCounter) {
                    owner.handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (owner.capturing) {
                                owner.stopPictureSequence();
                            } else if (owner.recording) {
                                owner.stopRecording();
                            }
                        }
                    });

                }
            }
        });
        timerThread.start();
    }
}
