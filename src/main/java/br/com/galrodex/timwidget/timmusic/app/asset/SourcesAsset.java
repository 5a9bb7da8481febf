/*
 * Copies the bundled sources.csv asset into the app's files directory on first use and reads it
 * back as rows of semicolon-separated fields. Each construction checks for the file and copies it
 * only when absent, so an existing copy is kept and reused. getEntries reads the whole file,
 * checks that the first line is the expected header, strips that header and returns only the data
 * rows.
 */
package br.com.galrodex.timwidget.timmusic.app.asset;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AndroidRuntimeException;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.FileSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SourcesAsset {

    public static final String CAROUSEL_COMPONENT = "carrossel";

    private static final String FILE_NAME = "sources.csv";
    private static final String PATH = "adserver" + File.separator + FILE_NAME;
    /**
     * Expected header columns in order; the file's header is lowercased before comparison, so
     * "Grupo;Nome;ZoneId;Banner Ativo?" matches.
     */
    private static final String[] FIELDS = new String[]{"grupo", "nome", "zoneid", "banner ativo?"};
    private static final String TAG = SourcesAsset.class.getSimpleName();
    private final File file;

    public SourcesAsset(Context context) {
        file = new File(context.getFilesDir(), PATH);
        if (!file.exists()) {
            File parentDir = file.getParentFile();
            // The parent "adserver" folder under the files directory must exist before
            // FileOutputStream can create the file.
            if (!parentDir.exists() && !parentDir.mkdirs()) {
                throw new RuntimeException("Falha do método mkdirs");
            }
            try {
                copyToFileSystem(context);
                Log.i(TAG, "Arquivo copiado para o sistema: " + file.getPath());
            } catch (IOException e) {
                // A failed copy aborts construction, and its partial file is removed so that the
                // next construction copies the asset again.
                file.delete();
                throw new AndroidRuntimeException(e);
            }
        } else {
            Log.i(TAG, "Arquivo já presente no sistema de arquivos em: " + file.getPath());
        }
    }

    /**
     * The target is the file field, so it must be set first, as the constructor does, and an
     * existing copy is overwritten.
     */
    private void copyToFileSystem(Context context) throws IOException {

        InputStream isAsset = null;
        OutputStream osFile = null;

        try {

            isAsset = context.getAssets().open(PATH);
            osFile = new FileOutputStream(file);

            int length;
            byte[] buf = new byte[FileSystem.IO_BUFFER_SIZE];
            while ((length = isAsset.read(buf)) != -1) {
                osFile.write(buf, 0, length);
            }

        } finally {

            if (osFile != null) {
                osFile.flush();
                osFile.close();
            }

            if (isAsset != null) {
                isAsset.close();
            }

        }
    }

    @NonNull
    public List<String[]> getEntries() throws IOException {

        List<String[]> lines = new ArrayList<>();

        FileInputStream fis = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        String line;

        while ((line = reader.readLine()) != null) {
            // String.split drops trailing empty fields, so "a;b;;" yields two fields, and rows can
            // have fewer columns than the header.
            lines.add(line.split(";"));
        }

        reader.close();
        fis.close();

        boolean fieldsMatch = true;
        // An empty file makes this throw IndexOutOfBoundsException, and a header with fewer than
        // four fields throws ArrayIndexOutOfBoundsException in the check below.
        String[] firstLine = lines.get(0);

        if (!(FIELDS[0].equals(firstLine[0].toLowerCase()))
                || !(FIELDS[1].equals(firstLine[1].toLowerCase()))
                || !(FIELDS[2].equals(firstLine[2].toLowerCase()))
                || !(FIELDS[3].equals(firstLine[3].toLowerCase()))) {

            fieldsMatch = false;
        }

        if (fieldsMatch) {
            // The header is removed, so the returned list holds data rows only and is empty for a
            // header-only file.
            lines.remove(0);
        } else {
            throw new IllegalStateException("O arquivo não está formatado conforme o esperado");
        }

        return lines;
    }
}
