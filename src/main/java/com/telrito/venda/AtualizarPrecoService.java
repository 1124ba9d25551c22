/*
 * Starts the price-update worker when the configuration allows it. main passes its arguments to
 * PropertiesFactory, which may point the config path at the first argument or write a default
 * file. Only if loading and validation succeed and atualizarPreco reads as true does it print
 * every setting and start a ThreadAtualizadoraPreco. An exception from any getter, such as an
 * empty password, is logged and ends startup before the worker is created.
 */
package com.telrito.venda;

public class AtualizarPrecoService {

    public static void main(String[] args) {

        try {

            boolean propriedadesValidas = PropertiesFactory.loadProperties(args);
            // Both checks reread the config file, and Boolean.parseBoolean turns a missing
            // atualizarPreco key into false, which skips the whole block.
            if (propriedadesValidas && PropertiesFactory.getIsAtualizarPreco()) {
                System.out.println("Cnpj: " + PropertiesFactory.getCnpj());
                System.out.println("Empresa: " + PropertiesFactory.getEmpresa());
                System.out.println("GrupoEmpresa: " + PropertiesFactory.getGrupoEmpresa());
                System.out.println("IpBanco: " + PropertiesFactory.getIpBanco());
                System.out.println("IsAtualizarPreco: " + PropertiesFactory.getIsAtualizarPreco());
                System.out.println("IsIntegracaoCoonasa: " + PropertiesFactory.getIsIntegracaoCoonasa());
                System.out.println("IsXpert: " + PropertiesFactory.getIsXpert());
                System.out.println("Json: " + PropertiesFactory.getJson());
                System.out.println("NomeBanco: " + PropertiesFactory.getNomeBanco());
                // A senha e validada, mas nao e exibida
                System.out.println("SenhaBanco: " + (PropertiesFactory.getSenhaBanco() != null ? "****" : null));
                System.out.println("TempoSinconizacao: " + PropertiesFactory.getTempoSinconizacao());
                System.out.println("Url: " + PropertiesFactory.getUrl());
                System.out.println("UsuarioBanco: " + PropertiesFactory.getUsuarioBanco());
                System.out.println("AtualizarBancoLocal: " + PropertiesFactory.isAtualizarBancoLocal());
                System.out.println("Servidor: " + PropertiesFactory.isServidor());

                inicializarThreadAtualizadoraPreco();
            }
        } catch (Exception e) {
            UtilLog.erro(e);
        }
    }

    private static void inicializarThreadAtualizadoraPreco() {
        ThreadAtualizadoraPreco thread = new ThreadAtualizadoraPreco("THREAD POSTO AKI SYNC");
        thread.start();
    }


}
