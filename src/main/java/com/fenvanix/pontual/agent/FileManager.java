package com.fenvanix.pontual.agent;

import java.io.File;

/**
 * Pastas do agente, todas dentro da home ({@link Constants#getHome()}).
 */
public class FileManager {

    private static final FileManager INSTANCE = new FileManager();

    private FileManager() {
    }

    public static FileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pasta do banco de dados local H2.
     */
    public File getDatabaseDirectory() {
        // Built from the current home on every call, so a home changed at runtime changes this
        // path too.
        return new File(Constants.getHome(), "database");
    }

    /**
     * Pasta da cópia do banco de dados feita antes da atualização das versões antigas.
     */
    public File getBackupDirectory() {
        return new File(Constants.getHome(), "backup");
    }
}
