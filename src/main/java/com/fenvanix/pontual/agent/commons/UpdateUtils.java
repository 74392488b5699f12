/*
 * Installs an update in place: update downloads a zip from a URL into the home folder, checks that
 * it opens as a zip, extracts it into an "update-folder" staging directory, copies the staged tree
 * over the home folder and then deletes the staging directory. These steps run in that order
 * inside update, and any IOException along the way becomes an UpdateFaultException.
 * callRestartService separately launches an OS-specific command that stops and starts the agent
 * service, and getChecksum returns an MD5 hex digest of a file.
 */
package com.fenvanix.pontual.agent.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateUtils.class);
    /**
     * Read once at class load; it selects the restart command in callRestartService.
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

    private UpdateUtils() {

    }

    public static void update(String homeFolder, String updateUrl) throws UpdateFaultException {
        try {

            LOGGER.info("Efetuando download da atualização");
            String newVersionFileName = "pontual-agent.zip";
            File destFile = new File(homeFolder, "/" + newVersionFileName);

            // A leftover archive from an earlier run is removed before the new download is
            // written.
            if (destFile.exists()) {
                destFile.delete();
            }

            URL url = new URL(updateUrl);
            URLConnection connection = url.openConnection();
            // Caching is disabled so the download comes from the server rather than from a cached
            // copy.
            connection.setUseCaches(false);

            // Both streams are closed at the end of this block, so the file is complete on disk
            // before isValid opens it.
            try (InputStream is = connection.getInputStream(); OutputStream os = new FileOutputStream(destFile)) {
                IOUtils.copy(is, os);
            }

            // Here "valid" only means the file opens as a zip archive; a truncated or non-zip
            // download stops the update before anything is extracted.
            if (!isValid(destFile)) {
                LOGGER.error("O arquivo de atualização está corrompido");
                throw new UpdateFaultException("O arquivo de atualização está corrompido");
            }

            File updateFolder = new File(homeFolder + "/update-folder");

            // A stale staging folder is cleared so files from an earlier extraction are not
            // relocated again; when the folder is absent, unzipUpdate creates it through the
            // parent-directory mkdirs of its first entry.
            if (updateFolder.exists()) {
                FileUtils.deleteQuietly(updateFolder);
                updateFolder.mkdir();
            }

            LOGGER.info("Extraindo a nova versão");
            LOGGER.info("Extraindo arquivos para o diretório de atualização");

            unzipUpdate(destFile, updateFolder);

            LOGGER.info("Extração de arquivos para o diretório de atualização concluída");
            LOGGER.info("Realocando arquivos de atualização para os diretórios destinados");

            // Staged files are copied over same-named files in the home folder; files that are not
            // in the archive are left as they are.
            relocateUpdateFile(updateFolder, homeFolder);

            LOGGER.info("Realocação de arquivos de atualização concluída");
            LOGGER.info("Atualização efetuada com sucesso");

            // The staging folder is removed only after a successful relocation; if an exception
            // occurs, it stays until the check above clears it on the next run.
            if (updateFolder.exists()) {
                FileUtils.deleteQuietly(updateFolder);
            }

        } catch (IOException e) {
            // The UpdateFaultException thrown for a corrupt archive is not an IOException, so it
            // passes through this catch unchanged.
            throw new UpdateFaultException("Falha ao realizar atualização", e);
        }

    }

    public static void unzipUpdate(File zipFile, File updateFolder) throws IOException {
        // The trailing separator stops a sibling from matching the prefix: with
        // "/home/update-folder/", an entry resolving to "/home/update-folder2/x" is rejected.
        String updateFolderPath = updateFolder.getCanonicalPath() + File.separator;
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry nextEntry;

            while ((nextEntry = zipInputStream.getNextEntry()) != null) {

                File file = new File(updateFolder, nextEntry.getName());

                // skip entries that would be extracted outside the update folder
                if (!file.getCanonicalPath().startsWith(updateFolderPath)) {
                    continue;
                }

                // Parent directories are created even when the archive has no directory entry for
                // them.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (nextEntry.isDirectory() && !file.exists()) {
                    file.mkdirs();
                }

                // Directory entries, and entries whose path is already a directory, have no
                // content to copy.
                if (file.isDirectory()) {
                    continue;
                }

                try (FileOutputStream output = new FileOutputStream(file)) {
                    // The zip stream only yields the current entry's bytes, and it stays open
                    // because only the output is closed here.
                    IOUtils.copy(zipInputStream, output);
                }
            }
        }
    }

    /**
     * Only the children of the staging folder are copied, so the staging folder itself is not
     * recreated under destFolder.
     */
    public static void relocateUpdateFile(File updatedFile, String destFolder) throws IOException {
        File destDir = new File(destFolder);
        for (File update : updatedFile.listFiles()) {
            relocateUpdateFile(update, destDir);
        }
    }

    /**
     * Recursive copy: a regular file overwrites the file of the same name in destDir, and a
     * directory is created if missing and then filled with its own children.
     */
    private static void relocateUpdateFile(File updatedFile, File destDir) throws IOException {

        if (!updatedFile.isDirectory()) {
            File newFile = new File(destDir, updatedFile.getName());
            try (InputStream input = new FileInputStream(updatedFile);
                 OutputStream output = new FileOutputStream(newFile)) {
                IOUtils.copy(input, output);
            }
            return;
        }

        File newDir = new File(destDir, updatedFile.getName());
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        File[] filesInDir = updatedFile.listFiles();
        // listFiles returns null when the directory can't be read, and that subtree is then
        // skipped silently.
        if (filesInDir == null) {
            return;
        }

        for (File file : filesInDir) {
            relocateUpdateFile(file, newDir);
        }

    }

    /**
     * Returns true only if ZipFile can open the file; any IOException gives false.
     */
    private static boolean isValid(File file) {
        boolean result = false;
        try (ZipFile zipfile = new ZipFile(file)) {
            result = true;
        } catch (IOException e) {
            // ignore fails
        }
        return result;
    }

    public static void callRestartService() throws IOException {

        // With &&, the start command runs only if the stop command succeeds. The method returns
        // right after launching the command and does not wait for it or read its output.
        if (IS_WINDOWS) {
            ProcessBuilder processBuilder =
                new ProcessBuilder("cmd", "/c", "net stop PontualAgent && net start PontualAgent");
            processBuilder.start();

        } else {
            ProcessBuilder processBuilder =
                new ProcessBuilder("sh", "-c", "service pontual-agent stop && service pontual-agent start");
            processBuilder.start();

            LOGGER.info("processBuilder: " + processBuilder);

        }

    }

    /**
     * Returns null instead of throwing when the file can't be read, so callers must handle null.
     */
    public static String getChecksum(String filePath) {

        try (InputStream is = Files.newInputStream(Paths.get(filePath))) {
            return DigestUtils.md5Hex(is);
        } catch (IOException e) {
            LOGGER.error("Falha ao extrair checksum", e);
            return null;
        }
    }

}
