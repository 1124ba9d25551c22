/*
 * Keeps fuel sales in step between a local SQL Server database and the sales API in a repeating
 * loop. Each cycle first pushes local sales that are not yet synced and not used. It marks them as
 * synced locally only after the main API accepts them. If local update is enabled, it then pulls
 * sales from the API, and optionally from the cooperative API, writes their discount and customer
 * fields back into the matching local rows, and reports those rows to the API as synced.
 * getUrlChamadaCompleta builds API addresses from the configured environment and is also used by
 * the price thread.
 */
package com.telrito.venda;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrito.venda.com.telrito.venda.dto.EnumModalidadeProdutoServico;
import com.telrito.venda.com.telrito.venda.dto.Integracao;

import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Esta classe tem a responsabilidade de atualizar as vendas no formato do site
 * e tambem no banco de dados local
 *
 */
public class ThreadExecutadoraAcao extends Thread {

	public ThreadExecutadoraAcao(String name) {
		super(name);
	}

	public void run() {
		try {
			while (true) {
				consultarRegistrosNaoSincronizados();
				// The pull step runs only when local update is enabled, and always after the push
				// step in the same cycle.
				if(PropertiesFactory.isAtualizarBancoLocal()) {
					consultarVendasRealizadas(getUrlChamadaCompleta("/api/v1/integracao/vendas/empresa/" + PropertiesFactory.getEmpresa()), false);
					if(PropertiesFactory.getIsIntegracaoCoonasa()) {						
						// Passing true makes customer names from this source carry the COOPERATIVA
						// prefix.
						consultarVendasRealizadas("http://api-cooperativa.vendas.example/api/v1/integracao/vendas/empresa/" + PropertiesFactory.getEmpresa(), true);	
					}
				}
				sleep(PropertiesFactory.getTempoSinconizacao());
			}

		} catch (Exception e) {
			UtilLog.erro(e);
		}

	}

	/**
	 * Every failure is caught and logged inside, and an empty response ends the call without
	 * touching the database.
	 */
	private void consultarVendasRealizadas(String urlCompleta, boolean possuiIntegracaoCoonasa) throws Exception {
		try {
			String json = RestApi.get(urlCompleta);
			if (StringUtils.isEmpty(json)) {
				return;
			}
			// Only fields marked with @Expose are read from the JSON.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
			List<Integracao> lista = gson.fromJson(json, new TypeToken<List<Integracao>>() {
			}.getType());

			List<String> queries = new ArrayList<>();
			for (Integracao item : lista) {
				// Single quotes are removed from the name rather than doubled, e.g. "D'Avila"
				// becomes "DAvila", or "COOPERATIVA - DAvila" for the cooperative source.
				String nomeDoClienteSemAspas = item.getNomeCliente().replace("'", "");
				String formatoNomeCoonasa = String.format("%s - %s", "COOPERATIVA", nomeDoClienteSemAspas);
				String nomeCliente = possuiIntegracaoCoonasa ? formatoNomeCoonasa : nomeDoClienteSemAspas;
				
				StringBuilder sql = new StringBuilder();
				sql.append(" UPDATE [Movimentações em Vendas - Automação] ");
				// ValorPorLitro is written at its received scale, while the three other amounts
				// are rounded to two decimals half-up, e.g. 123.455 becomes 123.46.
				sql.append(" SET [ValorPorLitro] = " + item.getValorPorLitroDesconto());
				sql.append(" ,[ValorTotalDaVenda] =" +  item.getValorVendaDesconto().setScale(2, RoundingMode.HALF_UP));
				sql.append(" ,[PAValorLitroAnterior] = " + item.getValorPorLitro().setScale(2, RoundingMode.HALF_UP));
				sql.append(" ,[PAValorVendaAnterior] = " + item.getValorVenda().setScale(2, RoundingMode.HALF_UP));
				sql.append(" ,[PACodigoCliente] = '" + escaparAspas(item.getCodigoCliente()) + "'");
				sql.append(" ,[PANomeCliente] = '" + nomeCliente + "'");
				sql.append(" ,[PACpf] = '" + escaparAspas(item.getCpf()) + "'");
				sql.append(" ,[PATelefone] = '" + escaparAspas(item.getTelefone()) + "'");
				sql.append(" ,[PAGrupo] = '" + escaparAspas(item.getNomeGrupoDesconto()) + "'");
				sql.append(" ,[PAImei] = '" + escaparAspas(item.getImei()) + "'");
				sql.append(" ,[PAEmail] = '" + escaparAspas(item.getEmail()) + "'");
				// The row is matched on the local Código, which the push step sent to the API as
				// codigoVendaExterno.
				sql.append(" WHERE [Código] = " + item.getCodigoVendaExterno());
				System.out.println(sql.toString());
				queries.add(sql.toString());
			}
			if (!queries.isEmpty()) {
				// The API is told these sales are synced only if the whole batch reports success.
				if (ConexaoJdbcFactorySQLServer.updateBatch(queries)) {
					atualizarRegitrosApiComoSincronizado(lista);
				}
			}

		} catch (Exception e) {
			UtilLog.erro(e);
		}
	}

	// Dobra as aspas simples para o valor nao encerrar o literal SQL
	private String escaparAspas(Object valor) {
		// A null value becomes an empty string, and any other object goes through String.valueOf
		// first, e.g. O'Neil becomes O''Neil.
		return valor == null ? "" : String.valueOf(valor).replace("'", "''");
	}

	private void atualizarRegitrosApiComoSincronizado(List<Integracao> listaRegitrosSincronizados) {
		try {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
			// The result of the POST is not checked, so a failed confirmation leaves no trace
			// beyond what RestApi itself does.
			RestApi.post(getUrlChamadaCompleta("/api/v1/integracao/atualizar-sincronizado"),
					gson.toJson(listaRegitrosSincronizados));
		} catch (Exception e) {
			UtilLog.erro(e);
		}
		
	}

	private void consultarRegistrosNaoSincronizados() {
		Connection conexao = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" SELECT [Movimentações em Vendas - Automação].[Código] as id, ");			
			sql.append(" [Qtde] as qtde,[Data_Movimento] as data, ");
			sql.append(" [ValorPorLitro] as valorLitro, ");
			sql.append(" [ValorTotalDaVenda] as valorTotalVenda, ");
			sql.append(" Funcionários.Código as funcionario_id, ");
			sql.append(" Funcionários.Nome as nome, ");
			sql.append(" Funcionários.Email as email, ");
			sql.append(" Funcionários.[PAValidacao] as senha, ");
			sql.append(" Tanques.Código as codigoTanque, ");
			sql.append(" Tanques.Descrição as combustivel, ");
			sql.append(" Tanques.GTIN as enum ");
			// With ANP enabled, the query adds the ANP code column and the Produtos join. Without
			// it, the modalidade comes from Tanques.GTIN, read under the alias enum.
			if(PropertiesFactory.getTemAnp()) {
				sql.append(" ,Produtos.IDANP as codigoAnp ");
			}
			sql.append(" FROM [Movimentações em Vendas - Automação] ");
			sql.append(" INNER JOIN [Funcionários] ON [Movimentações em Vendas - Automação].IDFuncionario = Funcionários.Código ");
			sql.append(" INNER JOIN Bombas ON [Movimentações em Vendas - Automação].Bomba = Bombas.[Código] ");
			sql.append(" INNER JOIN Tanques ON Bombas.Tanque = Tanques.Código ");
			if(PropertiesFactory.getTemAnp()) {
				sql.append(" INNER JOIN Produtos ON Tanques.IDCombustivel = Produtos.Código ");
			}
			// Only rows where PASINCRONIZADO is still null are picked up, so a row drops out once
			// it has been marked, and the newest sales come first.
			sql.append(" WHERE  PASINCRONIZADO is null AND IsUtilizado = 0 ORDER BY [Movimentações em Vendas - Automação].[Código] DESC");

			conexao = ConexaoJdbcFactorySQLServer.criarConexaoSQLServer();
			ResultSet select = ConexaoJdbcFactorySQLServer.select(conexao, sql.toString());

			List<Integracao> lista = new ArrayList<>();

			while (select.next()) {
				Integracao integracao = new Integracao();
				integracao.setCodigoVendaExterno(select.getLong("id"));
				// getDate keeps only the date part, which matches the yyyy-MM-dd format used when
				// the list is serialized.
				integracao.setData(select.getDate("data"));
				integracao.setValorPorLitro(select.getBigDecimal("valorLitro"));
				integracao.setQuantidade(select.getBigDecimal("qtde"));
				integracao.setValorVenda(select.getBigDecimal("valorTotalVenda"));
				integracao.setCodigoColaborador(select.getLong("funcionario_id"));
				integracao.setNomeColaborador(select.getString("nome"));
				integracao.setEmpresaIntegracao("TECSHOP");
				// The colaborador code is read before the email, because the fallback email is
				// built from it.
				integracao.setEmailColaborador(obterEmailColaborador(select,
						integracao.getCodigoColaborador().toString()));
				integracao.setSenhaColaborador(obterSenhacolaborador(select));
				integracao.setDescricaoCombustivel(select.getString("combustivel"));
				if(PropertiesFactory.getTemAnp()) {
					integracao.setModalidadeProduto(EnumModalidadeProdutoServico.obterEnumPorCodigoAnp(select.getString("codigoAnp")));
				}else {
					integracao.setModalidadeProduto(EnumModalidadeProdutoServico.obterEnumPorDescricao(select.getString("enum")));	
				}
				// The group and company codes come from configuration, not from the row, so every
				// sale in one run carries the same values.
				integracao.setCodigoGrupoEmpresa(PropertiesFactory.getGrupoEmpresa());
				integracao.setCodigoEmpresa(PropertiesFactory.getEmpresa());
				
				lista.add(integracao);

			}
			if (!lista.isEmpty()) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				// Local rows are marked only if the main API accepts the list. The cooperative
				// POST below runs whether or not that succeeds, and its result never affects the
				// marking.
				if (RestApi.post(getUrlChamadaCompleta("/api/v1/integracao/sincronizar"), gson.toJson(lista))) {
					atualizarRegistrosBancoLocalComoSincronizado(lista);
				};
				
				if(PropertiesFactory.getIsIntegracaoCoonasa()) {					
					RestApi.post("http://api-cooperativa.vendas.example/api/v1/integracao/sincronizar", gson.toJson(lista));
				}
			}

		} catch (Exception e) {
			UtilLog.erro(e);
		}
		finally {
			try {
				if (conexao != null)
					conexao.close();
			} catch (SQLException e) {
				UtilLog.erro(e);
			}
		}

	}

	/**
	 * PropertiesFactory.getUrl() must not be null, since equals is called on it. "producao" maps
	 * to the production host, "homologacao" to localhost port 8080, and any other value to
	 * localhost port 8080 under the /telrito path.
	 */
	public static String getUrlChamadaCompleta(String urlChamada) {
		if(PropertiesFactory.getUrl().equals("producao"))
			return "http://www.vendas.example" + urlChamada;
		
		else if(PropertiesFactory.getUrl().equals("homologacao")) {
			return "http://localhost:8080" + urlChamada;
		}
		else {
			return "http://localhost:8080/telrito" + urlChamada;
		}	
	}

	
	/**
	 * An empty email is replaced by a generated one made from the configured company and the
	 * colaborador code.
	 */
	private String obterEmailColaborador(ResultSet select, String codigoColaborador) throws SQLException {
		String email = select.getString("email");
		return StringUtils.isEmpty(email)
				? String.format("frentista.%s_%s@rede-postos.example", PropertiesFactory.getEmpresa(), codigoColaborador)
				: email;

	}

	/**
	 * An empty password falls back to the default collaborator password from configuration.
	 */
	private String obterSenhacolaborador(ResultSet select) throws SQLException {
		String senha = select.getString("senha");
		return StringUtils.isEmpty(senha) ? PropertiesFactory.getSenhaPadraoColaborador() : senha;

	}

	private void atualizarRegistrosBancoLocalComoSincronizado(List<Integracao> lista) {
		try {
			List<String> queries = new ArrayList<>();
			if (lista == null || lista.isEmpty()) {
				return;
			}
			for (Integracao item : lista) {
				StringBuilder sql = new StringBuilder();
				sql.append(" UPDATE [Movimentações em Vendas - Automação] ");
				// Setting PASincronizado to 1 removes the row from the null filter in the push
				// query. If this batch fails, the same sales are sent again on the next cycle.
				sql.append(" SET [PASincronizado] = 1");
				sql.append(" WHERE [Código] = " + item.getCodigoVendaExterno());
				System.out.println(sql.toString());
				queries.add(sql.toString());
			}
			ConexaoJdbcFactorySQLServer.updateBatch(queries);
		} catch (Exception e) {
			UtilLog.erro(e);
		}
	}

	

}
