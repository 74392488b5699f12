/*
 * Tests RelogioService on the local database alone. The service is built with null for both
 * arguments, and each relógio it inspects is first stored with RelogioRepository. One test checks
 * how the restriction list combines with each RestricaoFuncionario value. The other checks that
 * storing a relógio of another entidade in the same database leaves the first one's funções and
 * list intact.
 */
package com.fenvanix.pontual.agent.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.ponto.repository.RelogioRepository;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.fenvanix.pontual.webapi.RelogioMatriculaDto;
import com.fenvanix.pontual.webapi.RestricaoFuncionario;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class RelogioServiceTest {

    @Rule
    public AgentHome home = new AgentHome(false);

    /**
     * Runs even when a test fails, so the singleton never stays open into a test that uses a new
     * home.
     */
    @After
    public void closeDatabase() {
        LocalDatabase.getInstance().shutdown();
    }

    @Test
    public void listaDeRestricaoBloqueiaConformeARestricaoDoRelogio() throws Exception {
        LocalDatabase.getInstance().initialize();
        RelogioService service = new RelogioService(null, null);
        // Matrícula 103 is on the restriction list built by relogio(); 101 is not.
        FuncionarioDto naLista = FuncionarioDto.create().idMatricula(103).build();
        FuncionarioDto foraDaLista = FuncionarioDto.create().idMatricula(101).build();

        // APENAS_FUNCIONARIOS_LISTA blocks everyone off the list, EXCETO_FUNCIONARIOS_LISTA blocks
        // everyone on it, and SEM_RESTRICAO blocks no one.
        RelogioDto apenasLista = relogio(RestricaoFuncionario.APENAS_FUNCIONARIOS_LISTA);
        assertEquals(false, service.isFuncionarioBloqueado(apenasLista, naLista));
        assertEquals(true, service.isFuncionarioBloqueado(apenasLista, foraDaLista));

        RelogioDto excetoLista = relogio(RestricaoFuncionario.EXCETO_FUNCIONARIOS_LISTA);
        assertEquals(true, service.isFuncionarioBloqueado(excetoLista, naLista));
        assertEquals(false, service.isFuncionarioBloqueado(excetoLista, foraDaLista));

        RelogioDto semRestricao = relogio(RestricaoFuncionario.SEM_RESTRICAO);
        assertEquals(false, service.isFuncionarioBloqueado(semRestricao, naLista));
        assertEquals(false, service.isFuncionarioBloqueado(semRestricao, foraDaLista));
    }

    @Test
    public void outroRelogioDoMesmoBancoNaoApagaAsFuncoesNemAListaDoPrimeiro() throws Exception {
        LocalDatabase.getInstance().initialize();
        RelogioService service = new RelogioService(null, null);
        RelogioDto portaria = RelogioDto.create().idDatabase(1).idEntidade(10).idRelogio(1)
            .funcoes(Collections.singletonList(FuncaoDto.create().idDatabase(1).idEntidade(10).idRelogio(1).idFuncao(1).build()))
            .relogiosMatriculas(Collections.singletonList(RelogioMatriculaDto.Builder.create()
                .idDatabase(1).idEntidade(10).idRelogio(1).idMatricula(103).listaRestricao(true).build()))
            .build();
        new RelogioRepository().put(portaria);

        // Same idDatabase 1 but entidade 20, with empty funções and list. If the store cleared
        // rows by database alone, the assertions below would fail.
        new RelogioRepository().put(RelogioDto.create().idDatabase(1).idEntidade(20).idRelogio(3)
            .funcoes(Collections.emptyList()).relogiosMatriculas(Collections.emptyList()).build());

        assertEquals(1, service.get(1, 10, 1).getFuncoes().size());
        assertTrue(service.isListaRestricao(portaria, FuncionarioDto.create().idMatricula(103).build()));
    }

    /**
     * Stores relógio 1 of entidade 10 with matrícula 103 on its list and the given restriction,
     * then returns the same DTO for the service calls.
     */
    private static RelogioDto relogio(RestricaoFuncionario restricao) throws Exception {
        RelogioDto relogio = RelogioDto.create().idDatabase(1).idEntidade(10).idRelogio(1).restricaoFuncionario(restricao)
            .funcoes(Collections.emptyList())
            .relogiosMatriculas(Collections.singletonList(RelogioMatriculaDto.Builder.create()
                .idDatabase(1).idEntidade(10).idRelogio(1).idMatricula(103).listaRestricao(true).build()))
            .build();
        new RelogioRepository().put(relogio);
        return relogio;
    }
}
