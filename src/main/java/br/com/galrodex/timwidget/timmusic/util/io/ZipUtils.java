package br.com.galrodex.timwidget.timmusic.util.io;

import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.FileSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Conjunto de métodos para manipulação de arquivos zip.
 */
public final class ZipUtils {
	
	private static final String DIR_ERROR_MESSAGE = "Falha ao verificar possível diretório: ";
	
	private static final String TAG = ZipUtils.class.getSimpleName();
	
	private ZipUtils() {}
	
	/**
	 * Realiza a extração do arquivo zip.
	 * @param zipFile Arquivo zip a ser extraído.
	 * @param targetDir Diretório de saída.
	 * @throws FileNotFoundException Exceção de arquivos.
	 * @throws IOException Exceção de entrada/saída.
	 */
	public static void unzip(File zipFile, File targetDir)
			throws IOException {
		Log.i(TAG, "Extraindo " + zipFile.getAbsolutePath());
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(zipFile)));
		try {
			ZipEntry ze = null;
			byte[] buffer = new byte[FileSystem.IO_BUFFER_SIZE];
			// The trailing separator makes the prefix check also reject a sibling directory whose
			// name only begins with the target's name.
			String targetPath = targetDir.getCanonicalPath() + File.separator;
			while ((ze = zin.getNextEntry()) != null) {
				File file = new File(targetDir, ze.getName());
				// Entries must not escape the output directory
				if (!file.getCanonicalPath().startsWith(targetPath)) {
					throw new IOException("Invalid zip entry: " + ze.getName());
				}
				// Entries can arrive without their own directory entries, so parent directories
				// are created as needed.
				File dir = ze.isDirectory() ? file : file.getParentFile();
				// Stops before any write if the directory is missing and cannot be created.
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new FileNotFoundException(
							DIR_ERROR_MESSAGE + dir.getAbsolutePath());
				}
				if (ze.isDirectory()) {
					Log.d(TAG, ze.getName());
				} else {
					FileOutputStream fout = new FileOutputStream(file);
					try {
						int read = 0;
						// read returns -1 at the end of the current entry, not at the end of the
						// archive.
						while ((read = zin.read(buffer)) != -1) {
							fout.write(buffer, 0, read);
						}
						Log.d(TAG, file.getName());
					} finally {
						fout.close();
					}
				}
			}
		} finally {
			// Closing the zip stream also closes the file stream it wraps. If extraction fails,
			// files already written stay on disk.
			zin.close();
			Log.i(TAG, "Fim da extração. Extraído em: " + targetDir.getAbsolutePath());
		}
	}

}
