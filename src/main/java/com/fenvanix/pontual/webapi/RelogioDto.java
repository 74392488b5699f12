/*
 * Holds one clock's configuration: identity, time zone, countdowns, the display of recent punches,
 * device type and capture settings, the employee restriction mode, the allowed functions and the
 * per-employee list entries. The nested Builder creates its own RelogioDto, and its chained
 * setters assign fields directly with no validation or copying, so lists stay shared with the
 * caller. Several getters supply defaults when a field is absent (time zone, offset, recent-punch
 * count, device security, tracks, image quality, accessibility), and getOrigemHorario goes further
 * by writing its default back into the object.
 */
package com.fenvanix.pontual.webapi;

import java.util.List;
import java.util.TimeZone;

/**
 * DTO que representa um registro de configuração de um relógio pontual
 */
public class RelogioDto {

    private Integer idDatabase;
    private Integer idEntidade;
    private Integer idRelogio;
    private String codigo;
    private String descricao;
    private String nomeEntidade;
    private String fusoHorario;
    /**
     * When set, getFusoHorarioOffset returns it unchanged; only the derived fallback is known to
     * be in milliseconds.
     */
    private Integer fusoHorarioOffset;
    @Deprecated
    private Integer tamanhoCartaoPonto;
    private Integer contagemRegressivaMarcacao;
    private Integer contagemRegressivaDigitalNaoEncontrada;
    /**
     * Null until set; getOrigemHorario replaces a null on first read.
     */
    private OrigemHorario origemHorario;
    /**
     * Primitive flag, false unless set; it does not gate getQuantidadeUltimasMarcacoes, which
     * still answers 10 when this is false.
     */
    private boolean mostraUltimasMarcacoes;
    private Integer quantidadeUltimasMarcacoes;
    private TipoRelogio tipo;
    private TipoDispositivo tipoDispositivo;
    private Integer nivelSegurancaDispositivo;
    private Integer quantidadeMaximaTrilhasDispositivo;
    private Integer qualidadeImagemDispositivo;
    @Deprecated
    private String cargaInicial;
    private RestricaoFuncionario restricaoFuncionario;
    private List<FuncaoDto> funcoes;
    private List<RelogioMatriculaDto> relogiosMatriculas;
    /**
     * Boxed, so it can be null: getAcessivel exposes that null, while isAcessivel turns it into
     * false.
     */
    private Boolean acessivel;
    @Deprecated
    private String funcionalidade;

    public RelogioDto() {
    }

    public static Builder create() {
        return new Builder();
    }

    public Integer getIdDatabase() {
        return idDatabase;
    }

    public Integer getIdEntidade() {
        return idEntidade;
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getNomeEntidade() {
        return nomeEntidade;
    }

    public String getFusoHorario() {
        // Null and empty both fall back to the Sao Paulo zone; a string of spaces is not empty and
        // is returned unchanged.
        if (fusoHorario == null || fusoHorario.isEmpty()) {
            return "America/Sao_Paulo";
        }
        return fusoHorario;
    }

    @Deprecated
    public Integer getFusoHorarioOffset() {
        // Derived from the zone's TimeZone raw offset, which ignores daylight saving: for the
        // default America/Sao_Paulo this gives -3 hours, or -10800000 ms. An unknown zone ID makes
        // TimeZone fall back to GMT, which gives 0.
        if (fusoHorarioOffset == null) {
            return TimeZone.getTimeZone(getFusoHorario()).getRawOffset();
        }
        return fusoHorarioOffset;
    }

    public Integer getTamanhoCartaoPonto() {
        return tamanhoCartaoPonto;
    }

    public Integer getContagemRegressivaMarcacao() {
        return contagemRegressivaMarcacao;
    }

    public Integer getContagemRegressivaDigitalNaoEncontrada() {
        return contagemRegressivaDigitalNaoEncontrada;
    }

    /**
     * Lazily writes FENVANIX into the field on first read, so a getter call changes state, and later
     * serialization carries the value.
     */
    public OrigemHorario getOrigemHorario() {
        // Because of this write-back, a null passed to the builder's origemHorario cannot be told
        // apart from never setting it.
        if (this.origemHorario == null) {
            this.origemHorario = OrigemHorario.FENVANIX;
        }
        return origemHorario;
    }

    public List<RelogioMatriculaDto> getRelogiosMatriculas() {
        return relogiosMatriculas;
    }

    public Boolean getAcessivel() {
        return acessivel;
    }

    public boolean isMostraUltimasMarcacoes() {
        return mostraUltimasMarcacoes;
    }

    public Integer getQuantidadeUltimasMarcacoes() {
        // Defaults to 10 entries when no value was set; a stored 0 or negative value is returned
        // unchanged.
        if (this.quantidadeUltimasMarcacoes == null) {
            return 10;
        }
        return this.quantidadeUltimasMarcacoes;
    }

    /**
     * @return O tipo do relógio
     */
    public TipoRelogio getTipo() {
        return this.tipo;
    }

    /**
     * @return O tipo do dispositivo
     */
    public TipoDispositivo getTipoDispositivo() {
        return this.tipoDispositivo;
    }

    /**
     * @return O nível de segurança do dispositivo. Quando não informado, o valor é 0 (zero)
     */
    public Integer getNivelSegurancaDispositivo() {
        return this.nivelSegurancaDispositivo == null ? 0 : this.nivelSegurancaDispositivo;
    }

    /**
     * @return A quantidade máxima de trilhas do dispositivo
     */
    public Integer getQuantidadeMaximaTrilhasDispositivo() {
        // Null becomes 2; any stored value, including 0, is returned unchanged.
        return this.quantidadeMaximaTrilhasDispositivo == null ? 2 : this.quantidadeMaximaTrilhasDispositivo;
    }

    /**
     * @return O nível de qualidade da imagem do dispositivo
     */
    public Integer getQualidadeImagemDispositivo() {
        // Same rule as the track count: null becomes 2, and anything else is passed through.
        return this.qualidadeImagemDispositivo == null ? 2 : this.qualidadeImagemDispositivo;
    }

    public String getCargaInicial() {
        return this.cargaInicial;
    }

    public boolean isCargaInicial() {
        // True only for an exact, case-sensitive "S"; null, "s" and "N" all give false, and
        // calling equals on the literal keeps null from throwing.
        return "S".equals(cargaInicial);
    }

    public RestricaoFuncionario getRestricaoFuncionario() {
        return this.restricaoFuncionario;
    }

    public List<FuncaoDto> getFuncoes() {
        return this.funcoes;
    }

    public boolean hasFuncaoEnabled() {
        // A null list and an empty list both count as no functions enabled.
        return this.funcoes != null && !this.funcoes.isEmpty();
    }

    public Boolean isAcessivel() {
        // Maps a null acessivel to false; unlike getAcessivel, this never returns null.
        return acessivel == null ? false : acessivel;
    }

    public String getFuncionalidade() {
        return this.funcionalidade;
    }

    /**
     * Each Builder wraps a fresh RelogioDto, so builders never share an instance.
     */
    public static class Builder extends AbstractDtoBuilder<RelogioDto> {

        public Builder() {
            super(new RelogioDto());
        }

        public Builder idDatabase(Integer idDatabase) {
            dto.idDatabase = idDatabase;
            return this;
        }

        public Builder idEntidade(Integer idEntidade) {
            dto.idEntidade = idEntidade;
            return this;
        }

        public Builder idRelogio(Integer idRelogio) {
            dto.idRelogio = idRelogio;
            return this;
        }

        public Builder codigo(String codigo) {
            dto.codigo = codigo;
            return this;
        }

        public Builder descricao(String descricao) {
            dto.descricao = descricao;
            return this;
        }

        public Builder nomeEntidade(String nomeEntidade) {
            dto.nomeEntidade = nomeEntidade;
            return this;
        }

        /**
         * Null or empty is accepted here and resolved to the default zone by getFusoHorario.
         */
        public Builder fusoHorario(String fusoHorario) {
            dto.fusoHorario = fusoHorario;
            return this;
        }

        /**
         * Leaving this null makes getFusoHorarioOffset derive the value from the zone instead.
         */
        public Builder fusoHorarioOffset(Integer fusoHorarioOffset) {
            dto.fusoHorarioOffset = fusoHorarioOffset;
            return this;
        }

        public Builder tamanhoCartaoPonto(Integer tamanhoCartaoPonto) {
            dto.tamanhoCartaoPonto = tamanhoCartaoPonto;
            return this;
        }

        public Builder contagemRegressivaMarcacao(Integer contagemRegressivaMarcacao) {
            dto.contagemRegressivaMarcacao = contagemRegressivaMarcacao;
            return this;
        }

        public Builder contagemRegressivaDigitalNaoEncontrada(Integer contagemRegressivaDigitalNaoEncontrada) {
            dto.contagemRegressivaDigitalNaoEncontrada = contagemRegressivaDigitalNaoEncontrada;
            return this;
        }

        public Builder origemHorario(OrigemHorario origemHorario) {
            dto.origemHorario = origemHorario;
            return this;
        }

        public Builder mostraUltimasMarcacoes(boolean mostraUltimasMarcacoes) {
            dto.mostraUltimasMarcacoes = mostraUltimasMarcacoes;
            return this;
        }

        /**
         * Null keeps the getter's default of 10.
         */
        public Builder quantidadeUltimasMarcacoes(Integer quantidadeUltimasMarcacoes) {
            dto.quantidadeUltimasMarcacoes = quantidadeUltimasMarcacoes;
            return this;
        }

        public Builder tipo(final TipoRelogio tipo) {
            dto.tipo = tipo;
            return this;
        }

        public Builder tipoDispositivo(final TipoDispositivo tipoDispositivo) {
            dto.tipoDispositivo = tipoDispositivo;
            return this;
        }

        /**
         * @param nivelSegurancaDispositivo O nível de segurança do dispositivo
         */
        public Builder nivelSegurancaDispositivo(final Integer nivelSegurancaDispositivo) {
            dto.nivelSegurancaDispositivo = nivelSegurancaDispositivo;
            return this;
        }

        /**
         * @param quantidadeMaximaTrilhasDispositivo A quantidade de trilhas que o dispositivo irá capturar para cada funcionário
         */
        public Builder quantidadeMaximaTrilhasDispositivo(final Integer quantidadeMaximaTrilhasDispositivo) {
            dto.quantidadeMaximaTrilhasDispositivo = quantidadeMaximaTrilhasDispositivo;
            return this;
        }

        /**
         * @param qualidadeImagemDispositivo A qualidade da imagem capturada no dispositivo
         */
        public Builder qualidadeImagemDispositivo(final Integer qualidadeImagemDispositivo) {
            dto.qualidadeImagemDispositivo = qualidadeImagemDispositivo;
            return this;
        }

        /**
         * Only the value "S" makes isCargaInicial true; getCargaInicial returns whatever string
         * was stored.
         */
        public Builder cargaInicial(String cargaInicial) {
            dto.cargaInicial = cargaInicial;
            return this;
        }

        public Builder restricaoFuncionario(final RestricaoFuncionario restricaoFuncionario) {
            dto.restricaoFuncionario = restricaoFuncionario;
            return this;
        }

        /**
         * Stores the list reference itself, so later changes to the caller's list show through
         * getFuncoes and hasFuncaoEnabled.
         */
        public Builder funcoes(final List<FuncaoDto> funcoes) {
            dto.funcoes = funcoes;
            return this;
        }

        /**
         * As with funcoes, the caller's list is kept rather than copied.
         */
        public Builder relogiosMatriculas(final List<RelogioMatriculaDto> relogiosMatriculas) {
            dto.relogiosMatriculas = relogiosMatriculas;
            return this;
        }

        public Builder acessivel(Boolean acessivel) {
            dto.acessivel = acessivel;
            return this;
        }

        public Builder funcionalidade(String funcionalidade) {
            dto.funcionalidade = funcionalidade;
            return this;
        }

    }

}
