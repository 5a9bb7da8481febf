/*
 * Backs up, restores and removes a copy of the app-private layout directory, kept in a sibling
 * folder named layout-backup. recover deletes the loose files in layout except layout.zip, then
 * copies the backup back. Failures are logged rather than thrown; the booleans report whether
 * recovery fully succeeded.
 */
package br.com.galrodex.timwidget.timmusic.persistence;

import android.content.Context;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class LayoutBackupManager {

    private static final String TAG = LayoutBackupManager.class.getSimpleName();
    private static final String BACKUP_DIR_NAME = "layout-backup";
    private final File layoutDir;
    private final File layoutBackupDir;

    public LayoutBackupManager(Context context) {

        layoutDir =  LayoutDirectory.getDir(context);
        // Placed beside the layout directory under the same parent.
        layoutBackupDir = new File(layoutDir.getParent() + File.separator + BACKUP_DIR_NAME);
    }

    public void createBackup() {

        try {

            // Merges into any existing backup: same-named files are overwritten, and backup files
            // absent from layout are kept.
            FileUtils.copyDirectory(layoutDir, layoutBackupDir);
            Log.i(TAG, MESSAGES.BACKUP_CREATED_INFO + layoutBackupDir.getAbsolutePath());
        } catch (IOException e) {

            e.printStackTrace();
            Log.e(TAG, String.format(MESSAGES.BACKUP_ERROR, layoutBackupDir.getPath()));
        }
    }

    public boolean clearLayoutDir() {

        boolean separatedFilesCleared = true;

        for (File file : layoutDir.listFiles()) {

            // Only plain files are removed; subdirectories and layout.zip stay, and the loop
            // continues after a failed delete.
            if (!file.isDirectory() && !file.getName().equals("layout.zip")) {

                if (!file.delete()) {

                    separatedFilesCleared = false;
                    Log.w(TAG, String.format(MESSAGES.FILE_NOT_DELETED_WARNING, file.getName()));
                }
            }
        }

        // Logged even when some deletions failed; the return value carries that outcome.
        Log.w(TAG, MESSAGES.LAYOUT_DIR_CLEARED_WARNING);

        return separatedFilesCleared;
    }

    public boolean recover() {

        // Starts from the clear result, so a file that could not be deleted makes recovery report
        // false even if the copy succeeds.
        boolean recovered = clearLayoutDir();

        try {

            // Overwrites same-named files; layout.zip and subfolders already present stay unless
            // the backup replaces them.
            FileUtils.copyDirectory(layoutBackupDir, layoutDir);
            Log.i(TAG, MESSAGES.LAYOUT_RECOVERED_INFO);
        } catch (IOException e) {

            Log.e(TAG, MESSAGES.RECOVER_ERROR + e.getMessage());
            recovered = false;
        }

        return recovered;
    }

    public void deleteBackupDir() {

        try {

            // Removes the backup folder recursively; backupExists then returns false unless
            // deletion failed.
            FileUtils.deleteDirectory(layoutBackupDir);
        } catch (IOException e) {

            e.printStackTrace();
            Log.w(TAG, MESSAGES.BACKUP_DIR_NOT_DELETED_WARNING);
        }
    }

    public boolean backupExists() {

        return layoutBackupDir.exists();
    }

    public File getLayoutDir() {

        return layoutDir;
    }

    private interface MESSAGES {

        String BACKUP_ERROR = "Não foi possível copiar o diretório do layout para o diretório %s";
        String BACKUP_CREATED_INFO = "Backup do layout criado em: ";
        String FILE_NOT_DELETED_WARNING = "Não foi possível excluír o arquivo %s";
        String LAYOUT_DIR_CLEARED_WARNING = "Arquivos de layout excluídos";
        String LAYOUT_RECOVERED_INFO = "Arquivos de layout recuperados do backup";
        String RECOVER_ERROR = "Não foi possível recuperar o backup do layout - causa: ";
        String BACKUP_DIR_NOT_DELETED_WARNING = "Não foi possível excluír o diretório de backup";
    }
}
