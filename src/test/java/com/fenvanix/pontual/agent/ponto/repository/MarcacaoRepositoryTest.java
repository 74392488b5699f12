/*
 * Checks MarcacaoRepository on a fresh local database per test. removeMarcacoesAntigas must delete
 * only marcações that are synced and more than a week old. putAll must store all of a list or none
 * of it when one insert fails.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.ponto.LocalDatabase;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

public class MarcacaoRepositoryTest {

    @Rule
    public AgentHome home = new AgentHome(false);

    @After
    public void closeDatabase() {
        LocalDatabase.getInstance().shutdown();
    }

    @Test
    public void purgaSoAsMarcacoesSincronizadasComMaisDeUmaSemana() throws Exception {
        LocalDatabase.getInstance().initialize();
        MarcacaoRepository repository = new MarcacaoRepository();
        long agora = System.currentTimeMillis();
        // Eight and two days sit on each side of the one-week bound.
        MarcacaoDto antigaSincronizada = marcacao(101, agora - TimeUnit.DAYS.toMillis(8));
        MarcacaoDto antigaNaoSincronizada = marcacao(102, agora - TimeUnit.DAYS.toMillis(8));
        MarcacaoDto recenteSincronizada = marcacao(103, agora - TimeUnit.DAYS.toMillis(2));
        repository.putAll(Arrays.asList(antigaSincronizada, antigaNaoSincronizada, recenteSincronizada));
        // Matrícula 102 stays unsynced, so its age alone must not get it removed.
        repository.markAsSync(Arrays.asList(antigaSincronizada, recenteSincronizada));

        repository.removeMarcacoesAntigas(RelogioDto.create().idDatabase(1).idEntidade(10).idRelogio(1).build());

        List<Integer> restantes = new ArrayList<>();
        for (MarcacaoDto marcacao : repository.get()) {
            restantes.add(marcacao.getIdMatricula());
        }
        // Sorted because the order get returns is not part of the check.
        restantes.sort(null);
        assertEquals(Arrays.asList(102, 103), restantes);
    }

    @Test
    public void putAllNaoGravaNenhumaQuandoUmaDasMarcacoesFalha() throws Exception {
        LocalDatabase.getInstance().initialize();
        MarcacaoRepository repository = new MarcacaoRepository();
        // An 11-character card, too long for the column, so its insert fails.
        MarcacaoDto cartaoLongoDemais = MarcacaoDto.create().idDatabase(1).idEntidade(10).idMatricula(102).idRelogio(1)
            .idFuncao(1).numeroCartaoPonto("12345678901").dataHora(System.currentTimeMillis()).build();
        try {
            // The first marcação is valid, so an empty result afterwards shows it was rolled back
            // along with the failed one.
            repository.putAll(Arrays.asList(marcacao(101, System.currentTimeMillis()), cartaoLongoDemais));
            fail();
        } catch (RuntimeException expected) {
            // o cartão não cabe na coluna
        }
        assertTrue(repository.get().isEmpty());
    }

    /**
     * A marcação with no card or time zone, enough for the repository methods tested here.
     */
    private static MarcacaoDto marcacao(int idMatricula, long dataHora) {
        return MarcacaoDto.create().idDatabase(1).idEntidade(10).idMatricula(idMatricula).idRelogio(1).idFuncao(1)
            .dataHora(dataHora).build();
    }
}
