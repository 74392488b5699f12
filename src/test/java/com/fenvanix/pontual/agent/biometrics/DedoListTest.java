/*
 * Checks that DedoList refuses a new finger once the configured maximum is reached but lets an
 * enrolled finger be replaced. Also checks that the format output reads back with the same codes
 * and templates.
 */
package com.fenvanix.pontual.agent.biometrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DedoListTest {

    @Test
    public void recusaDedoNovoAlemDoMaximoESubstituiODedoJaCadastrado() throws Exception {
        DeviceConfiguration duasDigitais = new DeviceConfiguration(5, 0, 2);
        DedoList dedos = new DedoList().add(1, new byte[]{1}, duasDigitais).add(2, new byte[]{2}, duasDigitais);
        try {
            dedos.add(3, new byte[]{3}, duasDigitais);
            fail("um terceiro dedo foi aceito com o máximo de duas digitais");
        } catch (CaptureFailedException expected) {
            // máximo atingido
        }
        // Code 1 is already enrolled, so this replaces its template instead of counting as a third
        // finger; the read-back below finds 9.
        dedos.add(1, new byte[]{9}, duasDigitais);

        DedoList lida = new DedoList(dedos.format());
        assertArrayEquals(new int[]{1, 2}, lida.getCodigosRegistrados());
        assertArrayEquals(new byte[]{9}, lida.getByCodigo(1).getTrilhas().get(0));
    }
}
