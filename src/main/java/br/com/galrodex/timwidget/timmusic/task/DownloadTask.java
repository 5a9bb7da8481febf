package br.com.galrodex.timwidget.timmusic.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ProgressBar;

import br.com.galrodex.timwidget.timmusic.os.FileSystem;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.util.log.HTTPLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Download de arquivos.<br>
 * Suporta:
 * <ul>
 * <li>Resposta <code>Status 206 (Partial Content)</code></li>
 * <li>Cabeçalhos de cache: <code>ETag</code> e <code>Last-Modified</code></li>
 * </ul>
 *
 * @see AsyncTask#execute(Object[])
 */

public class DownloadTask extends AsyncTask<Bundle, Integer, File> {

    /**
     * Interface para retorno de finalização ou falha no download
     */
    public interface Callback {
        void onDownloadComplete(@NonNull File f);

        void onDownloadFail();
    }

    /**
     * Parâmetros associados a estes tags (chaves) devem ser passados por meio do <code>Bundle</code>
     */
    public interface PARAMS {
        /**
         * Indica sobre resposta <code>206 Partial Content</code>
         */
        String RESUME = "resume";
        /**
         * Valor do tamanho do arquivo (em bytes) a ser baixado. Segue resposta <code>206 Partial Content</code>
         */
        String FILE_LENGTH = "file-length";
        /**
         * Valor do tamanho do arquivo (em bytes) já baixado. Segue resposta <code>206 Partial Content</code>
         */
        String FILE_BYTES = "file-bytes";
        /**
         * Nome do arquivo a ser salvo.
         */
        String FILE_NAME = "file-name";
        /**
         * Diretório do arquivo a ser salvo.
         */
        String TARGET_DIR = "target-dir";
        /**
         * URL do arquivo a ser baixado.
         */
        String URL = "url";
    }

    /**
     * downloaded includes the bytes already stored before a resume.
     */
    private int downloaded, fileLength;

    private String resourceTag;

    private final WeakReference<Callback> callbackReference;

    private WeakReference<ProgressBar> progressBarReference;

    private static final String TAG = DownloadTask.class.getSimpleName();

    private Map<String, String> requestHeaders;
    private HttpURLConnection connection;
    private int connectTimeout;
    private int readTimeout;

    public DownloadTask(Callback callback) {
        this.callbackReference = new WeakReference<>(callback);
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBarReference = new WeakReference<>(progressBar);
    }

    public void setConnectionTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // inicializando a contagem de bytes do arquivo baixados
        downloaded = 0;
        if (progressBarReference != null) {
            ProgressBar progressBar = progressBarReference.get();
            if (progressBar != null) {
                // Progress is published as a percentage, so the maximum is 100.
                progressBar.setMax(100);
            }
        }
    }

    @Override
    @Nullable
    protected File doInBackground(Bundle... bundles) {
        File file = null;
        // Only the first bundle is read. Any others are ignored.
        Bundle params = bundles[0]; // parâmetros passados buscados do único bundle
        String urlString = params.getString(PARAMS.URL);
        Log.i(TAG, urlString);
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("GET");
            // cacheando conteúdo
            connection.setRequestProperty("Cache-Control", "max-age=600"); // 10 minutos
            // setRequestProperty replaces a value with the same key, so caller headers can
            // override the Cache-Control set above.
            if (requestHeaders != null) {
                Set<Map.Entry<String, String>> entries = requestHeaders.entrySet();
                for (final Map.Entry<String, String> e : entries) {
                    connection.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            // Cancellation is checked between steps, so cancelling before this point avoids
            // opening the request.
            if (!isCancelled()) {
                connection.connect();
            }

            if (!isCancelled()) {
                int statusCode = connection.getResponseCode();
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                final String responseMessage = statusCode + " " + connection.getResponseMessage();
                final String endPoint = connection.getURL().getPath();
                HTTPLogger.logHttpConnectionResponse("GET", endPoint, responseMessage, headerFields, TAG);
                // The cache tag is recorded even for non-success responses.
                setResourceTag(headerFields);
                if (!isCancelled()) {
                    // 200 and 206 are both written through download(). Any other status cancels
                    // the task, so the callback gets onDownloadFail.
                    if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                        Log.i(TAG, "Download em progresso...");
                        file = download(params);
                    } else {
                        String responseString = IOUtils.toString(connection.getErrorStream(), "UTF-8");
                        Log.w(TAG, "Resposta do servidor não foi conforme o esperado " + responseString);
                        cancel(false);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or an I/O error, cancels the task. That
            // routes it to onCancelled instead of onPostExecute.
            e.printStackTrace();
            cancel(false);
        } finally {
            // The connection is closed on every path.
            closeConnection();
        }
        return file;
    }

    @NonNull
    private File download(Bundle params) throws IOException {
        File file = new File(params.getString(PARAMS.TARGET_DIR), params.getString(PARAMS.FILE_NAME));
        InputStream input = null;
        // Mode "rw" keeps the file's existing contents, so a resume can write after them.
        RandomAccessFile randomAccess = new RandomAccessFile(file, "rw");
        try {
            // Only a 206 continues the stored bytes; a 200 carries the whole file from byte 0.
            boolean resume = params.getBoolean(PARAMS.RESUME)
                    && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;

            if (resume) {
                // On resume the total comes from the caller, because a 206 response's length
                // covers only the remaining range.
                fileLength = params.getInt(PARAMS.FILE_LENGTH);
                int fileBytes = params.getInt(PARAMS.FILE_BYTES);
                // A total not yet known when the state was saved is the stored bytes plus the rest.
                if (fileLength <= 0) {
                    fileLength = connection.getContentLength() < 0 ? -1 : fileBytes + connection.getContentLength();
                }
                // The earlier bytes count toward downloaded, so the percentage spans the whole
                // file. For example, 400,000 of 1,000,000 bytes already stored publishes 40.
                updateProgressLevel(fileBytes, fileLength);
                // posicionando a gravação a partir do último byte (baixado anteriormente)
                randomAccess.seek(fileBytes);
                Log.d(TAG, String.format("Resumindo o download; %s/%s KB baixados", fileBytes / 1000, fileLength / 1000));
            } else {
                // The whole file is written from byte 0, so stale bytes of a longer file are dropped.
                randomAccess.setLength(0);
                // pode ser -1 se o tamanho não for conhecido
                this.fileLength = connection.getContentLength();
            }
            input = connection.getInputStream();
            byte data[] = new byte[FileSystem.IO_BUFFER_SIZE]; // 8K de buffer
            int count;
            // encerra ao atingir o tamanho esperado, quando conhecido
            do {
                // Cancellation is checked before each read. A read of -1 means end of stream.
                if (isCancelled() || (count = input.read(data)) == -1) {
                    break;
                }
                randomAccess.write(data, 0, count);
                updateProgressLevel(count, fileLength);
            } while (fileLength < 0 || downloaded < fileLength);
        } finally {
            if (input != null) {
                input.close();
            }
            randomAccess.close();
        }
        return file;
    }

    /**
     * Atualiza o numero de bytes
     *
     * @param bytes     bytes no buffer para serem gravados
     * @param maxLength tamanho total do arquivo
     */
    private void updateProgressLevel(int bytes, int maxLength) {
        this.downloaded += bytes;
        // publicando progresso (sem percentual enquanto o tamanho total não for conhecido)
        if (maxLength > 0) {
            Long progress = (this.downloaded * 100L) / maxLength;
            publishProgress(progress.intValue());
        }
    }

    /**
     * @param values percentual do download já concluído (0 a 100).
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (progressBarReference != null) {
            ProgressBar progressBar = progressBarReference.get();
            if (progressBar != null) {
                int progressLevel = values[0];
                progressBar.setProgress(progressLevel);
            }
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e(TAG, "Não foi possível concluír o download.");
        closeConnection();
        Callback callback = callbackReference.get();
        if (callback != null) {
            callback.onDownloadFail();
        }
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        Callback callback = callbackReference.get();
        if (callback != null) {
            if (Version.isCompatibleWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && file != null) {
                logSuccessMessage(file);
                callback.onDownloadComplete(file);
            } else if (file != null) {
                logSuccessMessage(file);
                callback.onDownloadComplete(file);
            } else {
                Log.e(TAG, "Não foi possível concluír o download.");
                callback.onDownloadFail();
            }
        }
    }

    private static void logSuccessMessage(File file) {
        // The size is logged in KB. For example, 2,048,000 bytes logs 2000 KB.
        final long length = file.length() / 1024;
        Log.i(TAG, "Download concluído com sucesso: " + file.getAbsolutePath() + " " + length + " KB");
    }

    /**
     * @return Se este tarefa estiver completa/cancelada ou falha
     * @see <a href="https://developer.android.com/reference/android/os/AsyncTask.html#isCancelled()">
     * Api Reference {@code isCancelled()} and {@code getStatus()}</a>
     */
    public boolean isDone() {
        // Failures are covered too, since every failure path cancels the task.
        return isCancelled() || getStatus() == Status.FINISHED;
    }

    /**
     * @return Se esta tarefa já foi iniciada em algum momento.
     */
    public boolean isStarted() {
        return getStatus() != Status.PENDING;
    }

    /**
     * Headers para serem usados no objeto {@link HttpURLConnection}
     *
     * @see HttpURLConnection#connect()
     */
    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    /**
     * @return Tag para cache de recursos especificado nas seguintes chaves do
     * cabeçalho HTTP:
     * <ul>
     * <li>ETag</li>
     * <li>Last-Modified</li>
     * </ul>
     */
    @Nullable
    public String getResourceTag() {
        return resourceTag;
    }

    private void setResourceTag(Map<String, List<String>> headerFields) {
        // The first ETag or Last-Modified header met wins, and the map's order decides which one
        // when both exist. Header names are compared ignoring case, as HTTP defines them (a
        // server may send "Etag"). A null key is skipped by equalsIgnoreCase.
        Set<Map.Entry<String, List<String>>> responseHeaders = headerFields.entrySet();
        for (Map.Entry<String, List<String>> header : responseHeaders) {
            String headerName = header.getKey();
            if ("ETag".equalsIgnoreCase(headerName) || "Last-Modified".equalsIgnoreCase(headerName)) {
                resourceTag = header.getValue().get(0);
                break;
            }
        }
    }

    /**
     * @return número de bytes do arquivo para ser baixado
     */
    public int getFileLength() {
        // -1 on a fresh download when the server sent no length.
        return fileLength;
    }

    public int getDownloadedBytes() {
        return this.downloaded;
    }

}
