/*
 * Holds machine and JVM details together with an idRelogio and a dhSincronizacao Long; Builder is
 * the only code here that fills it, either around a fresh instance via create or around an
 * existing one via from, which lets a caller change chosen fields of a dto already in hand.
 */
package com.fenvanix.pontual.webapi;

public class InformacoesMaquinaDto {

    private Integer idRelogio;
    private String identificadorMaquina;
    private String sistemaOperacional;
    private String versaoJvm;
    private String nomeJvm;
    private String arquiteturaSistema;
    private Long dhSincronizacao;
    /**
     * Memory totals are kept as strings, so any units or formatting come from whoever sets them.
     */
    private String totalMemoriaMaquina;
    private String totalMemoriaJvm;
    private String totalMemoriaUsadaJvm;

    /**
     * Public, yet there are no setters, so an instance made here keeps every field null.
     */
    public InformacoesMaquinaDto() {
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public String getIdentificadorMaquina() {
        return identificadorMaquina;
    }

    public String getSistemaOperacional() {
        return sistemaOperacional;
    }

    public String getVersaoJvm() {
        return versaoJvm;
    }

    public String getNomeJvm() {
        return nomeJvm;
    }

    public String getArquiteturaSistema() {
        return arquiteturaSistema;
    }

    public String getTotalMemoriaMaquina() {
        return totalMemoriaMaquina;
    }

    public String getTotalMemoriaJvm() {
        return totalMemoriaJvm;
    }

    public String getTotalMemoriaUsadaJvm() {
        return totalMemoriaUsadaJvm;
    }

    public Long getDhSincronizacao() {
        return dhSincronizacao;
    }

    public static final class Builder extends AbstractDtoBuilder<InformacoesMaquinaDto> {

        /**
         * Private, so create and from are the only entry points.
         */
        private Builder(InformacoesMaquinaDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new InformacoesMaquinaDto());
        }

        /**
         * Wraps the given dto instead of copying it: each setter mutates that same instance and
         * build returns it; a null dto throws IllegalStateException from the base constructor.
         */
        public static Builder from(InformacoesMaquinaDto dto) {
            return new Builder(dto);
        }

        /**
         * Each setter returns this for chaining; after build the held dto is null, and a further
         * call throws NullPointerException.
         */
        public Builder idRelogio(Integer idRelogio) {
            this.dto.idRelogio = idRelogio;
            return this;
        }

        public Builder identificadorMaquina(String identificadorMaquina) {
            this.dto.identificadorMaquina = identificadorMaquina;
            return this;
        }

        public Builder sistemaOperacional(String sistemaOperacional) {
            this.dto.sistemaOperacional = sistemaOperacional;
            return this;
        }

        public Builder versaoJvm(String versaoJvm) {
            this.dto.versaoJvm = versaoJvm;
            return this;
        }

        public Builder nomeJvm(String nomeJvm) {
            this.dto.nomeJvm = nomeJvm;
            return this;
        }

        public Builder arquiteturaSistema(String arquiteturaSistema) {
            this.dto.arquiteturaSistema = arquiteturaSistema;
            return this;
        }

        /**
         * Stored as given; nothing here fixes its unit.
         */
        public Builder dhSincronizacao(Long dhSincronizacao) {
            this.dto.dhSincronizacao = dhSincronizacao;
            return this;
        }

        public Builder totalMemoriaMaquina(String totalMemoriaMaquina) {
            this.dto.totalMemoriaMaquina = totalMemoriaMaquina;
            return this;
        }

        public Builder totalMemoriaJvm(String totalMemoriaJvm) {
            this.dto.totalMemoriaJvm = totalMemoriaJvm;
            return this;
        }

        public Builder totalMemoriaUsadaJvm(String totalMemoriaUsadaJvm) {
            this.dto.totalMemoriaUsadaJvm = totalMemoriaUsadaJvm;
            return this;
        }
    }

}
