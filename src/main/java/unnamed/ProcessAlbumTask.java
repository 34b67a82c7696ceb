package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import br.com.ralvofen.picturesprotectorlimited.R;
import br.com.ralvofen.picturesprotectorlimited.activity.AbstractAlbumActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.DialogActivity;
import br.com.ralvofen.picturesprotectorlimited.activity.ProcessActivity;
import br.com.ralvofen.picturesprotectorlimited.exception.CryptoException;
import br.com.ralvofen.picturesprotectorlimited.model.AlbumFile;
import br.com.ralvofen.picturesprotectorlimited.util.Domain;

import java.io.File;

/**
 * Tarefa que Processa um Arquivo
 *
 */
public final class ProcessAlbumTask
        extends AsyncTask<Void, Long, Boolean>
        implements DialogInterface.OnDismissListener {
    // Atributos Privados
    AlbumFile cryptedFile;
    /**
     * Destination chosen for the current file; null means the file is skipped.
     */
    File targetFile;

    // Posição na Fila de Execução
    int position = 0;
    /**
     * The position is the file's index in ProcessActivity.getFileList(), and each finished task
     * starts the next index.
     */
    final ProcessActivity activity;

    /**
     * Construtor
     *
     * @param position Posição do Arquivo na Lista
     */
    public ProcessAlbumTask(ProcessActivity activity, int position) {
        // Sets the shared static currentFile that processFile and onPostExecute read later.
        this.activity = activity;

        try {
            this.position = position;
            AbstractAlbumActivity.currentFile = ProcessActivity.getFileList().get(position);
            ProcessActivity.showFileStarted(activity, position);
        } catch (Exception ex) {
            DialogActivity.showException(activity, ex);
        }
    }

    /**
     * Encrypta ou Decrypta o Arquivo atual
     *
     * @return Verdadeiro se o arquivo foi processado
     */
    private Boolean processFile() {
        try {
            // Each progress step is published to the UI; onProgress returns false once
            // cancellation has been requested.
            CryptProgressListener listener = new CryptProgressListener() {
                @Override
                public void onProgressStart(long size) {
                }

                @Override
                public boolean onProgress(long progress, long total) {
                    // Incrementa a barra de progresso
                    publishProgress(Long.valueOf(progress));

                    return !ProcessActivity.isCanceled(activity);
                }

                @Override
                public void onComplete(boolean success) {
                }
            };

            // Recupera arquivo com Nome Gerenciado ou NULL se for pular arquivo
            targetFile = AbstractAlbumActivity.currentFile.getNamesakeRenamed(ProcessActivity.getAction(activity), ProcessActivity.getNamesakeAction(activity));

            // Se for NULL é porque é para pular
            if (targetFile == null) {
                // A skipped file returns false; getNamesakeRenamed has marked it IGNORED, which
                // onPostExecute keeps.
                return false;
            }

            // Alterando a apresentação do arquivo
            activity.handler.post(new Runnable() {

                @Override
                public void run() {
                    // Não Mostrar Mensagens Informativas quando for Cache
                    if (ProcessActivity.getAction(activity).equals(Domain.Action.DECRYPT_TEMPORARY)) {
                        // Temporary decryption shows no file names, only progress.
                        activity.getSecondaryText().setVisibility(View.GONE);
                        activity.getTertiaryText().setVisibility(View.GONE);
                    } else {
                        activity.getSecondaryText().setVisibility(View.VISIBLE);
                        activity.getTertiaryText().setVisibility(View.VISIBLE);

                        Object[] args = {AbstractAlbumActivity.currentFile.getFile().getAbsolutePath()};
                        activity.getSecondaryText().setText(PhotoCryptUtils.fromHtmlResource(activity, R.string.processing_file, args));

                        Object[] args2 = {targetFile.getAbsolutePath()};
                        activity.getTertiaryText().setText(PhotoCryptUtils.fromHtmlResource(activity, R.string.next_processing_file, args2));
                    }
                }
            });

            // Realiza a Operação de Encryptação ou Decryptação
            cryptedFile = AbstractAlbumActivity.currentFile.crypt(ProcessActivity.getAction(activity), targetFile, listener);

            // Se foi cancelado pula processamento
            if (ProcessActivity.isCanceled(activity) || cryptedFile == null) {
                // A null result or a cancel leaves both file lists as they were.
                return false;
            }

            // Se for Decryptar para Cache encerra com sucesso
            if (ProcessActivity.getAction(activity).equals(Domain.Action.DECRYPT_TEMPORARY)) {
                return true;
            }

            // Se for pedido para Decryptar verifica se pasta de Destino está dentro do Indice
            if (ProcessActivity.getAction(activity).equals(Domain.Action.DECRYPT) && !PhotoCryptUtils.isKnownFolder(activity, cryptedFile.getFile().getParentFile())) {
                // Set when the decrypted file's parent folder is not a known folder.
                activity.multiSelect = true;
            }

            // Atualizando Lista de Arquivos
            int index = ProcessActivity.getFileList().indexOf(AbstractAlbumActivity.currentFile);

            // Se Encontrou troca o Elemento
            if (index != -1) {
                // The processed file takes the place of the original in the full list so positions
                // stay the same.
                ProcessActivity.getFileList().set(index, cryptedFile);
            }

            // Atualizando Lista Filtrada em Execução
            if (Domain.EncryptationType.ALL.equals(AbstractAlbumActivity.encryptationFilter) || Domain.EncryptationType.INVISIBLE_DECRYPTED.equals(AbstractAlbumActivity.encryptationFilter)) {
                // Atualizando Lista Filtrada em Execução
                index = ProcessActivity.getAllFiles().indexOf(AbstractAlbumActivity.currentFile);

                // Se Encontrou troca o Elemento
                if (index != -1) {
                    // With the ALL or INVISIBLE_DECRYPTED filter the file stays in the filtered
                    // list and is replaced; any other filter removes it.
                    ProcessActivity.getAllFiles().set(index, cryptedFile);
                }
            } else {
                // Removendo da Lista Filtrada
                ProcessActivity.getAllFiles().remove(AbstractAlbumActivity.currentFile);
            }

            // Retornando resultado da execução
            return true;
        } catch (CryptoException e) {
            // A CryptoException is reported as a wrong password, not with its own message.
            ProcessActivity.setStatusMessage(activity, activity.getString(R.string.wrong_password));
        } catch (Exception e) {
            // Apresentando nota de Erro
            ProcessActivity.setStatusMessage(activity, e.getMessage());
        }

        // Every error path ends with false, so onPostExecute marks the file FAIL.
        return false;
    }

    // Escuta operação em Segundo plano
    @Override
    protected Boolean doInBackground(Void... params) {
        // Executando tarefa em Segundo Plano
        return processFile();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing the dialog only requests a cancel; the running file stops when its progress
        // callback sees it.
        ProcessActivity.requestCancel(activity);
    }

    // Analisando cancelamento no final da tarefa
    @Override
    protected void onPostExecute(final Boolean result) {
        // Runs on the UI thread. The status checks and media scans run on a separate thread, and
        // the next task is posted back to the handler, because AsyncTask must be executed from the
        // UI thread.
        try {
            // Marca o Status como Pronto
            ProcessActivity.markFileDone(activity, position);
        } catch (Exception ex) {
            DialogActivity.showException(activity, ex);
        }

        // Advances the index before the thread below reads it for the next task.
        position++;

        // Iniciando Thread Para Não Travar a UI
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Verificando Cancelamento
                    if (ProcessActivity.isCanceled(activity)) {
                        AbstractAlbumActivity.currentFile.setProcessStatus(AlbumFile.ProcessStatus.CANCELED);

                        ProcessActivity.postCompletion(activity);
                    } else {
                        // Apresentando status do arquivo
                        if (!result && !AlbumFile.ProcessStatus.IGNORED.equals(AbstractAlbumActivity.currentFile.getProcessStatus())) {
                            AbstractAlbumActivity.currentFile.setProcessStatus(AlbumFile.ProcessStatus.FAIL);
                        }

                        // Se não está decryptando atualiza a biblioteca
                        if (!ProcessActivity.getAction(activity).equals(Domain.Action.DECRYPT_TEMPORARY)) {
                            // Atualiza Biblioteas em Backround
                            if (AbstractAlbumActivity.currentFile != null) {
                                // Both the source and the result file are scanned so the media
                                // library shows the change.
                                PhotoCryptUtils.scanFolderAsync(activity, activity.handler, AbstractAlbumActivity.currentFile.getFile());
                            }

                            if (cryptedFile != null) {
                                PhotoCryptUtils.scanFolderAsync(activity, activity.handler, cryptedFile.getFile());
                            }
                        }

                        // Chaining stops once the index reaches the list size; postCompletion is
                        // then called once.
                        if (position < ProcessActivity.getFileList().size()) {
                            activity.handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ProcessAlbumTask task = new ProcessAlbumTask(activity, position);
                                    task.execute();
                                }
                            });
                        } else {
                            ProcessActivity.postCompletion(activity);
                        }
                    }
                } catch (Exception ex) {
                    DialogActivity.postException(activity.handler, activity, ex);
                }
            }
        }).start();
    }

    // Atualizando a barra de progresso da lista
    @Override
    protected void onProgressUpdate(Long... values) {
        try {
            // Atualiza a Progresso de Arquivo
            ProcessActivity.updateFileProgress(activity, position, values[0]);
        } catch (Exception ex) {
            DialogActivity.showException(activity, ex);
        }
    }
}
