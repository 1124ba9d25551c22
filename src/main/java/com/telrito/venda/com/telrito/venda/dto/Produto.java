/*
 * Describes a product with an external integer identifier, description, company code, barcode,
 * price, product kind and two preset strings. The JSON mapping follows the Jackson 1 annotations:
 * nomeFantasia is marked @JsonIgnore, so Jackson skips it in both directions while its getter and
 * setter still work in Java.
 */
package com.telrito.venda.com.telrito.venda.dto;

import java.math.BigDecimal;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Produto {
	/**
	 * A primitive int, so an unset identifier reads as 0 rather than null.
	 */
	private int identificadorExternoProduto;
	private String descricaoProduto;
	/**
	 * Held as a String here, unlike the Long codigoEmpresa in Integracao, so moving a value
	 * between the two needs a conversion.
	 */
	private String codigoEmpresa;
	@JsonIgnore
	private String nomeFantasia;
	private Long codigoBarra;
	private BigDecimal valor;
	private EnumModalidadeProdutoServico modalidadeProduto;
	/**
	 * Both strings start with values, so every new Produto carries this token and the status ATIVO
	 * until a setter replaces them.
	 */
	private String tokenIntegracao  = "YOUR_INTEGRATION_TOKEN";
	private String status = "ATIVO";
	
	public int getIdentificadorExternoProduto() {
		return identificadorExternoProduto;
	}
	public void setIdentificadorExternoProduto(int identificadorExternoProduto) {
		this.identificadorExternoProduto = identificadorExternoProduto;
	}
	public String getDescricaoProduto() {
		return descricaoProduto;
	}
	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}
	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}
	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}
	public EnumModalidadeProdutoServico getModalidadeProduto() {
		return modalidadeProduto;
	}
	public void setModalidadeProduto(EnumModalidadeProdutoServico modalidadeProduto) {
		this.modalidadeProduto = modalidadeProduto;
	}
	public BigDecimal getValor() {
		return valor;
	}
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
	public String getTokenIntegracao() {
		return tokenIntegracao;
	}
	public void setTokenIntegracao(String tokenIntegracao) {
		this.tokenIntegracao = tokenIntegracao;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Long getCodigoBarra() {
		return codigoBarra;
	}
	public void setCodigoBarra(Long codigoBarra) {
		this.codigoBarra = codigoBarra;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
}
