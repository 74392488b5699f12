/*
 * Shared catalogue of typed configuration keys and their defaults. The update flag defaults to
 * false, login info to a LoginInfo instance, and the three timestamp keys to null;
 * FuncionarioService treats a null timestamp as a request for a full synchronization.
 */
package com.fenvanix.pontual.agent.ponto;

public class Configurations {

    public static final ConfigurationKey<Boolean> AUTO_OPEN_AFTER_UPDATE = new ConfigurationKey<>("updating", Boolean.class, false);
    /**
     * The same default LoginInfo instance is returned by every read that finds no stored value, so
     * changes made to it carry over to later reads.
     */
    public static final ConfigurationKey<LoginInfo> LOGIN_INFO = new ConfigurationKey<>("login.info", LoginInfo.class, new LoginInfo());
    
    public static final ConfigurationKey<Long> ULTIMA_ATUALIZACAO_FUNCIONARIOS = new ConfigurationKey<>("ultima.atualizacao.funcionarios", Long.class, null);
    public static final ConfigurationKey<Long> ULTIMA_ATUALIZACAO_COMPLETA_FUNCIONARIOS = new ConfigurationKey<>("ultima.atualizacao.completa.funcionarios", Long.class, null);
    
    public static final ConfigurationKey<Long> ULTIMA_ATUALIZACAO_INFORMACOES_MAQUINA = new ConfigurationKey<>("ultima.atualizacao.informacoes.maquina", Long.class, null);
    
    private Configurations() {
        
    }
    
}
