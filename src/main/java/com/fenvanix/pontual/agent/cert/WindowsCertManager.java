/*
 * Windows install step. It adds the extracted cacert.crt to the local machine's ROOT store through
 * Crypt32, then imports it with the bundled certutil.exe into each profile found under every
 * user's AppData/Roaming/Mozilla/Firefox/Profiles. Both steps read files from the agent home that
 * CertManager.install extracts before calling doInstall. The store step reports failures only
 * through the log, so the profile step runs either way.
 */
package com.fenvanix.pontual.agent.cert;

import com.fenvanix.pontual.agent.Constants;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsCertManager extends CertManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(WindowsCertManager.class);

    @Override
    public void doInstall() {
        installCAWindows();
        installCAFirefoxWindows();
    }

    /**
     * Scans the subdirectories of /Users and passes on only those that contain an AppData/Roaming
     * folder.
     */
    private void installCAFirefoxWindows() {
        try {
            LOGGER.info("Instalando certificados no firefox");
            File usersDirectory = new File("/Users");
            String appDataPath = "AppData/Roaming";
            File[] files = usersDirectory.listFiles((FileFilter) DirectoryFileFilter.INSTANCE);
            // listFiles returns null when /Users is missing or is not a directory; that case
            // becomes an IOException and is logged.
            if (files == null) {
                throw new IOException("O diretório \"" + usersDirectory.getAbsolutePath() +"\" não é válido.");
            }
            LOGGER.info("Pasta do usuário: " + usersDirectory + ", Pasta dados da aplicação: " + appDataPath);
            for (File file : files) {
                File appDataDirectory = new File(file, appDataPath);
                if (appDataDirectory.isDirectory()) {
                    LOGGER.info("Instalando certificado em " + appDataDirectory.getAbsolutePath());
                    installCAFirefoxWindows(appDataDirectory);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Falha ao instalar o certificado no firefox", ex);
        }
    }

    /**
     * userDir is a user's AppData/Roaming folder; profile directories without cert8.db are skipped
     * without logging.
     */
    private void installCAFirefoxWindows(File userDir) {
        File profileDir = new File(userDir, "Mozilla/Firefox/Profiles");
        if (profileDir.exists()) {
            for (File file : profileDir.listFiles((FileFilter) DirectoryFileFilter.INSTANCE)) {
                try {
                    File certDb = new File(file, "cert8.db");
                    if (certDb.exists()) {
                        File certUtilFile = new File(Constants.getHome()+"/tools/certutil.exe");
                        File certFile = new File(Constants.getHome()+"/cert/cacert.crt");
                        // Adds the CA under the nickname "Exemplo Dev. CA" with TCu trust for each
                        // of the three certutil trust categories, into the database of the profile
                        // directory given with -d.
                        executeCommand(String.format("\"%s\" -A -n \"Exemplo Dev. CA\" -i \"%s\" -t \"TCu,TCu,TCu\" -d \"%s\"",
                                certUtilFile.getAbsolutePath(), certFile.getAbsolutePath(), file.getAbsolutePath()));
                    }
                } catch (IOException ex) {
                    // Because this catch is inside the loop, one failed import does not stop the
                    // remaining profiles.
                    LOGGER.error("Falha ao importar o certificado no profile " + file.getAbsolutePath(), ex);
                }
            }
        }
    }

    private void installCAWindows() {
        LOGGER.info("Instalando certificados no windows");
        File file = new File(Constants.getHome()+"/cert/cacert.crt");
        String certPath = file.getAbsolutePath();
        // The buffer holds the path as a NUL-terminated wide string; for example, a 30-character
        // path with WCHAR_SIZE 2 needs 2 * (30 + 1) = 62 bytes.
        Pointer pvObject = new Memory(Native.WCHAR_SIZE * (certPath.length() + 1));
        pvObject.setWideString(0, certPath);
        PointerByReference ppvContext = new PointerByReference();
        // CERT_QUERY_OBJECT_FILE makes pvObject a file path, all content and format types are
        // accepted, and only the certificate context out-parameter is requested.
        if ( Crypt32.INSTANCE.CryptQueryObject(Crypt32.CERT_QUERY_OBJECT_FILE, pvObject, Crypt32.CERT_QUERY_CONTENT_FLAG_ALL, Crypt32.CERT_QUERY_FORMAT_FLAG_ALL,
                0, Pointer.NULL, Pointer.NULL, Pointer.NULL, Pointer.NULL, Pointer.NULL, ppvContext) ) {
            // The store provider is passed as a numeric identifier disguised as a pointer
            Pointer lpszStoreProvider = new Pointer(Crypt32.CERT_STORE_PROV_SYSTEM);
            // Opens the existing ROOT store of the local machine rather than the current user's,
            // so the CA is trusted machine-wide.
            Pointer hCertStore = Crypt32.INSTANCE.CertOpenStore(lpszStoreProvider, 0, Pointer.NULL, Crypt32.CERT_STORE_OPEN_EXISTING_FLAG | Crypt32.CERT_SYSTEM_STORE_LOCAL_MACHINE, "ROOT");
            if ( hCertStore != Pointer.NULL ) {
                PointerByReference ppStoreContext = new PointerByReference();
                // CERT_STORE_ADD_ALWAYS adds the certificate without checking whether a matching
                // one is already in the store.
                if ( !Crypt32.INSTANCE.CertAddCertificateContextToStore(hCertStore, ppvContext.getValue(), Crypt32.CERT_STORE_ADD_ALWAYS, ppStoreContext) ) {
                    LOGGER.error("Falha ao adicionar o certificado");
                }
                // The store is closed whether or not the add succeeded; flag 0 does not force
                // outstanding contexts to be freed.
                if ( !Crypt32.INSTANCE.CertCloseStore(hCertStore, 0) ) {
                    LOGGER.error("Falha ao fechar o armazenamento de certificados");
                }
            } else {
                LOGGER.error("Falha ao abrir o amazenamento de certificados");
            }
        } else {
            // GetLastError supplies the Windows error code of the failed query for the log.
            LOGGER.error("Falha ao ler o arquivo do certificado. Cod. " + Kernel32.INSTANCE.GetLastError());
        }
    }

}
