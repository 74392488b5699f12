/*
 * Versao compares numbers part by part, in both the "02.1.08-015" and "2020.1.0" forms, and prints
 * the text it was parsed from.
 */
package com.fenvanix.pontual.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersaoTest {

    @Test
    public void comparaNumeroANumeroNasDuasFormasDeVersao() {
        // Part by part, so 10 beats 08, and 2020 beats 02 in the first part.
        assertTrue(Versao.valueOf("02.1.08-015").isLower(Versao.valueOf("02.1.08-018")));
        assertTrue(Versao.valueOf("02.1.10-001").isGreater(Versao.valueOf("02.1.08-018")));
        assertTrue(Versao.valueOf("2020.1.0").isGreater(Versao.valueOf("02.1.08-015")));
        // "2020.1" is neither lower nor greater than "2020.1.0", so a missing third part does not
        // change the comparison.
        assertFalse(Versao.valueOf("2020.1").isLower(Versao.valueOf("2020.1.0")));
        assertFalse(Versao.valueOf("2020.1").isGreater(Versao.valueOf("2020.1.0")));
        assertEquals("02.1.08-015", Versao.valueOf("02.1.08-015").toString());
    }
}
