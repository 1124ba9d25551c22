/*
 * Reads fuel product prices from a Postgres database on a repeating interval and posts them to the
 * sales API, grouped by company. run calls atualizarPrecos and then sleeps for the interval from
 * PropertiesFactory. atualizarPrecos catches its own errors, so only an exception from the sleep
 * or the interval lookup escapes the loop, and that ends the thread. Each cycle chooses one of two
 * queries depending on whether a CNPJ is configured, turns each row into a Produto, flags rows
 * missing cost or price as INATIVO, drops rows with no modalidade, and sends one POST per company
 * code.
 */
package com.telrito.venda;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telrito.venda.com.telrito.venda.dto.EnumModalidadeProdutoServico;
import com.telrito.venda.com.telrito.venda.dto.Produto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Esta classe tem a responsabilidade de atualizar os preços dos produtos
 * automaticamente
 *
 */
public class ThreadAtualizadoraPreco extends Thread {

	public ThreadAtualizadoraPreco(String name) {
		super(name);
	}

	public void run() {
		try {
			while (true) {
				atualizarPrecos();
				// The loop has no exit of its own; it ends only when an exception reaches the
				// outer catch.
				sleep(PropertiesFactory.getTempoSinconizacao());
			}

		} catch (Exception e) {
			UtilLog.erro(e);
		}

	}

	private void atualizarPrecos() {
		Connection conexao = null;
		try {
			String cnpj = PropertiesFactory.getCnpj();
			// A blank CNPJ selects multi-company mode, where each row's company comes from the
			// empresa join instead of from configuration.
			boolean isMultiEmpresa = StringUtils.isBlank(cnpj);
			StringBuilder sql = new StringBuilder();
			if (isMultiEmpresa) { //multiempresa
				sql.append(" select  c.cpf as cnpj, ");
				sql.append(" c.nome as nomeRazaoSocial, ");
				sql.append(" c.nome_reduzido, ");
				sql.append(" b.codigo as identificadorExternoProduto, ");
				sql.append(" b.nome as item, ");
				sql.append(" a.preco_custo as precoCusto, ");
				sql.append(" a.preco_unit as precoBomba, ");
				sql.append(" a.custo_medio ");
				sql.append(" from produto_empresa a ");
				sql.append(" inner join produto b on (a.produto = b.grid ) ");
				sql.append(" inner join empresa c on (a.empresa = c.grid) ");
				// Only products of tipo 'C' that have a unit price are read, in both modes.
				sql.append(" where   b.tipo = 'C' ");
				sql.append(" and a.preco_unit is not null");
				sql.append(" order by 1, 3 ");
			} else {
				sql.append(" select b.codigo as identificadorExternoProduto, ");
				sql.append(" b.nome as item, ");
				sql.append(" b.preco_unit as precoBomba ");
				sql.append(" from produto b ");
				sql.append(" where b.tipo = 'C' ");
				sql.append(" and b.preco_unit is not null");
				sql.append(" order by 1, 3 ");
			}
			
			
			conexao = ConexaoJdbcFactoryPostgres.criarConexaoPostgres();
			System.out.println("SQL Executado: " + sql);
			ResultSet select = ConexaoJdbcFactoryPostgres.select(conexao, sql.toString());
			if (select != null) {
				List<Produto> lista = new ArrayList<>();
				while (select.next()) {
					Produto p = new Produto();
					if(isMultiEmpresa) {
						// Non-digits are stripped so the same company always gets the same
						// grouping key, e.g. "12.345/6" becomes "123456".
						p.setCodigoEmpresa(select.getString("cnpj").replaceAll("[^0-9]", ""));
						p.setNomeFantasia(select.getString("nomeRazaoSocial"));
					}else {
						// In single-company mode every product gets the configured CNPJ digits and
						// no nome fantasia, so the sync log prints null for the name.
						p.setCodigoEmpresa(cnpj.replaceAll("[^0-9]", ""));
					}
					
					p.setDescricaoProduto(select.getString("item"));
					p.setIdentificadorExternoProduto(select.getInt("identificadorExternoProduto"));
					// The modalidade is looked up from the same integer product code, and products
					// with no match are discarded further down.
					p.setModalidadeProduto(EnumModalidadeProdutoServico.obterEnumPorCodigo(select.getInt("identificadorExternoProduto")));
					// The price is rounded to four decimals half-up, e.g. 5.67895 becomes 5.6790,
					// and a null price stays null.
					p.setValor(select.getBigDecimal("precoBomba") != null ? select.getBigDecimal("precoBomba").setScale(4, RoundingMode.HALF_UP) : null);
					
					BigDecimal precoCusto;
					BigDecimal custoMedio;		
					if(isMultiEmpresa) {
						precoCusto = select.getBigDecimal("precoCusto");
						custoMedio = select.getBigDecimal("custo_medio");
					}else {
						// The single-company query returns no cost columns, so ONE lets the cost
						// checks pass and leaves the price alone to decide the status.
						precoCusto = BigDecimal.ONE;
						custoMedio = BigDecimal.ONE;	
					}		
					/** desativa caso não tiver custo médio, preco de custo ou valor**/
					if(precoCusto == null 
							|| precoCusto.doubleValue() == 0 
							|| custoMedio == null 
							|| custoMedio.doubleValue() == 0
							|| p.getValor() == null 
							|| p.getValor().doubleValue() == 0
							) {
						// Zero is tested through doubleValue, so 0.0000 counts as zero. These
						// products are still sent, only flagged INATIVO.
						p.setStatus("INATIVO");
					}
					if (p.getModalidadeProduto() != null) {
						lista.add(p);
					}							
				}
				
				if(!lista.isEmpty()) {
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
					// groupingBy creates a group only for a key it has seen, so every group has at
					// least one product and get(0) below is always valid.
					Map<String, List<Produto>> listaProdutosPorEmpresa = lista.stream().collect(Collectors.groupingBy(Produto::getCodigoEmpresa));
					for (List<Produto> listaProduto : listaProdutosPorEmpresa.values()) {
						System.out.println(String.format("Sincronizando Registros empresa: %s - %s", listaProduto.get(0).getCodigoEmpresa(), listaProduto.get(0).getNomeFantasia()));
						// A failed POST only skips the success message. That company's prices are
						// sent again on the next cycle.
						if (RestApi.post(ThreadExecutadoraAcao.getUrlChamadaCompleta("/api/v1/integracao/produto/lista"), gson.toJson(listaProduto))) {					
							System.out.println("---------------- Preços atualizados com sucesso! ------------");
						}
					}
				}
				
			}
		} catch (Exception e) {
			UtilLog.erro(e);
		} finally {
			// Closing in finally releases the connection on both success and failure.
			try {
				if (conexao != null)
					conexao.close();
			} catch (SQLException e) {
				UtilLog.erro(e);
			}
		}

	}

	private String obterDescricaoProduto(ResultSet select) throws SQLException {
		EnumModalidadeProdutoServico modalidadeProduto = EnumModalidadeProdutoServico
				.obterEnumPorCodigo(select.getInt("identificadorExternoProduto"));
		return modalidadeProduto != null ? modalidadeProduto.getDescricao() : null;

	}

}
