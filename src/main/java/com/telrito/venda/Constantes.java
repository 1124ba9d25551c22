/*
 * Holds base addresses as string constants: remote API and sales-panel hosts, plus localhost
 * addresses for a locally run API and for the sales module on port 4200.
 */
package com.telrito.venda;

public class Constantes {

    public static final String URL_API_COONASA = "http://api-integracao.vendas.example";

    public static final String URL_API_PRODUCAO = "http://www.vendas.example";

    public static final String URL_API_HOMOLOGACAO = "http://localhost:8080";

    public static final String URL_API_TESTE = "http://localhost:8080/telrito";

    //Url Módulo de Vendas:
    public static final String URL_MODULO_VENDA_LOCAL = "http://localhost:4200";

    /**
     * Holds the same value as URL_API_HOMOLOGACAO.
     */
    public static final String URL_API_TETE = "http://localhost:8080";

    public static final String URL_MODULO_VENDA_TESTE = "http://painelvendatest.vendas.example";
    public static final String URL_MODULO_VENDA_PRODUCAO = "http://painelvenda.vendas.example";

    public static final String URL_TEST_BACK = "http://apitest.vendas.example";
}
