package com.fenvanix.pontual.webapi;

/**
 * Versão do agente, como "2020.1.0" ou "02.1.08-015". A comparação é feita número a número; o texto
 * original é mantido e devolvido por toString.
 */
public final class Versao implements Comparable<Versao> {

    private final String texto;
    private final int[] numeros;

    private Versao(String texto, int[] numeros) {
        this.texto = texto;
        this.numeros = numeros;
    }

    /**
     * Splits on '.' or '-', so "02.1.08-015" gives 2, 1, 8, 15. Trailing empty parts are dropped
     * by split. A leading or doubled separator, or a non-digit part, throws NumberFormatException.
     */
    public static Versao valueOf(String texto) {
        String[] partes = texto.trim().split("[.-]");
        int[] numeros = new int[partes.length];
        for (int i = 0; i < partes.length; i++) {
            numeros[i] = Integer.parseInt(partes[i]);
        }
        return new Versao(texto.trim(), numeros);
    }

    /**
     * Um número ausente vale 0, então "2020.1" e "2020.1.0" são iguais.
     */
    @Override
    public int compareTo(Versao outra) {
        // Runs to the longer array; getNumero pads the shorter one with zeros.
        for (int i = 0; i < Math.max(numeros.length, outra.numeros.length); i++) {
            int diferenca = Integer.compare(getNumero(i), outra.getNumero(i));
            if (diferenca != 0) {
                return diferenca;
            }
        }
        return 0;
    }

    public boolean isGreater(Versao outra) {
        return compareTo(outra) > 0;
    }

    public boolean isLower(Versao outra) {
        return compareTo(outra) < 0;
    }

    private int getNumero(int indice) {
        return indice < numeros.length ? numeros[indice] : 0;
    }

    @Override
    public String toString() {
        return texto;
    }
}
