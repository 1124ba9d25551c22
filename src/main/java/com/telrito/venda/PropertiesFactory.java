/*
 * Reads the application's settings from a properties file and creates a default file on first run.
 * loadProperties must run first: it may point the shared CAMINHO path at the first command-line
 * argument, writes default values when that file is absent, and validates the server settings.
 * Each getter then reloads the whole file through obterProperties, so edits take effect on the
 * next read without a restart. Boolean getters treat a missing key as false, numeric getters throw
 * on a missing or non-numeric value, and the database getters reject empty values.
 */
package com.telrito.venda;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class PropertiesFactory {

    private static final String EMPRESA = "empresa";
    private static final String GRUPO_EMPRESA = "grupoEmpresa";
    private static final String IP_BANCO = "ipBanco";
    private static final String NOME_BANCO = "nomeBanco";
    private static final String USUARIO_BANCO = "usuarioBanco";
    private static final String CNPJ = "cnpj";
    private static final String SENHA_BANCO = "senhaBanco";
    private static final String SERVIDOR = "servidor";
    private static final String TEMPOSINCRONIZACAO = "temposincronizacao";
    private static final String URL = "url";
    private static final String ATUALIZAR_BANCO_LOCAL = "atualizarBancoLocal";
    private static final String JSON = "json";
    private static final String SERVICE = "service";
    private static final String ATUALIZAR_PRECO = "atualizarPreco";
    private static final String INTEGRACAO_COONASA = "integracaoCoonasa";
    private static final String XPERT = "xpert";
    private static final String ATUALIZAR_DADOS_USUARIO = "atualizarDadosUsuario";
    private static final String TEM_ANP = "temAnp";
    private static final String SENHA_PADRAO_COLABORADOR = "senhaPadraoColaborador";
    /**
     * Not final, so that loadProperties can point every later read at the path given as the first
     * argument.
     */
    private static String CAMINHO = "config.properties";


    /**
     * Returns null when the file cannot be opened, so the getter that called it then fails with a
     * NullPointerException.
     */
    private static Properties obterProperties() {
        try (FileInputStream file = new FileInputStream(CAMINHO)) {
            Properties props = new Properties();
            props.load(file);
            return props;
        } catch (IOException e) {
            UtilLog.erro(e);
            return null;
        }
    }

    public static boolean loadProperties(String[] args) {
        FileWriter fileWriter = null;
        try {

            File file;

            // Verificar se o arquivo config.properties foi passado como parametro
            if (args == null || args.length == 0) {
                file = new File(CAMINHO);
            } else {
                // The path is replaced before the existence check, so the defaults are written to,
                // and later read from, the argument's location.
                CAMINHO = args[0];
                file = new File(args[0]);
            }

            // The defaults cover only some keys: atualizarPreco, json and cnpj are absent, so a
            // newly created file makes getIsAtualizarPreco return false and main starts no worker.
            if (!file.exists()) {
                Properties properties = new Properties();
                properties.setProperty(EMPRESA, "315173");
                properties.setProperty(GRUPO_EMPRESA, "13");
                properties.setProperty(IP_BANCO, "sem_ip");
                properties.setProperty(NOME_BANCO, "sem_banco");
                properties.setProperty(USUARIO_BANCO, "sa");
                properties.setProperty(SENHA_BANCO, "sem_senha");
                // The interval of 15000 passes the minimum of 5000 that applies in server mode.
                properties.setProperty(TEMPOSINCRONIZACAO, "15000");
                properties.setProperty(URL, "producao");
                properties.setProperty(SERVIDOR, "false");
                properties.setProperty(ATUALIZAR_BANCO_LOCAL, "false");
                properties.setProperty(SERVICE, "false");

                fileWriter = new FileWriter(CAMINHO);
                properties.store(fileWriter, String.format("Author: Auto - Data: %s",
                        LocalDate.now()));
            }

            // Validation runs whether or not the file was just created, and any exception it
            // throws is logged and turns the result into false.
            validarPropriedades();

            return true;

        } catch (Exception e) {
            UtilLog.erro(e);
            return false;
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    UtilLog.erro(e);
                }
            }
        }
    }

    private static void validarPropriedades() throws Exception {
        // getEmpresa is evaluated before isServidor, so a missing or non-numeric empresa throws
        // NumberFormatException here even when servidor is false.
        if (getEmpresa() == null && isServidor()) {
            throw new Exception("O código da empresa é obrigatório para realizar integracao");
        } else if (isServidor() && getTempoSinconizacao() < 5000L) {
            // Reached only in server mode with an interval under 5000: a value of 3000 fails here,
            // while 5000 or more passes.
            throw new Exception("O tempo de sincronizacao não pode ser inferior a 5 segundos");
        }
    }

    public static boolean isAtualizarBancoLocal() {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key or
        // "yes" gives false.
        return Boolean.parseBoolean(obterProperties().getProperty(ATUALIZAR_BANCO_LOCAL));
    }

    public static String getIpBanco() {
        return obterProperties().getProperty(IP_BANCO);
    }

    public static String getSenhaBanco() {
        String senhaBanco = obterProperties().getProperty(SENHA_BANCO);

        // StringUtils.isEmpty rejects null and "" but accepts whitespace, so a password of " "
        // passes.
        if (StringUtils.isEmpty(senhaBanco)) {
            throw new IllegalArgumentException("A senha do banco de dados não foi configurada");
        }

        return senhaBanco;
    }

    public static String getUsuarioBanco() {
        String usuarioBancoDados = obterProperties().getProperty(USUARIO_BANCO);

        if (StringUtils.isEmpty(usuarioBancoDados)) {
            throw new IllegalArgumentException("O usuário do banco de dados não foi configurado");
        }
        return usuarioBancoDados;
    }

    public static boolean getTemAnp() {
        return Boolean.parseBoolean(obterProperties().getProperty(TEM_ANP));
    }

    public static String getCnpj() {
        return obterProperties().getProperty(CNPJ);
    }

    public static String getNomeBanco() {
        String nomeBanco = obterProperties().getProperty(NOME_BANCO);

        if (StringUtils.isEmpty(nomeBanco)) {
            throw new IllegalArgumentException("O nome do banco de dados não foi configurado");
        }
        return nomeBanco;
    }

    public static String getUrl() {
        return obterProperties().getProperty(URL);
    }

    public static Long getGrupoEmpresa() {
        // For example, "13" becomes 13, and a missing key throws NumberFormatException because
        // Long.valueOf receives null.
        return Long.valueOf(obterProperties().getProperty(GRUPO_EMPRESA));
    }

    public static Long getEmpresa() {
        return Long.valueOf(obterProperties().getProperty(EMPRESA));
    }

    public static boolean isServidor() {
        return Boolean.parseBoolean(obterProperties().getProperty(SERVIDOR));
    }

    public static Long getTempoSinconizacao() {
        // validarPropriedades compares this value against 5000, and its message calls that limit 5
        // seconds.
        return Long.valueOf(obterProperties().getProperty(TEMPOSINCRONIZACAO));
    }

    public static boolean getJson() {
        return Boolean.parseBoolean(obterProperties().getProperty(JSON));
    }

    public static boolean getIsAtualizarPreco() {
        return Boolean.parseBoolean(obterProperties().getProperty(ATUALIZAR_PRECO));
    }

    public static boolean getIsServico() {
        return Boolean.parseBoolean(obterProperties().getProperty(SERVICE));
    }

    public static boolean getIsXpert() {
        return Boolean.parseBoolean(obterProperties().getProperty(XPERT));
    }
    
    public static boolean getIsIntegracaoCoonasa() {
        return Boolean.parseBoolean(obterProperties().getProperty(INTEGRACAO_COONASA));
    }

    /**
     * Password sent for an employee with no PAValidacao; "123" when the key is missing.
     */
    public static String getSenhaPadraoColaborador() {
        return obterProperties().getProperty(SENHA_PADRAO_COLABORADOR, "123");
    }
}
