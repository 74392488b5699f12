/*
 * Pairs a person with the parsed finger list used for matching; a null list becomes an empty
 * DedoList, so getDedos never returns null.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;

public class PessoaContext {

    private final Pessoa pessoa;

    private final DedoList dedos;

    public PessoaContext(Pessoa pessoa, DedoList dedos) {
        this.pessoa = pessoa;
        this.dedos = dedos != null ? dedos : new DedoList();
    }

    public Pessoa getPessoa() {
        return pessoa;
    }

    public DedoList getDedos() {
        return dedos;
    }

}
